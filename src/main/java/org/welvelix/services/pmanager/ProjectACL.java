package org.welvelix.services.pmanager;

import java.util.Arrays;

/**
 * What the user of the project's session may do: a permission of the project's permissions node
 * holds "*" (everyone) or the user names, separated by commas.
 */
public class ProjectACL {

  private Project project_ ;

  public ProjectACL(Project project) { project_ = project ; }

  /** Whether the user holds the permission, e.g. <code>create-issue</code>. */
  public boolean can(String permission) throws Exception {
    String value = project_.getPermissions().getProperty(permission).getString().trim() ;
    return "*".equals(value) || Arrays.asList(value.split("\\s*,\\s*")).contains(project_.node_.getSession().getUserID()) ;
  }
}
