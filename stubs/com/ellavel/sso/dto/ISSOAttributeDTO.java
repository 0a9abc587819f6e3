/*
 * Stand-in for the SSO client library (com.ellavel.sso), which no registry serves: written here
 * from what the engine and the JSF integration call, not from the library's code.
 */
package com.ellavel.sso.dto;

import java.io.Serializable;

/**
 * A named value kept with an SSO session.
 */
public interface ISSOAttributeDTO extends Serializable {
    String getName();

    String getValue();
}
