// Stand-in for Sun's WBEM API (com.sun.wbem), which no registry serves: only the members this project calls.
package com.sun.wbem.security;

import java.security.Principal;

/**
 * The user who logs in to a CIM Object Manager.
 */
public class UserPrincipal implements Principal
{
  private final String name;

  public UserPrincipal(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }
}
