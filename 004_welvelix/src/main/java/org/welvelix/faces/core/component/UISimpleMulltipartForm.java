package org.welvelix.faces.core.component;

/**
 * A form that posts files as well as fields.
 */
public class UISimpleMulltipartForm extends UISimpleForm {

  public UISimpleMulltipartForm(String name, String method, String action) {
    super(name, method, action) ;
  }

  public boolean isMultipart() { return true ; }

  public UIUploadInput getUIUploadInput(String name) { return (UIUploadInput) getUIInput(name) ; }
}
