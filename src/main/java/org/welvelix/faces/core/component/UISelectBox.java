/*
 * Writes a field as an HTML select element whose options come from a list of SelectItem, marking
 * the one equal to the current value as selected. Setters return the box itself, so a form can
 * configure it in one chained expression. When an on-change action is set, the element appends a
 * hidden op input carrying that action and submits its form, so choosing an option posts the form
 * with that action.
 */
package org.welvelix.faces.core.component;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import org.welvelix.faces.FacesUtil;
import org.welvelix.faces.core.component.model.SelectItem;

/**
 * A choice among options; a locked box shows its value and keeps it.
 */
public class UISelectBox extends UIInput {

  private List<SelectItem> options_ ;
  private int size_ = 1 ;
  private String onChangeAction_ ;

  public UISelectBox(String name, String value, List options) {
    super(name, value) ;
    setOptions(options) ;
  }

  public List<SelectItem> getOptions() { return options_ ; }

  public UISelectBox setOptions(List options) {
    // A null list becomes an empty one, so encodeBegin can always iterate options_.
    options_ = options == null ? new ArrayList<SelectItem>() : options ;
    return this ;
  }

  public UISelectBox setSize(int size) {
    size_ = size ;
    return this ;
  }

  /** Posts the form with this action when another option is chosen. */
  public void setUpdateOnChangeAction(String action) { onChangeAction_ = action ; }

  public UISelectBox setValue(String value) {
    super.setValue(value) ;
    return this ;
  }

  public UISelectBox setEditable(boolean editable) {
    super.setEditable(editable) ;
    return this ;
  }

  public void encodeBegin(FacesContext context) throws IOException {
    if(!isRendered()) return ;
    ResponseWriter w = context.getResponseWriter() ;
    w.startElement("select", this) ;
    w.writeAttribute("name", name_, null) ;
    // The default size 1 gives a drop-down; only sizes above 1 are written, making a list that
    // shows that many rows.
    if(size_ > 1) w.writeAttribute("size", String.valueOf(size_), null) ;
    if(!editable_) w.writeAttribute("disabled", "disabled", null) ;
    if(onChangeAction_ != null) {
      w.writeAttribute("onchange", "var op=document.createElement('input');op.type='hidden';op.name='op';op.value='" + onChangeAction_ + "';this.form.appendChild(op);this.form.submit()", null) ;
    }
    for(SelectItem option : options_) {
      w.startElement("option", null) ;
      w.writeAttribute("value", option.getValue(), null) ;
      if(option.getValue() != null && option.getValue().equals(getValue())) w.writeAttribute("selected", "selected", null) ;
      // Unlike UIRadioBox, option labels pass through localize here.
      w.writeText(FacesUtil.localize(option.getLabel()), null) ;
      w.endElement("option") ;
    }
    w.endElement("select") ;
  }
}
