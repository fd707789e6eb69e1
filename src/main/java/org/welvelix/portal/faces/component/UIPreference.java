package org.welvelix.portal.faces.component;

import java.util.ArrayList;
import java.util.Arrays;

import org.welvelix.faces.core.component.UITextArea;
import org.welvelix.portal.config.model.Preference;

/**
 * A field of the preferences form: the preference's values, one a line. A read-only preference
 * keeps its values.
 */
public class UIPreference extends UITextArea {

  private Preference preference_ ;

  public UIPreference(Preference preference) {
    super(preference.getName(), String.join("\n", preference.getValues())) ;
    setEditable(!preference.isReadOnly()) ;
    preference_ = preference ;
  }

  /** The preference with the values of the field. */
  public Preference getPreference() {
    String value = getValue() ;
    preference_.setValues(value.length() == 0 ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(value.split("\r?\n")))) ;
    return preference_ ;
  }
}
