/*
 * Holds one drive's settings, fixed at construction and read through getters: its name, workspace,
 * home path, permissions, views, icon and four display flags.
 */
package org.welvelix.services.cms.drives;

/**
 * A drive: a workspace and a home path in it, shown with the views and to the users and groups
 * of its permissions.
 */
public class DriveData {

  private String name_ ;
  private String workspace_ ;
  /**
   * Kept as one string, exactly as passed in.
   */
  private String permissions_ ;
  private String homePath_ ;
  private String views_ ;
  private String icon_ ;
  /**
   * Four display flags, each read back through its own getter.
   */
  private boolean viewPreferences_ ;
  private boolean viewNonDocument_ ;
  private boolean viewExplorer_ ;
  private boolean viewClipboard_ ;

  /**
   * The ten arguments are positional. The four booleans go in the order preferences, non-document,
   * explorer, clipboard, and swapping two of them still compiles.
   */
  public DriveData(String name, String workspace, String permissions, String homePath, String views, String icon,
                   boolean viewPreferences, boolean viewNonDocument, boolean viewExplorer, boolean viewClipboard) {
    name_ = name ;
    workspace_ = workspace ;
    permissions_ = permissions ;
    homePath_ = homePath ;
    views_ = views ;
    icon_ = icon ;
    viewPreferences_ = viewPreferences ;
    viewNonDocument_ = viewNonDocument ;
    viewExplorer_ = viewExplorer ;
    viewClipboard_ = viewClipboard ;
  }

  public String getName() { return name_ ; }
  public String getWorkspace() { return workspace_ ; }
  public String getPermissions() { return permissions_ ; }
  public String getHomePath() { return homePath_ ; }
  public String getViews() { return views_ ; }
  public String getIcon() { return icon_ ; }
  public boolean getViewPreferences() { return viewPreferences_ ; }
  public boolean getViewNonDocument() { return viewNonDocument_ ; }
  public boolean getViewExplorer() { return viewExplorer_ ; }
  public boolean getViewClipboard() { return viewClipboard_ ; }
}
