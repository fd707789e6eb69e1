/*
 * Stores each window's preferences as an XML properties file named after the window id, in the
 * portlet-preferences folder of the data directory. On reading, it adds defaults from a classpath
 * properties file for the same window id. Each preference becomes a value.<name> entry with its
 * values joined by newlines, plus readonly.<name>=true when it is read-only; creator and modifier
 * are plain entries. Saving rewrites the whole file, so a preference removed from the model
 * disappears from it; if the preference is declared, it comes back with its declared value on the
 * next read.
 */
package org.welvelix.portal.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeSet;

import org.welvelix.container.PortalContainer;
import org.welvelix.portal.config.model.PortletPreferences;
import org.welvelix.portal.config.model.Preference;

/**
 * Keeps the preferences of each portlet window in a file of the data folder.
 */
public class ExoPortletPreferencesPersister {

  /**
   * Prefixes that keep preference entries apart from the creator and modifier entries in the same
   * file.
   */
  private static final String VALUE = "value." ;
  private static final String READ_ONLY = "readonly." ;

  private File directory_ ;

  public ExoPortletPreferencesPersister() {
    directory_ = new File(PortalContainer.getInstance().getDataDirectory(), "portlet-preferences") ;
    directory_.mkdirs() ;
  }

  /** The window's stored preferences, and those its portlet declares that are not stored. */
  public synchronized PortletPreferences getPortletPreferencesData(String windowId) throws Exception {
    PortletPreferences preferences = new PortletPreferences() ;
    preferences.setWindowId(windowId) ;
    File file = new File(directory_, windowId + ".xml") ;
    // Without a stored file, only the declared preferences are returned.
    if(!file.exists()) return declared(preferences) ;
    Properties stored = new Properties() ;
    try (InputStream in = new FileInputStream(file)) { stored.loadFromXML(in) ; }
    preferences.setCreator(stored.getProperty("creator")) ;
    preferences.setModifier(stored.getProperty("modifier")) ;
    // Keys are visited in sorted order, so preferences come back sorted by name whatever order
    // they were saved in.
    for(String key : new TreeSet<String>(stored.stringPropertyNames())) {
      if(!key.startsWith(VALUE)) continue ;
      Preference preference = new Preference() ;
      preference.setName(key.substring(VALUE.length())) ;
      String values = stored.getProperty(key) ;
      // The -1 limit keeps trailing empty values: the text "a" followed by a newline reads back as
      // ["a", ""], while an empty string reads as no values.
      preference.setValues(values.length() == 0 ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(values.split("\n", -1)))) ;
      preference.setReadOnly("true".equals(stored.getProperty(READ_ONLY + preference.getName()))) ;
      preferences.getPreferences().add(preference) ;
    }
    return declared(preferences) ;
  }

  /** Adds the preferences of <code>conf/portlet-preferences/&lt;window id&gt;.properties</code> (name = value) that are not stored. */
  private PortletPreferences declared(PortletPreferences preferences) throws Exception {
    URL url = getClass().getClassLoader().getResource("conf/portlet-preferences/" + preferences.getWindowId() + ".properties") ;
    if(url == null) return preferences ;
    Properties declared = new Properties() ;
    try (InputStream in = url.openStream()) { declared.load(in) ; }
    for(String name : new TreeSet<String>(declared.stringPropertyNames())) {
      // Stored preferences win. A declared name is added only when absent, with its text as one
      // value, or with none when the text is empty, and it is never read-only.
      if(preferences.getPreference(name) != null) continue ;
      Preference preference = new Preference() ;
      preference.setName(name) ;
      if(declared.getProperty(name).length() > 0) preference.getValues().add(declared.getProperty(name)) ;
      preferences.getPreferences().add(preference) ;
    }
    return preferences ;
  }

  public synchronized void savePortletPreferences(PortletPreferences preferences) throws Exception {
    Properties stored = new Properties() ;
    if(preferences.getCreator() != null) stored.setProperty("creator", preferences.getCreator()) ;
    if(preferences.getModifier() != null) stored.setProperty("modifier", preferences.getModifier()) ;
    for(Preference preference : preferences.getPreferences()) {
      stored.setProperty(VALUE + preference.getName(), String.join("\n", preference.getValues())) ;
      if(preference.isReadOnly()) stored.setProperty(READ_ONLY + preference.getName(), "true") ;
    }
    try (OutputStream out = new FileOutputStream(new File(directory_, preferences.getWindowId() + ".xml"))) {
      stored.storeToXML(out, null) ;
    }
  }
}
