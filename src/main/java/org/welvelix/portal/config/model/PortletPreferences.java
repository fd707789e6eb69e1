/*
 * Holds one window's id, its creator and modifier, and its ordered list of preferences.
 */
package org.welvelix.portal.config.model;

import java.util.ArrayList;

/**
 * The stored preferences of one portlet window.
 */
public class PortletPreferences {

  private String windowId_ ;
  private String creator_ ;
  private String modifier_ ;
  /**
   * Starts empty, so a new model has no preferences rather than null.
   */
  private ArrayList<Preference> preferences_ = new ArrayList<Preference>() ;

  public String getWindowId() { return windowId_ ; }
  public void setWindowId(String windowId) { windowId_ = windowId ; }

  public String getCreator() { return creator_ ; }
  public void setCreator(String creator) { creator_ = creator ; }

  public String getModifier() { return modifier_ ; }
  public void setModifier(String modifier) { modifier_ = modifier ; }

  /**
   * Returns the live list; callers add and remove preferences through it directly.
   */
  public ArrayList<Preference> getPreferences() { return preferences_ ; }
  public void setPreferences(ArrayList<Preference> preferences) { preferences_ = preferences ; }

  /**
   * Searches the list for the exact name; the first match wins, and null means there is no such
   * preference.
   */
  public Preference getPreference(String name) {
    for(Preference preference : preferences_) {
      if(preference.getName().equals(name)) return preference ;
    }
    return null ;
  }
}
