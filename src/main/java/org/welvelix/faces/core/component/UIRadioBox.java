/*
 * Writes a single-choice field as a run of radio buttons, one labelled input per option from the
 * list kept by UISelectBox. All buttons share the field's name, so the browser posts only the
 * checked one's value; the option whose value equals the current value is checked, and a locked
 * field disables every button.
 */
package org.welvelix.faces.core.component;

import java.io.IOException;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import org.welvelix.faces.core.component.model.SelectItem;

/**
 * A choice among options, one radio button per option.
 */
public class UIRadioBox extends UISelectBox {

  public UIRadioBox(String name, String value, List options) {
    super(name, value, options) ;
  }

  public void encodeBegin(FacesContext context) throws IOException {
    if(!isRendered()) return ;
    ResponseWriter w = context.getResponseWriter() ;
    for(SelectItem option : getOptions()) {
      w.startElement("label", null) ;
      w.startElement("input", this) ;
      w.writeAttribute("type", "radio", null) ;
      w.writeAttribute("name", name_, null) ;
      w.writeAttribute("value", option.getValue(), null) ;
      // A null option value never matches, so no button is checked for it.
      if(option.getValue() != null && option.getValue().equals(getValue())) w.writeAttribute("checked", "checked", null) ;
      if(!editable_) w.writeAttribute("disabled", "disabled", null) ;
      w.endElement("input") ;
      w.writeText(option.getLabel(), null) ;
      w.endElement("label") ;
    }
  }
}
