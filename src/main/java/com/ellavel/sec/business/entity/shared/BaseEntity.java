/*
 * Serializable abstract root for the entity classes; it adds no fields or behavior.
 */
package com.ellavel.sec.business.entity.shared;

import java.io.Serializable;

public abstract class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

}
