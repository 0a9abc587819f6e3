/*
 * Empty base type extended by LDAP integration DTOs like LDAPIntegrationUserGroup.
 */
package com.ellavel.sec.ldapintegration.dto;

public class LDAPIntegrationBaseDTO {

}
