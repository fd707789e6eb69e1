package org.welvelix.faces.core.component;

import org.welvelix.faces.cms.CMSUtils;

/**
 * A form that posts files as well as fields.
 */
public class UISimpleMulltipartForm extends UISimpleForm {

  public UISimpleMulltipartForm(String name, String method, String action) {
    super(name, method, action) ;
  }

  public boolean isMultipart() { return true ; }

  /** A field of a document dialog, bound to a path of the document: the dialog templates call it. */
  public void addJcrInput(String name, String jcrPath, String type) throws Exception {
    CMSUtils.addJcrInput(this, name, jcrPath, type) ;
  }

  public UIUploadInput getUIUploadInput(String name) { return (UIUploadInput) getUIInput(name) ; }
}
