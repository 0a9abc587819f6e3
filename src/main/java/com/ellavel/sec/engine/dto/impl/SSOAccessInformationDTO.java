/*
 * Plain mutable holder filled through its setters and read back through the interface getters.
 */
package com.ellavel.sec.engine.dto.impl;

import com.ellavel.sec.engine.dto.ISSOAccessInformation;
import com.ellavel.sso.dto.ISSOAccessInfoDTO;

public class SSOAccessInformationDTO implements ISSOAccessInformation {

    private ISSOAccessInfoDTO accessInfo;
    private String requestToken;

    public void setAccessInfo(ISSOAccessInfoDTO accessInfo) {
        this.accessInfo = accessInfo;
    }

    /**
     * Covariant override narrowing the interface's Object return to ISSOAccessInfoDTO; returns
     * null until setAccessInfo is called.
     */
    public ISSOAccessInfoDTO getAccessInfo() {
        return accessInfo;
    }

    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    public String getRequestToken() {
        return requestToken;
    }
}
