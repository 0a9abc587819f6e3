/*
 * Stands in for the Oracle Internet Directory server, which can't be had: UnboundID's in-memory
 * directory server, seeded from seed.ldif beside this file. Schema checking is off (the entries
 * carry Oracle's object classes and attributes), and deleting an entry removes it from the
 * uniqueMember values of the groups that list it.
 */
package directory;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldif.LDIFException;
import com.unboundid.ldif.LDIFReader;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Starts the directory on 127.0.0.1. Run: java directory.DirectoryServer [port [seed.ldif]].
 */
public final class DirectoryServer {

    public static final int PORT = 33389;
    public static final String SEED = "stubs/directory/seed.ldif";

    private DirectoryServer() {
    }

    public static void main(String[] args) throws Exception {
        InMemoryDirectoryServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT,
                args.length > 1 ? args[1] : SEED);
        System.out.println("directory listening on 127.0.0.1:" + server.getListenPort());
    }

    /**
     * Port 0 takes a free port. The seed's entries whose parent is not in the seed are the
     * directory's base entries.
     */
    public static InMemoryDirectoryServer start(int port, String seed) throws LDAPException, LDIFException, IOException {
        List<Entry> entries = new ArrayList<Entry>();
        try (LDIFReader reader = new LDIFReader(seed)) {
            for (Entry entry = reader.readEntry(); entry != null; entry = reader.readEntry()) {
                entries.add(entry);
            }
        }
        Set<DN> names = new HashSet<DN>();
        List<DN> bases = new ArrayList<DN>();
        for (Entry entry : entries) {
            names.add(entry.getParsedDN());
            if (!names.contains(entry.getParsedDN().getParent())) {
                bases.add(entry.getParsedDN());
            }
        }
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(bases.toArray(new DN[0]));
        config.setSchema(null);
        config.setReferentialIntegrityAttributes("uniqueMember");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), port, null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.addEntries(entries);
        server.startListening();
        return server;
    }
}
