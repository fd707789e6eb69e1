/*
 * Base of form fields that hold a string value, the initial value used by reset, and named
 * properties. During decode a field takes the parameter posted under its name, but only when it is
 * editable and its enclosing UISimpleForm is the request's target. That marks it decoded, and only
 * a decoded, rendered field runs its validators in the next phase. Validation is skipped for the
 * cancel action, and the first failing validator reports its message and sends the request
 * straight to rendering.
 */
package org.welvelix.faces.core.component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

import org.welvelix.faces.core.event.ExoActionListener;

/**
 * A field of a form: it takes its posted value when its form is the target of the request, unless
 * it is locked, and its validators check that value before the form's action runs.
 */
public abstract class UIInput extends UIExoComponentBase {

  protected String name_ ;
  protected String value_ ;
  protected String initialValue_ ;
  protected boolean editable_ = true ;
  private List<Class> validators_ = new ArrayList<Class>() ;
  private Map<String, Object> properties_ = new HashMap<String, Object>() ;
  private boolean decoded_ ;

  public UIInput(String name, String value) {
    name_ = name ;
    value_ = value ;
    initialValue_ = value ;
  }

  public String getName() { return name_ ; }

  /**
   * Never null: a null value reads as the empty string, which is also what validators receive.
   */
  public String getValue() { return value_ == null ? "" : value_ ; }

  public UIInput setValue(String value) {
    value_ = value ;
    return this ;
  }

  public boolean isEditable() { return editable_ ; }

  public UIInput setEditable(boolean editable) {
    editable_ = editable ;
    return this ;
  }

  public UIInput addValidator(Class validator) {
    validators_.add(validator) ;
    return this ;
  }

  public Object getProperty(String name) { return properties_.get(name) ; }
  public void setProperty(String name, Object value) { properties_.put(name, value) ; }

  public void reset() { setValue(initialValue_) ; }

  public void decode(FacesContext context) {
    // Cleared first, so a field decoded on an earlier request is not validated again on this one.
    decoded_ = false ;
    UIExoComponentBase form = (UIExoComponentBase) getAncestorOfType(UISimpleForm.class) ;
    if(!editable_ || form == null || !form.isTarget(context)) return ;
    decoded_ = true ;
    decodeValue((String) context.getExternalContext().getRequestParameterMap().get(name_)) ;
  }

  /** Takes the posted value; null when the request does not hold the field. */
  protected void decodeValue(String posted) {
    if(posted != null) setValue(posted) ;
  }

  public void processValidators(FacesContext context) {
    if(!decoded_ || !isRendered()) return ;
    decoded_ = false ;
    // A cancel posts values the user is abandoning, so they are not checked.
    if(CANCEL_ACTION.equals(context.getExternalContext().getRequestParameterMap().get("op"))) return ;
    for(Class type : validators_) {
      try {
        ((Validator) type.getDeclaredConstructor().newInstance()).validate(context, this, getValue()) ;
      } catch(ValidatorException ex) {
        InformationProvider iprovider = ExoActionListener.findInformationProvider(this) ;
        if(iprovider != null) iprovider.addMessage(ex.getFacesMessage()) ;
        // Skips the remaining validators and jumps to rendering, so the form's action does not
        // run.
        context.renderResponse() ;
        return ;
      } catch(Exception ex) {
        throw new RuntimeException(ex) ;
      }
    }
  }
}
