/*
 * A checkbox field whose value is always kept as the text "true" or "false", whatever is passed
 * in. It renders as an HTML checkbox that posts "true" and is disabled when not editable.
 */
package org.welvelix.faces.core.component;

import java.io.IOException;

import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * A box whose value is "true" when it is checked and "false" otherwise.
 */
public class UICheckBox extends UIInput {

  public UICheckBox(String name, String value) {
    super(name, value) ;
    // The super constructor stores the raw value; calling setValue here turns it into "true" or
    // "false", so "yes" becomes "false".
    setValue(value) ;
  }

  public UICheckBox(String name, String value, boolean select) {
    this(name, value) ;
    setSelect(select) ;
  }

  public boolean getSelect() { return "true".equals(value_) ; }

  public UICheckBox setSelect(boolean select) {
    value_ = String.valueOf(select) ;
    return this ;
  }

  public UICheckBox setValue(String value) {
    return setSelect("true".equals(value)) ;
  }

  public UICheckBox setEditable(boolean editable) {
    super.setEditable(editable) ;
    return this ;
  }

  protected void decodeValue(String posted) {
    // Browsers send no parameter for an unchecked box, so a missing parameter means unchecked and
    // any posted value means checked.
    setSelect(posted != null) ;
  }

  public void encodeBegin(FacesContext context) throws IOException {
    if(!isRendered()) return ;
    ResponseWriter w = context.getResponseWriter() ;
    w.startElement("input", this) ;
    w.writeAttribute("type", "checkbox", null) ;
    w.writeAttribute("name", name_, null) ;
    w.writeAttribute("value", "true", null) ;
    if(getSelect()) w.writeAttribute("checked", "checked", null) ;
    if(!editable_) w.writeAttribute("disabled", "disabled", null) ;
    w.endElement("input") ;
  }
}
