/*
 * Copies src/main/webapp into target/webapp, then serves that copy from an embedded Tomcat at the
 * root context. The copy is made on every start, and component trees are written into it under
 * WEB-INF/trees. main runs the same start and then blocks.
 */
package com.ellavel.sec.web.jsf;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * The web program: an embedded Tomcat 9 serving src/main/webapp (copied to target/webapp,
 * where the component trees are written) at the root context. main(port) serves until killed
 * (scripts/web.sh); the tests start it on a free port.
 */
public class WebHost {

    public static final Path WEBAPP = Paths.get("target", "webapp");

    public static Tomcat start(int port) throws Exception {
        // Files.walk visits a directory before its contents, so each target directory is created
        // before files are copied into it.
        try (Stream<Path> files = Files.walk(Paths.get("src", "main", "webapp"))) {
            Path source = Paths.get("src", "main", "webapp");
            // Files that already exist in the target are overwritten.
            files.forEach(f -> copy(f, WEBAPP.resolve(source.relativize(f).toString())));
        }
        Files.createDirectories(WEBAPP.resolve("WEB-INF/trees"));
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(Paths.get("target", "tomcat").toAbsolutePath().toString());
        tomcat.setPort(port);
        // Creates the default connector on the chosen port; without this call Tomcat 9 would not
        // listen.
        tomcat.getConnector();
        Context context = tomcat.addWebapp("", WEBAPP.toAbsolutePath().toString());
        ((StandardJarScanner) context.getJarScanner()).setScanClassPath(false);
        tomcat.start();
        return tomcat;
    }

    private static void copy(Path from, Path to) {
        try {
            if (Files.isDirectory(from))
                Files.createDirectories(to);
            else
                Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Wrapped because the forEach lambda cannot throw a checked exception.
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        // Uses port 8080 when no argument is given; await blocks until the server shuts down.
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getServer().await();
    }
}
