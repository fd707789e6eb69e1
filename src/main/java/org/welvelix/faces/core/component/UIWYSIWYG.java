package org.welvelix.faces.core.component;

/**
 * A field for rich text, written as a text area.
 */
public class UIWYSIWYG extends UITextArea {

  public UIWYSIWYG(String name, String value) {
    super(name, value) ;
  }
}
