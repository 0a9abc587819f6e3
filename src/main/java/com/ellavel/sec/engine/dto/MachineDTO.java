/*
 * Engine-layer machine type that inherits Machine unchanged, adding no members.
 */
package com.ellavel.sec.engine.dto;

import com.ellavel.sec.business.entity.Machine;

public class MachineDTO extends Machine {

}
