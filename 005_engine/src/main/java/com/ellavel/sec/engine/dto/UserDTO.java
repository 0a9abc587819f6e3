/*
 * Engine-layer user type that inherits User unchanged, adding no members.
 */
package com.ellavel.sec.engine.dto;

import com.ellavel.sec.business.entity.User;

public class UserDTO extends User {
}
