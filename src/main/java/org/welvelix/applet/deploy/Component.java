/*
 * Describes one installable artifact as a plain serializable bean. Setters fill the coordinates
 * and scope, and plugin class names are added through the list that getPluginClassNames returns.
 */
package org.welvelix.applet.deploy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One artifact of a Maven-layout repository that the launcher installs: its coordinates, its scope
 * ("shared" libraries, the "applet" itself) and the plugin classes its jar holds.
 */
public class Component implements Serializable {

  private static final long serialVersionUID = 1L;

  private String id_;
  private String groupId_;
  private String artifactId_;
  private String version_;
  private String classifier_;
  /**
   * Every component starts as type "jar"; setType replaces it and accepts any value, null
   * included.
   */
  private String type_ = "jar";
  private String scope_;
  private List pluginClassNames_ = new ArrayList();

  public String getId() { return id_ ; }
  public void setId(String id) { id_ = id ; }

  public String getGroupId() { return groupId_ ; }
  public void setGroupId(String groupId) { groupId_ = groupId ; }

  public String getArtifactId() { return artifactId_ ; }
  public void setArtifactId(String artifactId) { artifactId_ = artifactId ; }

  public String getVersion() { return version_ ; }
  public void setVersion(String version) { version_ = version ; }

  public String getClassifier() { return classifier_ ; }

  public String getType() { return type_ ; }
  public void setType(String type) { type_ = type ; }

  public String getScope() { return scope_ ; }
  public void setScope(String scope) { scope_ = scope ; }

  /**
   * Returns the component's own list, not a copy, so callers fill it in place; it starts empty.
   */
  public List getPluginClassNames() { return pluginClassNames_ ; }
}
