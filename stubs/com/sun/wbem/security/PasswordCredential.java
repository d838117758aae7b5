// Stand-in for Sun's WBEM API (com.sun.wbem), which no registry serves: only the members this project calls.
package com.sun.wbem.security;

/**
 * The password of a {@link UserPrincipal}.
 */
public class PasswordCredential
{
  private final String userPassword;

  public PasswordCredential(String userPassword)
  {
    this.userPassword = userPassword;
  }

  public String getUserPassword()
  {
    return userPassword;
  }
}
