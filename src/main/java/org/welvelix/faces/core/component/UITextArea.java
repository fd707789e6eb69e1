/*
 * Writes a multi-line text field as a textarea whose body is the current value, escaped as text;
 * it keeps the parent's chaining setters and its readonly lock.
 */
package org.welvelix.faces.core.component;

import java.io.IOException;

import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * A text field of several lines.
 */
public class UITextArea extends UIStringInput {

  public UITextArea(String name, String value) {
    super(name, value) ;
  }

  public void encodeBegin(FacesContext context) throws IOException {
    if(!isRendered()) return ;
    ResponseWriter w = context.getResponseWriter() ;
    w.startElement("textarea", this) ;
    w.writeAttribute("name", name_, null) ;
    if(!editable_) w.writeAttribute("readonly", "readonly", null) ;
    w.writeText(getValue(), null) ;
    w.endElement("textarea") ;
  }
}
