/*
 * Adapts a PortletPreferences model to the javax.portlet.PortletPreferences interface. Reads and
 * writes act on the model's live preference list, and nothing reaches the disk until store hands
 * the whole model to the persister. Read-only preferences block setValues and reset, and store
 * stamps the creator and modifier with the user given at construction.
 */
package org.welvelix.portal.config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.portlet.ReadOnlyException;
import javax.portlet.ValidatorException;

import org.welvelix.portal.config.model.PortletPreferences;
import org.welvelix.portal.config.model.Preference;

/**
 * The preferences of the portlet being served, as the portlet API shows them; <code>store()</code>
 * keeps them through the persister.
 */
public class ExoPortletPreferences implements javax.portlet.PortletPreferences {

  private ExoPortletPreferencesPersister persister_ ;
  private PortletPreferences data_ ;
  private String user_ ;

  public ExoPortletPreferences(ExoPortletPreferencesPersister persister, PortletPreferences data, String user) {
    persister_ = persister ;
    data_ = data ;
    user_ = user ;
  }

  public boolean isReadOnly(String key) {
    Preference preference = data_.getPreference(key) ;
    return preference != null && preference.isReadOnly() ;
  }

  public String getValue(String key, String def) {
    Preference preference = data_.getPreference(key) ;
    // A missing preference, or one with no values, yields def; otherwise only the first value is
    // returned.
    if(preference == null || preference.getValues().isEmpty()) return def ;
    return preference.getValues().get(0) ;
  }

  public String[] getValues(String key, String[] def) {
    Preference preference = data_.getPreference(key) ;
    // Unlike getValue, def comes back only when the preference is missing; an existing one with no
    // values gives an empty array.
    if(preference == null) return def ;
    return preference.getValues().toArray(new String[0]) ;
  }

  public void setValue(String key, String value) throws ReadOnlyException {
    setValues(key, new String[] { value }) ;
  }

  public void setValues(String key, String[] values) throws ReadOnlyException {
    // An unknown key is not read-only, so setting it creates the preference at the end of the
    // list.
    if(isReadOnly(key)) throw new ReadOnlyException(key) ;
    Preference preference = data_.getPreference(key) ;
    if(preference == null) {
      preference = new Preference() ;
      preference.setName(key) ;
      data_.getPreferences().add(preference) ;
    }
    preference.setValues(new ArrayList<String>(Arrays.asList(values))) ;
  }

  public Enumeration<String> getNames() {
    return Collections.enumeration(getMap().keySet()) ;
  }

  public Map<String, String[]> getMap() {
    // Built anew on each call in list order, with copied arrays, so changes to the map do not
    // reach the preferences.
    Map<String, String[]> map = new LinkedHashMap<String, String[]>() ;
    for(Preference preference : data_.getPreferences()) {
      map.put(preference.getName(), preference.getValues().toArray(new String[0])) ;
    }
    return map ;
  }

  public void reset(String key) throws ReadOnlyException {
    if(isReadOnly(key)) throw new ReadOnlyException(key) ;
    data_.getPreferences().remove(data_.getPreference(key)) ;
  }

  public void store() throws IOException, ValidatorException {
    // The creator is set only on the first store, while the modifier is overwritten each time. Any
    // persister failure is rethrown as an IOException.
    if(data_.getCreator() == null) data_.setCreator(user_) ;
    data_.setModifier(user_) ;
    try {
      persister_.savePortletPreferences(data_) ;
    } catch(Exception ex) {
      throw new IOException(ex) ;
    }
  }
}
