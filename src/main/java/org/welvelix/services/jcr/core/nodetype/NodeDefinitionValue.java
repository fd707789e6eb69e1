/*
 * A plain mutable holder of one child node definition's settings. The strings start null, the
 * flags false, onVersion_ 0, and the required type names as an empty list.
 */
package org.welvelix.services.jcr.core.nodetype;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of a child node definition of a node type being edited.
 */
public class NodeDefinitionValue {

  private String name_ ;
  private String defaultNodeTypeName_ ;
  private boolean sameNameSiblings_ ;
  private boolean mandatory_ ;
  private boolean autoCreate_ ;
  private boolean protected_ ;
  private int onVersion_ ;
  /**
   * Starts empty rather than null, so callers can add names directly.
   */
  private List<String> requiredNodeTypeNames_ = new ArrayList<String>() ;

  public String getName() { return name_ ; }
  public void setName(String name) { name_ = name ; }

  public String getDefaultNodeTypeName() { return defaultNodeTypeName_ ; }
  public void setDefaultNodeTypeName(String name) { defaultNodeTypeName_ = name ; }

  public boolean isSameNameSiblings() { return sameNameSiblings_ ; }
  public void setSameNameSiblings(boolean sameNameSiblings) { sameNameSiblings_ = sameNameSiblings ; }

  public boolean isMandatory() { return mandatory_ ; }
  public void setMandatory(boolean mandatory) { mandatory_ = mandatory ; }

  public boolean isAutoCreate() { return autoCreate_ ; }
  public void setAutoCreate(boolean autoCreate) { autoCreate_ = autoCreate ; }

  public boolean isProtected() { return protected_ ; }
  public void setProtected(boolean isProtected) { protected_ = isProtected ; }

  public int getOnVersion() { return onVersion_ ; }
  public void setOnVersion(int onVersion) { onVersion_ = onVersion ; }

  /**
   * Returns the stored list itself, not a copy, so edits made through it change this definition.
   */
  public List getRequiredNodeTypeNames() { return requiredNodeTypeNames_ ; }
  /**
   * Stores the given list as it is, replacing the old one; a null here makes the getter return
   * null.
   */
  public void setRequiredNodeTypeNames(List<String> names) { requiredNodeTypeNames_ = names ; }
}
