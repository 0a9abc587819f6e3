/*
 * Engine-layer type that inherits GroupFunction unchanged, adding no members.
 */
package com.ellavel.sec.engine.dto;

import com.ellavel.sec.business.entity.GroupFunction;

public class GroupFunctionDTO extends GroupFunction {
}
