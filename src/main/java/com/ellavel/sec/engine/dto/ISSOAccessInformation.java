/*
 * Declares a serializable pairing of SSO access data and a request token.
 */
package com.ellavel.sec.engine.dto;

import java.io.Serializable;

public interface ISSOAccessInformation extends Serializable {
    public Object getAccessInfo();
    public String getRequestToken();
}
