/*
 * Holds a preference's name, its values in order and whether it is read-only.
 */
package org.welvelix.portal.config.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One stored preference of a portlet: its name and values.
 */
public class Preference {

  private String name_ ;
  /**
   * Starts as an empty list. getValues returns it live, so callers may append to it, while
   * setValues replaces it.
   */
  private List<String> values_ = new ArrayList<String>() ;
  private boolean readOnly_ ;

  public String getName() { return name_ ; }
  public void setName(String name) { name_ = name ; }

  public List<String> getValues() { return values_ ; }
  public void setValues(List<String> values) { values_ = values ; }

  public boolean isReadOnly() { return readOnly_ ; }
  public void setReadOnly(boolean readOnly) { readOnly_ = readOnly ; }
}
