package org.welvelix.faces.core.component.model;

import org.welvelix.faces.FacesUtil;

/**
 * A button that posts its form with <code>op</code> = its action.
 */
public class FormButton {

  private String label_ ;
  private String action_ ;

  public FormButton(String label, String action) {
    label_ = label ;
    action_ = action ;
  }

  public String getLabel() { return FacesUtil.localize(label_) ; }

  public String getAction() { return action_ ; }
}
