/*
 * Writes a one-line text input holding the current value; a locked field is readonly rather than
 * disabled, so the browser still posts its value. Setters return the field for chaining, and
 * setText only forwards to setValue.
 */
package org.welvelix.faces.core.component;

import java.io.IOException;

import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * A one-line text field.
 */
public class UIStringInput extends UIInput {

  public UIStringInput(String name, String value) {
    super(name, value) ;
  }

  public UIStringInput setValue(String value) {
    super.setValue(value) ;
    return this ;
  }

  public UIStringInput setText(String text) {
    return setValue(text) ;
  }

  public UIStringInput setEditable(boolean editable) {
    super.setEditable(editable) ;
    return this ;
  }

  /**
   * Returns this field so that validators can be chained right after construction.
   */
  public UIStringInput addValidator(Class validator) {
    super.addValidator(validator) ;
    return this ;
  }

  public void encodeBegin(FacesContext context) throws IOException {
    if(!isRendered()) return ;
    ResponseWriter w = context.getResponseWriter() ;
    w.startElement("input", this) ;
    w.writeAttribute("type", "text", null) ;
    w.writeAttribute("name", name_, null) ;
    w.writeAttribute("value", getValue(), null) ;
    if(!editable_) w.writeAttribute("readonly", "readonly", null) ;
    w.endElement("input") ;
  }
}
