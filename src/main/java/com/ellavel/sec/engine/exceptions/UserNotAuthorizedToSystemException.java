/*
 * Exception for a user not authorized to the system, built from a caller's message plus a fixed
 * key.
 */
package com.ellavel.sec.engine.exceptions;

public class UserNotAuthorizedToSystemException extends SecurityEngineException
{
  private static final long serialVersionUID = 1L;
  /**
   * Every instance passes this same key to SecurityEngineException, whatever the message text.
   */
  public static final String MSG_KEY = "UserNotAuthorizedToSystem";

  public UserNotAuthorizedToSystemException(String message)
  {
    super(message, MSG_KEY);
  }
}
