/*
 * Maps application users and groups onto entries in an LDAP directory under one subscriber, using
 * JNDI and the oracle.ldap.util classes. initialize reads connection settings from the factory
 * config, optionally replaced by global glb: parameters, then opens the shared admin DirContext
 * and builds the Subscriber that most operations go through; terminate closes that context. Users
 * are found either by a DN built from their name under usersCN or by a uid filter. Groups are
 * addressed by a cn chain built from parent codes looked up in the database. Several operations
 * catch a communication failure, rebuild the session with reInitialize and retry once.
 */
package com.ellavel.sec.oidintegration.manager;

import com.ellavel.base.config.ConfigManager;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.factory.FactoryInstance;
import com.ellavel.common.factory.config.FactoryInstanceConfig;
import com.ellavel.sec.business.bo.GroupBO;
import com.ellavel.sec.ldapintegration.dto.LDAPIntegrationGroup;
import com.ellavel.sec.ldapintegration.dto.LDAPIntegrationUser;
import com.ellavel.sec.ldapintegration.dto.LDAPIntegrationUserGroup;
import com.ellavel.sec.ldapintegration.exceptions.LDAPGroupCreationException;
import com.ellavel.sec.ldapintegration.exceptions.LDAPGroupListException;
import com.ellavel.sec.ldapintegration.exceptions.LDAPGroupUpdateException;
import com.ellavel.sec.ldapintegration.exceptions.LDAPUserCreationException;
import com.ellavel.sec.ldapintegration.exceptions.LDAPUserDeleteException;
import com.ellavel.sec.ldapintegration.exceptions.LDAPUserGroupLinkException;
import com.ellavel.sec.ldapintegration.exceptions.LDAPUserUpdateException;
import com.ellavel.sec.ldapintegration.exceptions.LDAPUsersListException;
import com.ellavel.sec.ldapintegration.service.LDAPIntegrationService;
import com.ellavel.sec.oidintegration.manager.exceptions.MissingOIDConfigParamException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.InvalidAttributesException;
import javax.naming.ldap.Rdn;

import oracle.ldap.util.CommunicationErrorException;
import oracle.ldap.util.Group;
import oracle.ldap.util.ModPropertySet;
import oracle.ldap.util.NoSuchUserException;
import oracle.ldap.util.PropertySet;
import oracle.ldap.util.PropertySetCollection;
import oracle.ldap.util.Subscriber;
import oracle.ldap.util.User;
import oracle.ldap.util.Util;
import oracle.ldap.util.UtilException;

/**
 * Instances are set up by the factory through initialize; until it succeeds, ctx and subscriber
 * stay null.
 */
public class OIDIntegrationManager implements LDAPIntegrationService, FactoryInstance {

    private static final String DEFAULT_OID_DATE_FORMAT = "dd/M/yyyy";

    /**
     * Bound as cn=<oidConnUser>. reInitialize replaces this field, so methods read it at call time
     * and objects built on the old context must be rebuilt after a reconnect.
     */
    protected DirContext ctx; // directory context for LDAP operations
    protected Properties oidConfgProps;
    /**
     * Built over ctx for subscriberIdName. User lookup, creation, deletion and listings go through
     * it, and reInitialize rebuilds it whenever ctx is replaced.
     */
    protected Subscriber subscriber;

    protected String oidConnHost;
    protected int oidConnPort;
    /**
     * Set from USE_DB_CONFIG_PARAMS. When true, initialize replaces the factory settings with the
     * glb: values read from ConfigManager.
     */
    private boolean oidConfigDB;
    private String oidConnUser;
    private String oidConnPassword;
    private String subscriberIdName;
    /**
     * groupsCN and usersCN are both derived from subscriberIdName; for example, subscriber o=sub
     * gives cn=Groups,o=sub and cn=Users,o=sub. Every group and user DN in this class is built by
     * appending to one of them.
     */
    private String groupsCN;
    private String usersCN;

    /**
     * Creates the group entry nested under its parent chain when a parent code is set, and
     * directly under groupsCN otherwise. Any failure is wrapped in a new
     * LDAPGroupCreationException, including an LDAPGroupCreationException from the nested path or
     * an IllegalStateException from a database error in getGroupCN.
     */
    @Override
    public void createGroup(LDAPIntegrationGroup ldapIntGroup) throws LDAPGroupCreationException {
        try {
            String parentCN = null;
            if (ldapIntGroup.getParentCode() != null) {
                // Resolves the whole ancestor chain. For example, parent 7 whose own parent is 3
                // gives "cn=7,cn=3,".
                parentCN = getGroupCN(ldapIntGroup.getParentCode());
                createGroup(ldapIntGroup, parentCN);
            } else {
                try {
                    // The entry's attributes come from initGroup. A DN that already exists fails
                    // with NameAlreadyBoundException.
                    ctx.createSubcontext(getGroupDN(String.valueOf(ldapIntGroup.getCode())), initGroup(ldapIntGroup));
                } catch (InvalidAttributesException e) {
                    throw new LDAPGroupCreationException(e);

                } catch (NameAlreadyBoundException e) {
                    throw new LDAPGroupCreationException(e);
                } catch (NamingException e) {
                    throw new LDAPGroupCreationException(e);
                }

                {
                    // Reached only after createSubcontext returned without throwing.
                    System.out.println(formOperationMsg(ldapIntGroup, "created"));
                }
            }
        } catch (Throwable e) {
            throw new LDAPGroupCreationException(e);
        }
    }

    /**
     * Always addresses the group as cn=<code>,groupsCN, with no parent lookup, and changes only
     * its description.
     */
    @Override
    public void updateGroup(LDAPIntegrationGroup ldapIntGroup) throws LDAPGroupUpdateException {
        try {
            Group group = new Group(Util.IDTYPE_DN, getGroupDN(String.valueOf(ldapIntGroup.getCode())));
            applyGroupModification(ldapIntGroup, group);
            System.out.println(formOperationMsg(ldapIntGroup, "updated"));
        } catch (UtilException e) {
            throw new LDAPGroupUpdateException(e);
        }
    }

