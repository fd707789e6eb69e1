package org.welvelix.services.pmanager;

/**
 * Where a new project manager goes: its root node is <code>path/name</code>.
 */
public class ProjectManagerConfig {

  private String path_ ;
  private String name_ ;
  private String description_ ;

  public String getPath() { return path_ ; }
  public void setPath(String path) { path_ = path ; }

  public String getName() { return name_ ; }
  public void setName(String name) { name_ = name ; }

  public String getDescription() { return description_ ; }
  public void setDescription(String description) { description_ = description ; }
}
