/*
 * Engine-layer application type inheriting Application unchanged, with no added members.
 */
package com.ellavel.sec.engine.dto;

import com.ellavel.sec.business.entity.Application;

public class ApplicationDTO extends Application {

}