    /**
     * Creates a user through the subscriber. cn comes from the name, uid and employeeNumber come
     * from the civil id, and the entry gets two object classes plus a password change flag of
     * true. Optional attributes are added only when non-null. On a communication failure the
     * session is rebuilt once and creation is retried. A second failure, or any other error, is
     * wrapped in LDAPUserCreationException.
     */
    @Override
    public void createUser(LDAPIntegrationUser ldapIntUser) throws LDAPUserCreationException {

        Attributes container = new BasicAttributes();
        Attribute objClasses = new BasicAttribute("objectClass");
        objClasses.add("oblixorgperson");
        objClasses.add("oblixPersonPwdPolicy");

        Attribute obpasswordchangeflag = new BasicAttribute("obpasswordchangeflag", String.valueOf(Boolean.TRUE));
        // String.valueOf turns a null civil id into the text null, which is then stored in both
        // employeeNumber and uid.
        Attribute empNumber = new BasicAttribute("employeeNumber", String.valueOf(ldapIntUser.getCivilId()));

        container.put(objClasses);

        container.put(empNumber);

        // Each addProperty call takes an op code first. Here most attributes use 5, while
        // department and ministry further down use 7.
        ModPropertySet mps = new ModPropertySet();
        mps.addProperty(5, "cn", ldapIntUser.getName());
        mps.addProperty(5, "givenname", ldapIntUser.getFName());
        if (ldapIntUser.getLName() != null) {
            mps.addProperty(5, "sn", ldapIntUser.getLName());
        }
        // uid holds the civil id, so checkUserExistByUID and the uid-filter lookups below find
        // users created here by their civil id.
        mps.addProperty(5, "uid", String.valueOf(ldapIntUser.getCivilId()));
        mps.addProperty(5, "userPassword", ldapIntUser.getPassword());
        if (ldapIntUser.getMiddleName() != null) {
            mps.addProperty(5, "middleName", ldapIntUser.getMiddleName());
        }
        if (ldapIntUser.getCreatedBy() != null) {
            mps.addProperty(5, "source", ldapIntUser.getCreatedBy());
        }
        if (ldapIntUser.getMobile() != null) {
            mps.addProperty(5, "mobile", ldapIntUser.getMobile());
        }
        if (ldapIntUser.getEmailAddress() != null) {
            mps.addProperty(5, "mail", ldapIntUser.getEmailAddress());
        }

        mps.addProperty(5, objClasses);
        mps.addProperty(5, obpasswordchangeflag);
        mps.addProperty(5, empNumber);
        if (ldapIntUser.getDepartmentName() != null) {
            Attribute departmentName = new BasicAttribute("departmentNumber", ldapIntUser.getDepartmentName());
            mps.addProperty(7, departmentName);
        }
        if (ldapIntUser.getMinistryName() != null) {
            Attribute ministryName = new BasicAttribute("physicalDeliveryOfficeName", ldapIntUser.getMinistryName());
            mps.addProperty(7, ministryName);
        }
        if (ldapIntUser.getTitle() != null) {
            Attribute title = new BasicAttribute("title", ldapIntUser.getTitle());
            mps.addProperty(5, title);
        }
        if (ldapIntUser.getDisplayName() != null) {
            Attribute displayName = new BasicAttribute("displayName", ldapIntUser.getDisplayName());
            mps.addProperty(5, displayName);
        }
        try {
            // mps holds only values and no connection, so the retry below can reuse it unchanged
            // against the rebuilt ctx.
            subscriber.createUser(ctx, mps, true);

            System.out.println(formOperationMsg(ldapIntUser, "created"));
        } catch (CommunicationErrorException e) {
            e.printStackTrace();
            System.out.println("trying to reinitialize oid session");
            // reInitialize swaps both ctx and subscriber, so the retry runs on the new session.
            this.reInitialize();
            System.out.println("call update user again");
            try {
                subscriber.createUser(ctx, mps, true);
                System.out.println(formOperationMsg(ldapIntUser, "created"));
            } catch (Throwable retryError) {
                throw new LDAPUserCreationException(retryError);
            }
        } catch (UtilException e) {
            throw new LDAPUserCreationException(e);
        } catch (Throwable e) {
            throw new LDAPUserCreationException(e);
        }
    }

    /**
     * Sets only userPassword, with code 7, on the user whose DN is built from the name; no other
     * field of ldapIntUser is read. A communication failure triggers one reInitialize, after which
     * the User and ModPropertySet are rebuilt on the new ctx.
     */
    @Override
    public void updateUser(LDAPIntegrationUser ldapIntUser) throws LDAPUserUpdateException {
        User user = null;

        try {
            // The User is tied to the ctx passed in here. That is why the retry path constructs a
            // fresh one after reInitialize instead of reusing this object.
            user = new User(ctx, Util.IDTYPE_DN, getUserIdName(ldapIntUser.getName()), Util.IDTYPE_DN, subscriberIdName, false);

            ModPropertySet mps = new ModPropertySet();

            mps.addProperty(7, "userPassword", ldapIntUser.getPassword());

            user.setProperties(ctx, mps);
        } catch (CommunicationErrorException e) {
            e.printStackTrace();
            System.out.println("trying to reinitialize oid session");
            this.reInitialize();
            System.out.println("call update user again");
            try {
                user = new User(ctx, Util.IDTYPE_DN, getUserIdName(ldapIntUser.getName()), Util.IDTYPE_DN, subscriberIdName, false);
                ModPropertySet retryMps = new ModPropertySet();
                retryMps.addProperty(7, "userPassword", ldapIntUser.getPassword());
                user.setProperties(ctx, retryMps);
            } catch (UtilException retryError) {
                throw new LDAPUserUpdateException(retryError);
            }
        } catch (UtilException e) {
            throw new LDAPUserUpdateException(e);
        }
    }

    /**
     * Writes the two object classes and a password change flag of true onto an existing user with
     * code 5. This is the same pair createUser gives new users. There is no retry on communication
     * failure; any UtilException is wrapped.
     */
    @Override
    public void updateUserClasses(LDAPIntegrationUser ldapIntUser) throws LDAPUserUpdateException {
        User user = null;

        try {
            user = new User(ctx, Util.IDTYPE_DN, getUserIdName(ldapIntUser.getName()), Util.IDTYPE_DN, subscriberIdName, false);

            Attributes container = new BasicAttributes();
            Attribute objClasses = new BasicAttribute("objectClass");
            objClasses.add("oblixorgperson");
            objClasses.add("oblixPersonPwdPolicy");

            Attribute obpasswordchangeflag = new BasicAttribute("obpasswordchangeflag", String.valueOf(Boolean.TRUE));

            container.put(objClasses);

            ModPropertySet mps = new ModPropertySet();
            mps.addProperty(5, objClasses);
            mps.addProperty(5, obpasswordchangeflag);

            user.setProperties(ctx, mps);
        } catch (UtilException e) {
            throw new LDAPUserUpdateException(e);
        }
    }

