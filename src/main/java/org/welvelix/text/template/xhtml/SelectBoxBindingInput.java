package org.welvelix.text.template.xhtml;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.welvelix.faces.core.component.UIExoComponentBase;
import org.welvelix.text.template.BeanDataBindingValue;

/**
 * A select box bound to a bean: its value is <code>${bean.field}</code>, its options (a list of
 * {@link SelectItem}) another binding; choosing an option may post the form with an action.
 */
public class SelectBoxBindingInput extends Element {

  private String value_ ;
  private String options_ ;
  private String onChange_ ;

  public SelectBoxBindingInput(String value, String options) {
    super("select", null) ;
    value_ = value ;
    options_ = options ;
  }

  public Element setOnChange(String action) {
    onChange_ = action ;
    return this ;
  }

  /** The posted field: <code>bean.field</code>. */
  public BeanDataBindingValue getBinding() { return new BeanDataBindingValue(value_) ; }

  public void render(Writer w, UIExoComponentBase component) throws IOException {
    w.write("<select name=\"" + getBinding().getFullName() + "\"" +
            (onChange_ == null ? "" : " onchange=\"this.form.op.value='" + onChange_ + "';this.form.submit()\"") + ">") ;
    Object selected = value(value_, component) ;
    for(Object o : (List) value(options_, component)) {
      SelectItem item = (SelectItem) o ;
      w.write("<option value=\"" + escape(item.getValue()) + "\"" + (item.getValue().equals(selected) ? " selected=\"selected\"" : "") + ">" + escape(item.getLabel()) + "</option>") ;
    }
    w.write("</select>") ;
  }
}
