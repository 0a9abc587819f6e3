/*
 * Resets the password of every user from the command line. It bases configuration on the current
 * directory, initializes the factory from a classpath resource, loads all users through UserBO and
 * asks for confirmation. Each user is reset with its code and stored password. The finally block
 * releases DAO state, stops the factory and clears the config context and class loader, even when
 * the operator declines.
 */
package com.ellavel.sec;

import com.ellavel.common.config.ConfigUtils;
import com.ellavel.common.config.SimpleConfigContext;
import com.ellavel.common.factory.Factory;
import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sec.business.bo.UserBO;
import com.ellavel.sec.business.entity.User;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Command-line utility that resets the password of every user, after the
 * operator confirms with 'y'. The reset uses each user's code and current password.
 */
public class UsersReset {

    public static void main(String[] args) {
        SharedUtils.setClassLoader(UsersReset.class.getClassLoader());

        String dir = null;
        try {
            dir = new File(".").getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ConfigUtils.setConfigContext(new SimpleConfigContext(dir));

        try {
            // If this fails, the method returns before the try whose finally does the cleanup, so
            // nothing is torn down here.
            Factory.initialize("res:com/ellavel/sec/factory.xml");
        } catch (Throwable t) {
            t.printStackTrace();
            return;
        }

        try {
            UserBO userBO = UserBO.getInstance();
            System.out.println("Retrieving users...");
            List<User> users = userBO.getAll(User.class);
            System.out.println(String.format("Retrieved '%s' users...", users.size()));
            System.out.println("Are you sure from resetting passwords for all users (y)?");
			// Reads one byte. Only lowercase y (code 121) goes on; Y, any other key or end of
			// input (-1) leaves through the finally block.
			int c = System.in.read();
            if (121 != c) return;
            System.out.println(String.format("Resetting passwords for '%s' users to 'cafter'...", users.size()));
            int succeed = 0;
            int failed = 0;
            for (int i = 0; i != users.size(); i++) {
                User user = users.get(i);
                System.out.println(String.format("Resetting password for user(%s) No.'%s'", user.getCode(), i + 1));
                try {
                    // A throw is caught for this user alone, so the remaining users are still
                    // processed and the failure is counted.
                    userBO.resetPassword(user.getCode(), user.getPassword());
                    succeed++;

                    System.out.println("Password was resetted...");
                } catch (Throwable t) {
                    t.printStackTrace();
                    failed++;
                    System.out.println("Resetting password was failed...");
                }
            }
            System.out.println(String.format("Password resetting for '%s' users (succeed=%s , failed=%s)",
                    users.size(), succeed, failed));
        } catch (Throwable t) {
            t.printStackTrace();
            return;
        } finally {
            SharedUtils.getDAOManager().removeState();
            Factory.terminate();

            ConfigUtils.setConfigContext(null);
            SharedUtils.setClassLoader(null);
        }
    }

}
