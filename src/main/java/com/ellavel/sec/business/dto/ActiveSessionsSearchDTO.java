/*
 * Serializable holder of search filters: a process id plus ministry, application-module and group
 * codes, each set and read through plain accessors. Every field has an object type, so any of
 * these filters can be left null.
 */
package com.ellavel.sec.business.dto;

import java.io.Serializable;

public class ActiveSessionsSearchDTO  implements Serializable {
	private static final long serialVersionUID = 1L;
	private String processId;
	private Long ministryCode;
	private Long appModuleCode;
	private Long groupCode;

	public void setMinistryCode(Long ministryCode) {
		this.ministryCode = ministryCode;
	}

	public Long getMinistryCode() {
		return ministryCode;
	}

	public void setGroupCode(Long groupCode) {
		this.groupCode = groupCode;
	}

	public Long getGroupCode() {
		return groupCode;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getProcessId() {
		return processId;
	}

	public void setAppModuleCode(Long appModuleCode) {
		this.appModuleCode = appModuleCode;
	}

	public Long getAppModuleCode() {
		return appModuleCode;
	}

}
