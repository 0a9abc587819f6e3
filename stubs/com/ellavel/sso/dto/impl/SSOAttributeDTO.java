/*
 * Stand-in for the SSO client library (com.ellavel.sso), which no registry serves: written here
 * from what the engine and the JSF integration call, not from the library's code.
 */
package com.ellavel.sso.dto.impl;

import com.ellavel.sso.dto.ISSOAttributeDTO;

public class SSOAttributeDTO implements ISSOAttributeDTO {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String value;

    public SSOAttributeDTO(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
