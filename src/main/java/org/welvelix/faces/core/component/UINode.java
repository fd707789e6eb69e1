package org.welvelix.faces.core.component;

/**
 * A named container, such as a tab of a portlet.
 */
public class UINode extends UIExoCommand {

  private String name_ ;

  public String getName() { return name_ ; }
  public void setName(String name) { name_ = name ; }
}