    /**
     * Returns true only when the subscriber finds the DN. Any exception yields false, whether the
     * user is absent or the directory cannot be reached, so callers cannot tell those two cases
     * apart.
     */
    @Override
    public Boolean checkUserExist(String uName) throws Exception {
        User user = null;
        try {
            user = subscriber.getUser(ctx, Util.IDTYPE_DN, getUserIdName(uName), null);
            if (user != null) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Looks the user up by DN and sets userPassword with code 7. Returns false without writing
     * when the lookup gives null, and wraps UtilException.
     */
    @Override
    public Boolean updateUserPass(String uName, String newPass) throws LDAPUserUpdateException {
        User user = null;

        try {
            user = subscriber.getUser(ctx, Util.IDTYPE_DN, getUserIdName(uName), null);
            if (user != null) {
                ModPropertySet mps = new ModPropertySet();
                mps.addProperty(7, "userPassword", newPass);
                user.setProperties(ctx, mps);
                return true;
            }
            return false;
        } catch (UtilException e) {
            throw new LDAPUserUpdateException(e);
        }
    }

    /**
     * Uses the same lookup as updateUserPass, but writes the password and obpasswordchangeflag in
     * one setProperties call so both change together. The flag is stored as
     * String.valueOf(changeFlag); for example, TRUE gives "true" and null gives "null".
     */
    @Override
    public Boolean updateUserPassAndChangeFlag(String uName, String newPass, Boolean changeFlag) throws LDAPUserUpdateException {
        User user = null;

        try {
            user = subscriber.getUser(ctx, Util.IDTYPE_DN, getUserIdName(uName), null);
            if (user != null) {
                ModPropertySet mps = new ModPropertySet();
                mps.addProperty(7, "userPassword", newPass);
                Attribute obpasswordchangeflag = new BasicAttribute("obpasswordchangeflag", String.valueOf(changeFlag));
                mps.addProperty(7, obpasswordchangeflag);
                user.setProperties(ctx, mps);
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        } catch (UtilException e) {
            throw new LDAPUserUpdateException(e);
        }
    }

    /**
     * uName locates the entry while ldapIntUser supplies the values. cn, givenname, sn and
     * employeeNumber are written with code 7, so the stored cn can differ from the name that was
     * used to find the entry.
     */
    @Override
    public void updateUserInfo(String uName, LDAPIntegrationUser ldapIntUser) throws LDAPUserUpdateException {

        User user = null;
        try {
            Attributes container = new BasicAttributes();

            user = subscriber.getUser(ctx, Util.IDTYPE_DN, getUserIdName(uName), null);

            ModPropertySet mps = new ModPropertySet();

            Attribute empNumber = new BasicAttribute("employeeNumber", String.valueOf(ldapIntUser.getCivilId()));
            container.put(empNumber);

            mps.addProperty(7, "cn", ldapIntUser.getName());
            mps.addProperty(7, "givenname", ldapIntUser.getFName());
            mps.addProperty(7, "sn", ldapIntUser.getLName());
            mps.addProperty(7, empNumber);

            user.setProperties(ctx, mps);
        } catch (UtilException e) {
            throw new LDAPUserUpdateException(e);
        }
    }

    /**
     * Reads the first obpasswordchangeflag value and parses it with Boolean.valueOf, so "true" in
     * any letter case gives true and any other text gives false. A missing user or flag throws.
     * Because that throw happens inside the try, the caller receives an Exception wrapping another
     * Exception, after the stack trace is printed.
     */
    @Override
    public Boolean isFirstLogin(String uName) throws Exception {
        User user = null;
        try {
            user = subscriber.getUser(ctx, Util.IDTYPE_DN, getUserIdName(uName), null);
            if (user == null) {
                throw new Exception();
            }
            PropertySetCollection psc = user.getProperties(ctx, null);
            // When the attribute has several values, only the first one decides the result.
            String[] propValues = psc.getPropertyValues("obpasswordchangeflag");
            if (propValues != null && propValues.length > 0) {
                String obpasswordchangeflag = propValues[0];
                if (obpasswordchangeflag != null) {
                    return Boolean.valueOf(obpasswordchangeflag);
                }
            }
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        }
    }

    /**
     * Adds the user to the group's uniquemember list. When the group has a parent code, it is
     * addressed through its parent chain, the same DN scheme createGroup uses. Failures inside are
     * wrapped once more in LDAPUserGroupLinkException, including those the helpers already
     * wrapped.
     */
    @Override
    public void linkUserToGroup(LDAPIntegrationUserGroup ldapIntUserGroup) throws LDAPUserGroupLinkException {
        try {
            String parentCN = null;
            if (ldapIntUserGroup.getGroup().getParentCode() != null) {
                parentCN = getGroupCN(ldapIntUserGroup.getGroup().getParentCode());
                linkUserToGroup(ldapIntUserGroup, parentCN);
            } else {
                // A top-level group is addressed directly under groupsCN; for example, code 9
                // gives cn=9,cn=Groups,o=sub.
                String groupIdName = "cn=" + ldapIntUserGroup.getGroup().getCode() + "," + groupsCN;
                doAssignmentOfUserToGroup(ldapIntUserGroup, groupIdName);
            }

        } catch (Throwable e) {
            throw new LDAPUserGroupLinkException(e);
        }
    }

    /**
     * Returns one "name:GRPCODE:code" string per user and group membership. For example, user a in
     * groups 3 and 7 gives "a:GRPCODE:3" and "a:GRPCODE:7". Users with no groups add nothing, and
     * entries named public or orcladmin in any case are skipped. A failure reading one membership
     * is printed and skipped; any other failure aborts the whole list.
     */
    @Override
    public ArrayList getUsers() throws LDAPUsersListException {

        ArrayList users = new ArrayList();

        try {
            // (cn=*) is an LDAP presence filter, matching entries that have any cn value.
            User[] userArr = subscriber.getUsers(ctx, Util.IDTYPE_FILTER, "(&(cn=*))", null, null);
            for (User u : userArr) {
                PropertySetCollection pc = u.getProperties(ctx, new String[]{"cn"});
                // Only the first property set and the first cn value are used. Despite the
                // variable name, givenname holds the cn.
                PropertySet ps = pc.getPropertySet(0);
                String givenname = (String) ps.getProperty("cn").getValue(0);
                if (!givenname.toLowerCase().equals("public") && !givenname.toLowerCase().equals("orcladmin")) {
                    // Each group in the result comes back as a property set, and its first cn
                    // value is taken as the group code.
                    PropertySetCollection psc = Util.getGroupMembership(ctx, u, (String[]) null, true);
                    for (int psIndex = 0; psIndex < psc.size(); ++psIndex) {
                        try {
                            ps = psc.getPropertySet(psIndex);
                            String groupCode = (String) ps.getProperty("cn").getValue(0);
                            users.add(givenname + ":GRPCODE:" + groupCode);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        } catch (UtilException e) {
            throw new LDAPUsersListException(e);
        } catch (Throwable e) {
            throw new LDAPUsersListException(e);
        }
        return users;
    }

    /**
     * Maps each group's cn to "cn:GRPSEP:description:GRPSEP:parentCn:GRPSEP:parentDescription",
     * where the parent is the entry one level up in the DN. Missing descriptions become empty
     * strings. Groups that share a cn under different parents collide in the map, and the one read
     * later wins.
     */
    @Override
    public HashMap getGroups() throws LDAPGroupListException {

        HashMap oidGroupsMap = new HashMap();

        try {
            // Uses the same presence filter as getUsers, applied here to the subscriber's groups.
            Group[] groupArr = subscriber.getGroups(ctx, Util.IDTYPE_FILTER, "(&(cn=*))", null, null);
            for (Group u : groupArr) {
                PropertySetCollection pc = u.getProperties(ctx, new String[]{"cn",
                    "description"});
                PropertySet ps = pc.getPropertySet(0);
                String groupDN = ps.getDN();
                // Drops the first RDN to get the parent DN; for example, cn=9,cn=7,cn=Groups,o=sub
                // gives cn=7,cn=Groups,o=sub. For a top-level group the parent is the container
                // cn=Groups itself, so the parent cn reads Groups.
                groupDN = groupDN.substring(groupDN.indexOf(",") + 1);
                Group parent = subscriber.getGroup(ctx, Util.IDTYPE_DN, groupDN, null);
                String groupCN = (String) ps.getProperty("cn").getValue(0);
                String groupDesc = "";
                // The size counts returned attributes. cn matched the filter and is always
                // present, so a size above one means description was returned as well.
                if (ps.size() > 1) {
                    groupDesc = (String) ps.getProperty("description").getValue(0);
                }

                // get parent props stuff
                pc = parent.getProperties(ctx,
                        new String[]{"cn",
                    "description"});
                ps = pc.getPropertySet(0);
                String groupParentCN = "";
                String groupParentDesc = "";
                // The parent's cn is guarded too, since the parent's set may come back with no
                // attributes.
                if (ps.size() > 0) {
                    groupParentCN = (String) ps.getProperty("cn").getValue(0);
                }

                if (ps.size() > 1) {
                    groupParentDesc = (String) ps.getProperty("description").getValue(0);
                }

                // For example, group 9 "Pay" under group 7 "Ops" gives
                // "9:GRPSEP:Pay:GRPSEP:7:GRPSEP:Ops".
                String groupInfo = groupCN + ":GRPSEP:" + groupDesc + ":GRPSEP:" + groupParentCN + ":GRPSEP:" + groupParentDesc;

                // put it inside the map
                oidGroupsMap.put(groupCN, groupInfo);

            }
        } catch (UtilException e) {
            throw new LDAPGroupListException(e);
        } catch (Throwable e) {
            throw new LDAPGroupListException(e);
        }
        return oidGroupsMap;
    }

    @Override
    public int getGroupMembership(User oidUser) throws UtilException {

        return 0;
    }

    /**
     * Creates the group at cn=<code>,<parentCN><groupsCN>. parentCN must end with a comma, as
     * getGroupCN's output does. Every exception is wrapped, and the success message prints only
     * after creation returns.
     */
    private void createGroup(LDAPIntegrationGroup ldapIntGroup, String parentCN) throws LDAPGroupCreationException {
        try {
            ctx.createSubcontext(getGroupDN(String.valueOf(ldapIntGroup.getCode()), parentCN), initGroup(ldapIntGroup));
        } catch (InvalidAttributesException e) {
            throw new LDAPGroupCreationException(e);

        } catch (NameAlreadyBoundException e) {
            throw new LDAPGroupCreationException(e);
        } catch (NamingException e) {
            throw new LDAPGroupCreationException(e);
        } catch (Throwable e) {
            throw new LDAPGroupCreationException(e);
        }

        {
            System.out.println(formOperationMsg(ldapIntGroup, "created"));
        }
    }

    private String getCorrectName(String name) {

        String out = name.replace("/", "-").replace("+", "-");
        return out;
    }

    private void updateGroup(LDAPIntegrationGroup ldapIntGroup, String parentCN) throws LDAPGroupUpdateException {
        try {
            Group group = new Group(Util.IDTYPE_DN, getGroupDN(String.valueOf(ldapIntGroup.getCode()), parentCN));
            applyGroupModification(ldapIntGroup, group);
            System.out.println(formOperationMsg(ldapIntGroup, "updated"));
        } catch (UtilException e) {
            throw new LDAPGroupUpdateException(e);
        }
    }

    /**
     * Builds a new group's entry: object classes top and groupOfUniqueNames, cn set to the code as
     * text, and description set to the group name. For example, code 9 named Pay gives cn=9 and
     * description=Pay.
     */
    private Attributes initGroup(LDAPIntegrationGroup ldapIntGroup) {
        Attributes container = new BasicAttributes();

        Attribute objClasses = new BasicAttribute("objectClass");
        objClasses.add("top");
        objClasses.add("groupOfUniqueNames");

        Attribute cn = new BasicAttribute("cn", String.valueOf(ldapIntGroup.getCode()));

        Attribute desc = new BasicAttribute("description", ldapIntGroup.getName());

        container.put(objClasses);
        container.put(cn);
        container.put(desc);
        return container;
    }

    /**
     * Only description is changed, with code 7; cn and membership stay as they are. The Group
     * object carries just a DN, so ctx is passed along with the change.
     */
    private void applyGroupModification(LDAPIntegrationGroup ldapIntGroup, Group group) throws UtilException {
        ModPropertySet mps = new ModPropertySet();
        mps.addProperty(7, "description", ldapIntGroup.getName());
        group.setProperties(ctx, mps);
    }

    /**
     * parentGroupCN is the comma-terminated chain from getGroupCN. For example, code 9 with chain
     * cn=7,cn=3, gives cn=9,cn=7,cn=3,cn=Groups,o=sub.
     */
    private void linkUserToGroup(LDAPIntegrationUserGroup secUserGroup, String parentGroupCN) throws LDAPUserGroupLinkException {
        String groupIdName = "cn=" + String.valueOf(secUserGroup.getGroup().getCode()) + "," + parentGroupCN + groupsCN;

        doAssignmentOfUserToGroup(secUserGroup, groupIdName);
    }

    /**
     * Builds the group from its DN and the user from the name-based DN under the subscriber. The
     * user's DN is added as a uniquemember only when isMember reports no membership, so linking
     * the same pair twice leaves a single entry.
     */
    private void doAssignmentOfUserToGroup(LDAPIntegrationUserGroup secUserGroup, String groupIdName) throws LDAPUserGroupLinkException {
        Group secGroup = null;
        User secUser = null;

        try {
            secGroup = new Group(Util.IDTYPE_DN, groupIdName);
            secUser = new User(ctx, Util.IDTYPE_DN, getUserIdName(secUserGroup.getUser().getName()), Util.IDTYPE_DN, subscriberIdName, false);

            if (!secGroup.isMember(ctx, secUser, true)) {
                secGroup.addUniquemember(ctx, secUser.getDN(ctx));
            }
        } catch (UtilException e) {
            throw new LDAPUserGroupLinkException(e);
        } catch (Throwable e) {
            throw new LDAPUserGroupLinkException(e);
        }
    }

    protected DirContext getInitialContext(String hostname, int port,
            String username, String password) throws NamingException {
        // Create the initial context
        String providerURL = new StringBuilder("ldap://").append(hostname).append(":").append(port).toString();
        Properties props = new Properties();
        props.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        props.put(Context.PROVIDER_URL, providerURL); // OID host and port
        // Both a null and an empty username skip the security properties entirely.
        if ((username != null) && !username.equals("")) {
            props.put(Context.SECURITY_AUTHENTICATION, "simple"); // simple authentication
            props.put(Context.SECURITY_PRINCIPAL, username);
            props.put(Context.SECURITY_CREDENTIALS, password == null ? "" : password);
        }
        System.out.println(":" + providerURL + ":" + username + ":");
        // Ldap context will have all useful apis
        return new InitialDirContext(props);
    }

    /**
     * For example, name 9 with groupsCN cn=Groups,o=sub gives cn=9,cn=Groups,o=sub.
     */
    private String getGroupDN(String name) {
        return new StringBuilder("cn=").append(name).append(",").append(groupsCN).toString();
    }

    /**
     * parentCN is joined to groupsCN with no separator, so it must be empty or end with a comma.
     */
    private String getGroupDN(String name, String parentCN) {
        return new StringBuilder("cn=").append(name).append(",").append(parentCN).append(groupsCN).toString();
    }

    /**
     * Escapes the name with Rdn.escapeValue so characters such as + or , stay part of the value;
     * for example, a+b gives cn=a\+b,cn=Users,o=sub. A null name yields the literal prefix
     * cn=null.
     */
    protected String getUserIdName(String userName) {
        return "cn=" + (userName == null ? null : Rdn.escapeValue(userName)) + "," + usersCN;
    }

    private String formOperationMsg(LDAPIntegrationGroup ldapIntGroup, String operation) {
        return new StringBuilder("OID Group with name \"").append(ldapIntGroup.getName()).append(
                "\" and code \"").append(ldapIntGroup.getCode()).append("\" ").append(operation).append(" successfully.").toString();
    }

    /**
     * The code printed here comes from getCode(), not from the civil id.
     */
    private String formOperationMsg(LDAPIntegrationUser secUser, String operation) {
        return new StringBuilder("OID User with name \"").append(secUser.getName()).append("\" and code \"").append(
                secUser.getCode()).append("\" ").append(operation).append(" successfully.").toString();
    }

    /**
     * Factory parameters are read first. Only if they set USE_DB_CONFIG_PARAMS to true are they
     * replaced by the glb: values from ConfigManager. A null config or a missing parameter leaves
     * ctx and subscriber unset. Those errors are printed rather than thrown. The admin bind name
     * is cn= followed by the configured user.
     */
    @Override
    public void initialize(FactoryInstanceConfig factoryInstanceConfig) {

        System.out.println("==========Initializing OIDIntegrationManager==========");

        boolean validOIDConfigParams = false;
        try {
            // This call must come first because it sets oidConfigDB, which the next line reads.
            validOIDConfigParams = validatOIDConfigParams(factoryInstanceConfig);
            if (this.oidConfigDB) {
                validOIDConfigParams = getOIDDBConfig();
            }
        } catch (MissingOIDConfigParamException e) {
            System.out.println("==========Error Initializing OIDIntegrationManager==========");
            e.printStackTrace();
            validOIDConfigParams = false;
        }

        if (validOIDConfigParams) {
            try {
                // ctx is assigned before the Subscriber is built, so if that step fails ctx stays
                // open while subscriber remains null.
                ctx = getInitialContext(oidConnHost, oidConnPort, new StringBuilder("cn=").append(oidConnUser).toString(), oidConnPassword);
                try {
                    subscriber = new Subscriber(ctx, Util.IDTYPE_DN, subscriberIdName, false);
                } catch (UtilException e) {
                    System.out.println("==========Error Initializing OIDIntegrationManager==========");
                    e.printStackTrace();
                    return;
                }
                System.out.println("==========OIDIntegrationManager Initialized==========");
            } catch (NamingException e) {
                System.out.println("==========Error Initializing OIDIntegrationManager==========");
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes only the admin context, which subscriber was built on.
     */
    @Override
    public void terminate() {
        closeContext(ctx);
    }

    /**
     * Null-safe. A NamingException from close is printed and swallowed, so callers such as
     * terminate and isValidUser never fail during cleanup.
     */
    private void closeContext(DirContext context) {
        if (context != null) {
            try {
                context.close();
            } catch (NamingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blanks every connection field first, so a failure partway leaves empty values rather than a
     * mix of factory and global settings. Parameters are checked in the order host, port, user,
     * password, subscriber, and the first empty one throws with a message naming it. On success
     * groupsCN and usersCN are rebuilt from the new subscriber.
     */
    private boolean getOIDDBConfig() throws MissingOIDConfigParamException {
        this.oidConnHost = "";
        this.oidConnPort = 0;
        this.oidConnUser = "";
        this.oidConnPassword = "";
        this.subscriberIdName = "";
        this.groupsCN = "";
        this.usersCN = "";

        ConfigManager configMngr = ConfigManager.getInstance();
        this.oidConnHost = configMngr.getParam("glb:OidHost", true);
        if (isValidConfigProperty(this.oidConnHost)) {
            String oidConnPortStr = configMngr.getParam("glb:OidPort", true);
            if (isValidConfigProperty(oidConnPortStr)) {
                // Integer.parseInt throws NumberFormatException for non-numeric text. That is not
                // a MissingOIDConfigParamException, so it passes out of initialize uncaught.
                this.oidConnPort = Integer.parseInt(oidConnPortStr);
            } else {
                throw new MissingOIDConfigParamException("invalid OIDPort");
            }
            this.oidConnUser = configMngr.getParam("glb:OidUser", true);
            if (isValidConfigProperty(this.oidConnUser)) {
                this.oidConnPassword = configMngr.getParam("glb:OidPassword", true);
                if (isValidConfigProperty(this.oidConnPassword)) {
                    this.subscriberIdName = configMngr.getParam("glb:OidSubscriberID", true);
                    if (isValidConfigProperty(this.subscriberIdName)) {
                        this.groupsCN = String.format("cn=Groups,%s", this.subscriberIdName);
                        this.usersCN = String.format("cn=Users,%s", this.subscriberIdName);
                        return true;
                    }
                    throw new MissingOIDConfigParamException("invalid OIDSubscriber");
                }
                throw new MissingOIDConfigParamException("invalid OIDPassword");
            }
            throw new MissingOIDConfigParamException("invalid OIDUser");

        }
        throw new MissingOIDConfigParamException("invalid OIDHost");
    }

    /**
     * Requires OID_HOST, OID_PORT, OID_USER, OID_PASSWORD, SUBSCRIBER_ID_NAME and
     * USE_DB_CONFIG_PARAMS to be non-empty, checked in that order; the first missing one throws.
     * Returns false only for a null config.
     */
    private boolean validatOIDConfigParams(FactoryInstanceConfig factoryInstanceConfig) throws MissingOIDConfigParamException {
        if (factoryInstanceConfig != null) {
            this.oidConnHost = factoryInstanceConfig.getParam("OID_HOST");
            if (isValidConfigProperty(this.oidConnHost)) {
                String oidConnPortStr = factoryInstanceConfig.getParam("OID_PORT");
                if (isValidConfigProperty(oidConnPortStr)) {
                    this.oidConnPort = Integer.parseInt(oidConnPortStr);
                } else {
                    throw new MissingOIDConfigParamException();
                }
                this.oidConnUser = factoryInstanceConfig.getParam("OID_USER");
                if (isValidConfigProperty(this.oidConnUser)) {
                    this.oidConnPassword = factoryInstanceConfig.getParam("OID_PASSWORD");
                    if (isValidConfigProperty(this.oidConnPassword)) {
                        this.subscriberIdName = factoryInstanceConfig.getParam("SUBSCRIBER_ID_NAME");
                        if (isValidConfigProperty(this.subscriberIdName)) {
                            String oidConfigDBStr = factoryInstanceConfig.getParam("USE_DB_CONFIG_PARAMS");
                            if (isValidConfigProperty(oidConfigDBStr)) {
                                // Boolean.parseBoolean gives true only for "true" in any letter
                                // case; values such as "yes" or "1" count as false.
                                this.oidConfigDB = Boolean.parseBoolean(oidConfigDBStr);
                                this.groupsCN = String.format("cn=Groups,%s", this.subscriberIdName);
                                this.usersCN = String.format("cn=Users,%s", this.subscriberIdName);
                                return true;
                            }
                            throw new MissingOIDConfigParamException();
                        }
                        throw new MissingOIDConfigParamException();
                    }

                    throw new MissingOIDConfigParamException();
                }
                throw new MissingOIDConfigParamException();

            }
            throw new MissingOIDConfigParamException();

        }
        return false;
    }

    /**
     * Walks up the group hierarchy in the database and emits cn=<code>, for each level from the
     * given group to the root. For example, group 7 whose parent is 3 gives cn=7,cn=3,. A null
     * code, or a code with no row, ends the chain with an empty string. A DAOException becomes
     * IllegalStateException.
     */
    protected String getGroupCN(Long goupCode) {
        if (goupCode != null) {
            GroupBO groupBO = GroupBO.getInstance();
            com.ellavel.sec.business.entity.Group secGroupEntity = null;
            try {
                secGroupEntity = groupBO.getByPK(com.ellavel.sec.business.entity.Group.class, goupCode);
                if (secGroupEntity != null) {
                    return String.format("cn=%s,", secGroupEntity.getCode().toString()) + getGroupCN(secGroupEntity.getParentCode());
                }
                return "";
            } catch (DAOException e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            }
        }
        return "";

    }

    /**
     * Whitespace-only values pass; only null and empty text are rejected.
     */
    private boolean isValidConfigProperty(String prop) {
        return prop != null && !prop.equals("");
    }

    private String getSubscriberIdName() {
        return oidConfgProps.get("SUBSCRIBER_ID_NAME").toString();
    }

    private String getValidStringWithoutBackSlash(String wcName) {
        return wcName.replaceAll("/", "-");
    }

    // escapes the characters that have a special meaning inside an LDAP search filter
    private String escapeFilterValue(String value) {
        if (value == null) {
            return null;
        }
        // Each special character becomes a backslash followed by its two-digit hex code; for
        // example, a*(b) gives a\2a\28b\29. The backslash is escaped too, so escapes already
        // present in the input are escaped again rather than kept.
        StringBuilder escaped = new StringBuilder();
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\':
                    escaped.append("\\5c");
                    break;
                case '*':
                    escaped.append("\\2a");
                    break;
                case '(':
                    escaped.append("\\28");
                    break;
                case ')':
                    escaped.append("\\29");
                    break;
                case '\0':
                    escaped.append("\\00");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Removes the entry found by the name-based DN. A null lookup throws LDAPUserDeleteException
     * with no cause, and UtilException is wrapped. There is no retry on communication failure.
     */
    @Override
    public void deleteUser(String uName) throws LDAPUserDeleteException {
        User user = null;
        try {
            user = subscriber.getUser(ctx, Util.IDTYPE_DN, getUserIdName(uName), null);
            if (user == null) {
                throw new LDAPUserDeleteException();
            }
            subscriber.deleteUser(ctx, user);
        } catch (UtilException e) {
            throw new LDAPUserDeleteException(e);
        }
    }

    /**
     * Checks a password by binding as the user. The subscriber lookup confirms the entry first;
     * then a second context is opened with the user's DN and password and closed at once. A
     * failure in either step gives FALSE rather than an exception. A communication failure
     * triggers one reInitialize and retry.
     */
    @Override
    public Boolean isValidUser(String userName, String password) throws Exception {
        if (password == null || password.equals("")) {
            // an empty password would be accepted by the server as an anonymous bind
            return Boolean.FALSE;
        }
        User user = null;
        try {
            user = subscriber.getUser(ctx, Util.IDTYPE_DN, getUserIdName(userName), null);
            /*Connect using the account*/
            DirContext userCTX = getInitialContext(oidConnHost, oidConnPort, new StringBuilder(getUserIdName(userName)).toString(), password);
            /*the code will reach here only if the connection above has no errors*/
            closeContext(userCTX);
            return Boolean.TRUE;
        } catch (CommunicationErrorException e) {
            e.printStackTrace();
            System.out.println("trying to reinitialize oid session");
            this.reInitialize();
            System.out.println("call isValidUser again");
            try {
                user = subscriber.getUser(ctx, Util.IDTYPE_DN, getUserIdName(userName), null);
                // The retry bind also closes its context straight away, since only a successful
                // construction matters.
                closeContext(getInitialContext(oidConnHost, oidConnPort, getUserIdName(userName), password));
                return Boolean.TRUE;
            } catch (Exception retryError) {
                retryError.printStackTrace();
            }
        } catch (UtilException e) {
            e.printStackTrace();
        } catch (AuthenticationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Boolean.FALSE;

    }

    /**
     * Writes only obpasswordchangeflag, with code 7, as String.valueOf of the flag; for example,
     * FALSE gives "false". Returns FALSE without writing when the lookup gives null.
     */
    @Override
    public Boolean updateUserPasswordChangeFlag(String uName, Boolean passwordChangeFlag) throws LDAPUserUpdateException {
        User user = null;

        try {
            user = subscriber.getUser(ctx, Util.IDTYPE_DN, getUserIdName(uName), null);
            if (user != null) {
                ModPropertySet mps = new ModPropertySet();
                Attribute obpasswordchangeflag = new BasicAttribute("obpasswordchangeflag", String.valueOf(passwordChangeFlag));
                mps.addProperty(7, obpasswordchangeflag);
                user.setProperties(ctx, mps);
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        } catch (UtilException e) {
            throw new LDAPUserUpdateException(e);
        }
    }

    /**
     * Rebuilds ctx with the stored settings and the admin bind name, then creates a new Subscriber
     * on it. If the new bind fails, ctx keeps the old context and nothing is closed. If only the
     * Subscriber fails, the previous subscriber object stays. Checked errors are printed, so
     * callers go on to their retry either way.
     */
    private void reInitialize() {
        System.out.println("==========ReInitializing OIDIntegrationManager==========");

        try {

            DirContext oldCtx = ctx;
            ctx = getInitialContext(oidConnHost, oidConnPort, new StringBuilder("cn=").append(oidConnUser).toString(), oidConnPassword);
            // closed only once the new one is made, so that the next call meets the lost
            // connection again and reinitializes when the directory is back
            closeContext(oldCtx);
            try {
                subscriber = new Subscriber(ctx, Util.IDTYPE_DN, subscriberIdName, false);
            } catch (UtilException e) {
                e.printStackTrace();
            }
            System.out.println("==========OIDIntegrationManager ReInitialized==========");
        } catch (NamingException e) {
            System.out.println("==========Error ReInitializing OIDIntegrationManager==========");
            e.printStackTrace();
        }

    }

    /**
     * Finds the entry by LDAPUser's name and writes, with code 7, only the fields that are
     * non-null. A null field is not sent at all. Returns FALSE when the lookup gives null.
     */
    @Override
    public Boolean updateUserBasicAttributes(LDAPIntegrationUser LDAPUser) throws LDAPUserUpdateException {
        User user = null;
        try {

            Attributes container = new BasicAttributes();
            user = subscriber.getUser(ctx, Util.IDTYPE_DN, getUserIdName(LDAPUser.getName()), null);

            if (user != null) {
                ModPropertySet mps = new ModPropertySet();
                if (LDAPUser.getFName() != null) {
                    Attribute firstName = new BasicAttribute("givenName", LDAPUser.getFName());
                    mps.addProperty(7, firstName);
                }
                if (LDAPUser.getLName() != null) {
                    Attribute lastName = new BasicAttribute("sn", LDAPUser.getLName());
                    mps.addProperty(7, lastName);
                }
                if (LDAPUser.getTitle() != null) {
                    Attribute title = new BasicAttribute("title", LDAPUser.getTitle());
                    mps.addProperty(7, title);
                }
                if (LDAPUser.getCivilId() != null) {
                    Attribute employeeNumber = new BasicAttribute("employeeNumber", LDAPUser.getCivilId().toString());
                    mps.addProperty(7, employeeNumber);
                }
                if (LDAPUser.getEmailAddress() != null) {
                    Attribute emailAddress = new BasicAttribute("mail", LDAPUser.getEmailAddress());
                    mps.addProperty(7, emailAddress);
                }
                if (LDAPUser.getPhoneNumber() != null) {
                    Attribute telephoneNumber = new BasicAttribute("telephoneNumber", LDAPUser.getPhoneNumber());
                    mps.addProperty(7, telephoneNumber);
                }
                if (LDAPUser.getMobile() != null) {
                    Attribute mobile = new BasicAttribute("mobile", LDAPUser.getMobile());
                    mps.addProperty(7, mobile);
                }
                if (LDAPUser.getDisplayName() != null) {
                    Attribute displayName = new BasicAttribute("displayName", LDAPUser.getDisplayName());
                    mps.addProperty(7, displayName);
                }
                if (LDAPUser.getDepartmentName() != null) {
                    Attribute departmentName = new BasicAttribute("departmentNumber", LDAPUser.getDepartmentName());
                    mps.addProperty(7, departmentName);
                }
                if (LDAPUser.getMinistryName() != null) {
                    Attribute ministryName = new BasicAttribute("physicalDeliveryOfficeName", LDAPUser.getMinistryName());
                    mps.addProperty(7, ministryName);
                }
                user.setProperties(ctx, mps);
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        } catch (UtilException e) {
            throw new LDAPUserUpdateException(e);
        }
    }

    /**
     * Lists users whose source attribute equals me, skipping given names public and orcladmin in
     * any case. Each user becomes one string of labelled fields in a fixed order, such as
     * "A:SECONDNAME: :LASTNAME:B:CIVILID:1:USERNAME:a:MOBILE: ...". An optional field that fails
     * to read becomes its label plus a space. givenname, sn, uid, cn and source must exist, or the
     * whole listing fails.
     */
    @Override
    public ArrayList getUsersByCreatorName() throws LDAPUsersListException {
        ArrayList users = new ArrayList();
        try {
            User[] userArr = subscriber.getUsers(ctx, Util.IDTYPE_FILTER, "(&(source=me))", null, null);
            for (User u : userArr) {
                PropertySetCollection pc = u.getProperties(ctx, new String[]{"givenname", "sn", "uid", "cn", "source",
                    "middleName", "mobile", "userPassword", "mail", "physicalDeliveryOfficeName", "departmentNumber", "title"});
                PropertySet ps = pc.getPropertySet(0);
                StringBuilder output = new StringBuilder("");
                String firstName = (String) ps.getProperty("givenname").getValue(0);
                if (!firstName.toLowerCase().equals("public") && !firstName.toLowerCase().equals("orcladmin")) {
                    output.append(firstName);
                    try {
                        String secondName = (String) ps.getProperty("middleName").getValue(0);
                        output.append(":SECONDNAME:" + secondName);
                    } catch (Exception ex) {
                        System.out.println(ex.toString());
                        output.append(":SECONDNAME: ");
                    }

                    String lastName = (String) ps.getProperty("sn").getValue(0);
                    output.append(":LASTNAME:" + lastName);

                    String civilID = (String) ps.getProperty("uid").getValue(0);
                    output.append(":CIVILID:" + civilID);

                    String username = (String) ps.getProperty("cn").getValue(0);
                    output.append(":USERNAME:" + username);

                    try {
                        String mobile = (String) ps.getProperty("mobile").getValue(0);
                        output.append(":MOBILE:" + mobile);
                    } catch (Exception ex) {
                        System.out.println(ex.toString());
                        output.append(":MOBILE: ");
                    }

                    try {
                        String mail = (String) ps.getProperty("mail").getValue(0);
                        output.append(":EMAIL:" + mail);
                    } catch (Exception ex) {
                        System.out.println(ex.toString());
                        output.append(":EMAIL: ");
                    }

                    try {
                        String userPassword = (String) ps.getProperty("userPassword").getValue(0);
                        output.append(":PASSWORD:" + userPassword);
                    } catch (Exception ex) {
                        System.out.println(ex.toString());
                        output.append(":PASSWORD: ");
                    }
                    String source = (String) ps.getProperty("source").getValue(0);
                    output.append(":CREATORNAME:" + source);
                    try {
                        String minName = (String) ps.getProperty("physicalDeliveryOfficeName").getValue(0);
                        output.append(":MINNAME:" + minName);
                    } catch (Exception ex) {
                        System.out.println(ex.toString());
                        output.append(":MINNAME: ");
                    }
                    try {
                        String workName = (String) ps.getProperty("departmentNumber").getValue(0);
                        output.append(":WORKNAME:" + workName);
                    } catch (Exception ex) {
                        System.out.println(ex.toString());
                        output.append(":WORKNAME: ");
                    }

                    try {
                        String jobName = (String) ps.getProperty("title").getValue(0);
                        output.append(":JOBNAME:" + jobName);
                    } catch (Exception ex) {
                        System.out.println(ex.toString());
                        output.append(":JOBNAME: ");
                    }

                    users.add(output.toString());
                }
            }
        } catch (UtilException e) {
            throw new LDAPUsersListException(e);
        } catch (Throwable e) {
            throw new LDAPUsersListException(e);
        }
        return users;
    }

    /**
     * Rejects a civil id that is already present as a uid by throwing NameAlreadyBoundException. A
     * failed lookup surfaces as IllegalStateException from checkUserExistByUID.
     */
    @Override
    public void createUserByOwner(LDAPIntegrationUser ldapIntUser, Integer addingStatus, com.ellavel.sec.business.entity.User userDB) throws LDAPUserCreationException, NameAlreadyBoundException, DAOException {
        boolean b;
        b = checkUserExistByUID(String.valueOf(ldapIntUser.getCivilId()));
        if (b) {
            throw new NameAlreadyBoundException("User was added before");
        }
    }

    /**
     * Searches by uid with the value escaped; for example, 12*3 becomes (&(uid=12\2a3)), so a
     * wildcard in the input cannot widen the match. NoSuchUserException means absent and gives
     * false. Any other failure, including a lost connection, becomes IllegalStateException.
     */
    @Override
    public Boolean checkUserExistByUID(String uid) {
        User user = null;
        try {
            user = subscriber.getUser(ctx, Util.IDTYPE_FILTER, "(&(uid="
                    + escapeFilterValue(uid) + "))", null, null);
            if (user != null) {
                return true;
            }
        } catch (NoSuchUserException e) {
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return false;
    }

    protected String getByUID(String uid) {
        return "uid=" + uid + "," + usersCN;
    }

    /**
     * Finds the user whose uid equals the civil id and writes mobile, mail, title,
     * departmentNumber, physicalDeliveryOfficeName and displayName with code 7, passing null
     * values through as given. A communication failure leads to one reInitialize and a full retry.
     * Other exceptions are printed and wrapped.
     */
    @Override
    public void updateUserByOwner(LDAPIntegrationUser ldapIntUser) throws LDAPUserUpdateException {
        User user = null;

        try {
            // The civil id is placed into the filter text as given.
            user = subscriber.getUser(ctx, Util.IDTYPE_FILTER, "(&(uid="
                    + ldapIntUser.getCivilId() + "))", null, null);

            ModPropertySet mps = new ModPropertySet();

            mps.addProperty(7, "mobile", ldapIntUser.getMobile());
            mps.addProperty(7, "mail", ldapIntUser.getEmailAddress());
            mps.addProperty(7, "title", ldapIntUser.getTitle());
            mps.addProperty(7, "departmentNumber", ldapIntUser.getDepartmentName());
            mps.addProperty(7, "physicalDeliveryOfficeName", ldapIntUser.getMinistryName());
            mps.addProperty(7, "displayName", ldapIntUser.getDisplayName());

            user.setProperties(ctx, mps);
        } catch (CommunicationErrorException e) {
            e.printStackTrace();
            System.out.println("trying to reinitialize oid session");
            this.reInitialize();
            System.out.println("call update user again");
            try {
                user = subscriber.getUser(ctx, Util.IDTYPE_FILTER, "(&(uid="
                        + ldapIntUser.getCivilId() + "))", null, null);
                ModPropertySet retryMps = new ModPropertySet();
                retryMps.addProperty(7, "mobile", ldapIntUser.getMobile());
                retryMps.addProperty(7, "mail", ldapIntUser.getEmailAddress());
                retryMps.addProperty(7, "title", ldapIntUser.getTitle());
                retryMps.addProperty(7, "departmentNumber", ldapIntUser.getDepartmentName());
                retryMps.addProperty(7, "physicalDeliveryOfficeName", ldapIntUser.getMinistryName());
                retryMps.addProperty(7, "displayName", ldapIntUser.getDisplayName());
                user.setProperties(ctx, retryMps);
            } catch (UtilException retryError) {
                throw new LDAPUserUpdateException(retryError);
            }
        } catch (UtilException e) {
            throw new LDAPUserUpdateException(e);
        } catch (Exception e) {
            e.printStackTrace();
            throw new LDAPUserUpdateException(e);
        }
    }

    /**
     * Sends all uid changes in one setProperties call: each current uid value with code 6, then
     * the civil id with code 5. With a null civil id, only the code 6 entries are sent. Returns
     * FALSE when the lookup gives null.
     */
    @Override
    public Boolean addUID(String userName, Long civilId) throws LDAPUserUpdateException {
        User user = null;
        try {
            user = subscriber.getUser(ctx, Util.IDTYPE_DN, getUserIdName(userName), null);
            if (user != null) {
                ModPropertySet mps = new ModPropertySet();
                // Passing null returns all properties, from which every uid value is read.
                PropertySetCollection psc = user.getProperties(ctx, null);
                String[] propValues = psc.getPropertyValues("uid");
                if (propValues != null) {
                    for (int i = 0; i < propValues.length; i++) {
                        Attribute userNameAttr = new BasicAttribute("uid", propValues[i]);
                        mps.addProperty(6, userNameAttr);
                    }
                }
                if (civilId != null) {
                    Attribute civilIdAttr = new BasicAttribute("uid", civilId.toString());
                    mps.addProperty(5, civilIdAttr);
                }
                user.setProperties(ctx, mps);
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        } catch (UtilException e) {
            throw new LDAPUserUpdateException(e);
        }
    }

    /**
     * Creates a user like createUser, but uid is set to the name rather than the civil id.
     * Department, ministry, middle name and source are not set. A communication failure returns
     * FALSE with no retry, and other failures are wrapped.
     */
    @Override
    public Boolean addManagedEngineUsers(LDAPIntegrationUser ldapIntUser) throws LDAPUserCreationException {
        Attributes container = new BasicAttributes();
        Attribute objClasses = new BasicAttribute("objectClass");
        objClasses.add("oblixorgperson");
        objClasses.add("oblixPersonPwdPolicy");

        Attribute obpasswordchangeflag = new BasicAttribute("obpasswordchangeflag", String.valueOf(Boolean.TRUE));

        container.put(objClasses);

        ModPropertySet mps = new ModPropertySet();
        mps.addProperty(5, "cn", ldapIntUser.getName());
        mps.addProperty(5, "givenname", ldapIntUser.getFName());
        mps.addProperty(5, "sn", ldapIntUser.getLName());
        mps.addProperty(5, "uid", ldapIntUser.getName());
        mps.addProperty(5, "userPassword", ldapIntUser.getPassword());
        mps.addProperty(5, objClasses);
        mps.addProperty(5, obpasswordchangeflag);
        if (ldapIntUser.getTitle() != null) {
            Attribute title = new BasicAttribute("title", ldapIntUser.getTitle());
            mps.addProperty(5, title);
        }
        if (ldapIntUser.getCivilId() != null) {
            Attribute employeeNumber = new BasicAttribute("employeeNumber", ldapIntUser.getCivilId().toString());
            mps.addProperty(5, employeeNumber);
        }
        if (ldapIntUser.getEmailAddress() != null) {
            Attribute emailAddress = new BasicAttribute("mail", ldapIntUser.getEmailAddress());
            mps.addProperty(5, emailAddress);
        }
        if (ldapIntUser.getPhoneNumber() != null) {
            Attribute telephoneNumber = new BasicAttribute("telephoneNumber", ldapIntUser.getPhoneNumber());
            mps.addProperty(5, telephoneNumber);
        }
        if (ldapIntUser.getMobile() != null) {
            Attribute mobile = new BasicAttribute("mobile", ldapIntUser.getMobile());
            mps.addProperty(5, mobile);
        }
        if (ldapIntUser.getDisplayName() != null) {
            Attribute displayName = new BasicAttribute("displayName", ldapIntUser.getDisplayName());
            mps.addProperty(5, displayName);
        }
        try {
            subscriber.createUser(ctx, mps, true);
            return Boolean.TRUE;
        } catch (CommunicationErrorException e) {
            return Boolean.FALSE;
        } catch (Throwable e) {
            throw new LDAPUserCreationException(e);
        }
    }

    /**
     * Sets one named attribute with code 7 on the user found by name. String.valueOf turns a null
     * value into the text "null". Returns FALSE when the lookup gives null, and prints and wraps
     * UtilException.
     */
    @Override
    public Boolean updateAttribute(String userName, String attributeName,
            String attributeValue) throws LDAPUserUpdateException {
        User user = null;

        try {
            user = subscriber.getUser(ctx, Util.IDTYPE_DN, getUserIdName(userName),
                    null);
            if (user != null) {
                ModPropertySet mps = new ModPropertySet();
                Attribute attribute = new BasicAttribute(attributeName,
                        String.valueOf(attributeValue));
                mps.addProperty(7, attribute);
                user.setProperties(ctx, mps);
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        } catch (UtilException e) {
            e.printStackTrace();
            throw new LDAPUserUpdateException(e);
        }
    }

    /**
     * Creates a user with uid and employeeNumber taken from the civil id, like createUser, sending
     * department and ministry under code 7. A communication failure returns FALSE without retry,
     * and other failures inside the try are wrapped.
     */
    @Override
    public Boolean addOldMutakamelUsers(LDAPIntegrationUser ldapIntUser) throws LDAPUserCreationException {
        Attributes container = new BasicAttributes();
        Attribute objClasses = new BasicAttribute("objectClass");
        objClasses.add("oblixorgperson");
        objClasses.add("oblixPersonPwdPolicy");

        Attribute obpasswordchangeflag = new BasicAttribute("obpasswordchangeflag", String.valueOf(Boolean.TRUE));

        container.put(objClasses);

        ModPropertySet mps = new ModPropertySet();
        mps.addProperty(5, "cn", ldapIntUser.getName());
        mps.addProperty(5, "givenname", ldapIntUser.getFName());
        mps.addProperty(5, "sn", ldapIntUser.getLName());
        mps.addProperty(5, "uid", ldapIntUser.getCivilId().toString());
        mps.addProperty(5, "userPassword", ldapIntUser.getPassword());
        mps.addProperty(5, objClasses);
        mps.addProperty(5, obpasswordchangeflag);
        if (ldapIntUser.getTitle() != null) {
            Attribute title = new BasicAttribute("title", ldapIntUser.getTitle());
            mps.addProperty(5, title);
        }
        if (ldapIntUser.getCivilId() != null) {
            Attribute employeeNumber = new BasicAttribute("employeeNumber", ldapIntUser.getCivilId().toString());
            mps.addProperty(5, employeeNumber);
        }
        if (ldapIntUser.getEmailAddress() != null) {
            Attribute emailAddress = new BasicAttribute("mail", ldapIntUser.getEmailAddress());
            mps.addProperty(5, emailAddress);
        }
        if (ldapIntUser.getPhoneNumber() != null) {
            Attribute telephoneNumber = new BasicAttribute("telephoneNumber", ldapIntUser.getPhoneNumber());
            mps.addProperty(5, telephoneNumber);
        }
        if (ldapIntUser.getMobile() != null) {
            Attribute mobile = new BasicAttribute("mobile", ldapIntUser.getMobile());
            mps.addProperty(5, mobile);
        }
        if (ldapIntUser.getDisplayName() != null) {
            Attribute displayName = new BasicAttribute("displayName", ldapIntUser.getDisplayName());
            mps.addProperty(5, displayName);
        }
        if (ldapIntUser.getDepartmentName() != null) {
            Attribute departmentName = new BasicAttribute("departmentNumber", ldapIntUser.getDepartmentName());
            mps.addProperty(7, departmentName);
        }
        if (ldapIntUser.getMinistryName() != null) {
            Attribute ministryName = new BasicAttribute("physicalDeliveryOfficeName", ldapIntUser.getMinistryName());
            mps.addProperty(7, ministryName);
        }
        try {
            subscriber.createUser(ctx, mps, true);
            return Boolean.TRUE;
        } catch (CommunicationErrorException e) {
            return Boolean.FALSE;
        } catch (Throwable e) {
            throw new LDAPUserCreationException(e);
        }
    }

    /**
     * Takes one string of uid and new password joined by :NEWPASSWORD:; for example,
     * 123:NEWPASSWORD:pw gives uid 123 and password pw. Finds the user by escaped uid and sets
     * userPassword with code 7. Without the separator, reading data[1] fails and the error comes
     * back wrapped in Exception. A communication failure leads to one reInitialize and a full
     * retry.
     */
    @Override
    public Boolean changePassword(String uNameAndPassword) throws LDAPUserUpdateException, Exception {
        try {
            User user = null;
            // The parentheses only group in the regex, so the split is on the literal text
            // :NEWPASSWORD:. Any part after a second separator is ignored.
            String[] data = uNameAndPassword.split("(:NEWPASSWORD:)");
            user = subscriber.getUser(ctx, Util.IDTYPE_FILTER, "(&(uid="
                    + escapeFilterValue(data[0]) + "))", null, null);
            ModPropertySet mps = new ModPropertySet();

            mps.addProperty(7, "userPassword", data[1]);

            user.setProperties(ctx, mps);
            return true;
        } catch (CommunicationErrorException e) {
            e.printStackTrace();
            System.out.println("trying to reinitialize oid session");
            this.reInitialize();
            System.out.println("call changePassword again");
            try {
                String[] retryData = uNameAndPassword.split("(:NEWPASSWORD:)");
                User retryUser = subscriber.getUser(ctx, Util.IDTYPE_FILTER, "(&(uid="
                        + escapeFilterValue(retryData[0]) + "))", null, null);
                ModPropertySet retryMps = new ModPropertySet();
                retryMps.addProperty(7, "userPassword", retryData[1]);
                retryUser.setProperties(ctx, retryMps);
                return true;
            } catch (UtilException retryError) {
                throw new LDAPUserUpdateException(retryError);
            } catch (Exception retryError) {
                throw new Exception(retryError);
            }
        } catch (UtilException e) {
            throw new LDAPUserUpdateException(e);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Splits uid and candidate on :OLDPASSWORD:, reads the first stored userPassword value and
     * compares it with String.equals, so the match is exact and case-sensitive. A missing user or
     * password value ends in an exception rather than false. A communication failure leads to one
     * reInitialize and a repeated lookup and comparison.
     */
    @Override
    public Boolean checkUserOldPassword(String uNameAndPassword) throws LDAPUserUpdateException, Exception {
        try {
            User user = null;
            String[] data = uNameAndPassword.split("(:OLDPASSWORD:)");
            user = subscriber.getUser(ctx, Util.IDTYPE_FILTER, "(&(uid="
                    + escapeFilterValue(data[0]) + "))", null, null);

            PropertySetCollection pc = user.getProperties(ctx, new String[]{"userPassword"});
            PropertySet ps = pc.getPropertySet(0);
            StringBuilder output = new StringBuilder("");
            String password = (String) ps.getProperty("userPassword").getValue(0);
            if (password.equals(data[1])) {
                return true;
            }
            return false;
        } catch (CommunicationErrorException e) {
            e.printStackTrace();
            System.out.println("trying to reinitialize oid session");
            this.reInitialize();
            System.out.println("call update user again");
            try {
                String[] retryData = uNameAndPassword.split("(:OLDPASSWORD:)");
                User retryUser = subscriber.getUser(ctx, Util.IDTYPE_FILTER, "(&(uid="
                        + escapeFilterValue(retryData[0]) + "))", null, null);
                PropertySet retryPs = retryUser.getProperties(ctx, new String[]{"userPassword"}).getPropertySet(0);
                return ((String) retryPs.getProperty("userPassword").getValue(0)).equals(retryData[1]);
            } catch (UtilException retryError) {
                throw new LDAPUserUpdateException(retryError);
            } catch (Exception retryError) {
                throw new Exception(retryError);
            }
        } catch (UtilException e) {
            throw new LDAPUserUpdateException(e);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

}
