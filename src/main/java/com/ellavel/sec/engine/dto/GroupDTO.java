/*
 * Engine-layer group type that inherits Group unchanged, adding no members.
 */
package com.ellavel.sec.engine.dto;

import com.ellavel.sec.business.entity.Group;

public class GroupDTO extends Group {

}
