package org.welvelix.faces.core.component;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.component.UIComponent;

import org.welvelix.faces.FacesUtil;
import org.welvelix.faces.core.component.model.Row;

/**
 * A form: its fields are its inputs, and its buttons post the actions registered on it.
 * The generic template writes each input with its label and each action as a button.
 */
public class UISimpleForm extends UIExoCommand {

  private String name_ ;
  private String method_ ;
  private String action_ ;
  private List<Row> rows_ = new ArrayList<Row>() ;

  public UISimpleForm(String name, String method, String action) {
    name_ = name ;
    method_ = method ;
    action_ = action ;
    setId(name) ;
    setRendererType("SimpleFormVelocityRenderer") ;
  }

  public String getName() { return name_ ; }

  public String getMethod() { return method_ ; }

  public String getAction() { return action_ == null ? getBaseURL() : action_ ; }

  public boolean isMultipart() { return false ; }

  public UISimpleForm add(UIComponent child) {
    getChildren().add(child) ;
    return this ;
  }

  /** Adds a row: a form with rows is drawn row by row, its buttons among the cells. */
  public UISimpleForm add(Row row) {
    rows_.add(row) ;
    return this ;
  }

  public List<Row> getRows() { return rows_ ; }

  public UIInput getUIInput(String name) {
    return getUIInputs().get(name) ;
  }

  public UIStringInput getUIStringInput(String name) { return (UIStringInput) getUIInput(name) ; }

  public UISelectBox getUISelectBox(String name) { return (UISelectBox) getUIInput(name) ; }

  public UICheckBox getUICheckBox(String name) { return (UICheckBox) getUIInput(name) ; }

  /** The inputs of the form, by name. */
  public Map<String, UIInput> getUIInputs() {
    Map<String, UIInput> inputs = new LinkedHashMap<String, UIInput>() ;
    collectInputs(this, inputs) ;
    return inputs ;
  }

  public void setFieldValue(String name, String value) {
    getUIInput(name).setValue(value) ;
  }

  /** Empties every input. */
  public void clearInputs() {
    for(UIInput input : getUIInputs().values()) input.setValue("") ;
  }

  /** Puts every input back to its first value. */
  public void reset() {
    for(UIInput input : getUIInputs().values()) input.reset() ;
  }

  public List<String> getActions() { return new ArrayList<String>(getActionListeners().keySet()) ; }

  /** The label of an input: <code>&lt;FormClass&gt;.label.&lt;name&gt;</code>, else its name. */
  public String getLabel(String name) {
    ResourceBundle res = FacesUtil.getApplicationResourceBundle() ;
    String key = getClass().getSimpleName() + ".label." + name ;
    return res.containsKey(key) ? res.getString(key) : name ;
  }

  /** The label of an action: <code>&lt;FormClass&gt;.button.&lt;action&gt;</code>, else <code>UISimpleForm.button.&lt;action&gt;</code>, else its name. */
  public String getActionLabel(String action) {
    ResourceBundle res = FacesUtil.getApplicationResourceBundle() ;
    String key = getClass().getSimpleName() + ".button." + action ;
    if(res.containsKey(key)) return res.getString(key) ;
    key = "UISimpleForm.button." + action ;
    return res.containsKey(key) ? res.getString(key) : action ;
  }

  private static void collectInputs(UIComponent parent, Map<String, UIInput> inputs) {
    for(Iterator i = parent.getChildren().iterator(); i.hasNext();) {
      UIComponent child = (UIComponent) i.next() ;
      if(child instanceof UIInput) inputs.put(((UIInput) child).getName(), (UIInput) child) ;
      else collectInputs(child, inputs) ;
    }
  }
}
