/*
 * Engine-layer type that inherits DevObject unchanged and has no granted flag.
 */
package com.ellavel.sec.engine.dto;

import com.ellavel.sec.business.entity.DevObject;

public class DevObjectDTO extends DevObject {

}
