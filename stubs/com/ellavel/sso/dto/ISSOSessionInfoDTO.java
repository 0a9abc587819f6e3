/*
 * Stand-in for the SSO client library (com.ellavel.sso), which no registry serves: written here
 * from what the engine and the JSF integration call, not from the library's code.
 */
package com.ellavel.sso.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * What the server holds for one session: its user, when it began, its idle timeout (minutes)
 * and its attributes.
 */
public interface ISSOSessionInfoDTO extends Serializable {
    String getUserName();

    Date getLoginTime();

    int getTimeout();

    ISSOAttributeDTO[] getAttributes();
}
