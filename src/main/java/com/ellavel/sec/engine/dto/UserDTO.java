/*
 * Adds a client IP address to the User entity, carried with the user's own fields.
 */
package com.ellavel.sec.engine.dto;

import com.ellavel.sec.business.entity.User;

public class UserDTO  extends User{

    /**
     * Null until setClientIP is called; the value is stored without any format check.
     */
    private String clientIP;

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public String getClientIP() {
        return clientIP;
    }
}
