package org.welvelix.text.template.xhtml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.welvelix.text.template.BeanDataBindingValue;
import org.welvelix.text.template.DataHandler;

/**
 * The bean of a form template: its fields' values, and the values posted for the inputs bound
 * to it.
 */
public class FormDynaBeanDataHandler implements DataHandler {

  private String beanName_ ;
  private Map<String, Object> values_ = new HashMap<String, Object>() ;
  private List<String> fields_ = new ArrayList<String>() ;
  private Map<String, String> posted_ = new HashMap<String, String>() ;

  public FormDynaBeanDataHandler(String beanName) {
    beanName_ = beanName ;
  }

  public String getBeanName() { return beanName_ ; }

  public void setValue(String field, Object value) { values_.put(field, value) ; }

  /** Finds the inputs of the template bound to this bean. */
  public void configure(Element template) {
    if(template instanceof SelectBoxBindingInput && beanName_.equals(((SelectBoxBindingInput) template).getBinding().getBeanName())) {
      fields_.add(((SelectBoxBindingInput) template).getBinding().getFullName()) ;
    }
    for(Element child : template.getChildren()) configure(child) ;
  }

  /** Takes the posted values of the bound inputs. */
  public void decode(Map parameters) {
    posted_.clear() ;
    for(String field : fields_) if(parameters.get(field) != null) posted_.put(field, (String) parameters.get(field)) ;
  }

  public String getFieldValueAsString(String fullName) { return posted_.get(fullName) ; }

  /** Keeps the posted values as the bean's. */
  public void updateBean() {
    for(Map.Entry<String, String> e : posted_.entrySet()) values_.put(e.getKey().substring(beanName_.length() + 1), e.getValue()) ;
  }

  public void begin() {
  }

  public boolean nextBean() { return false ; }

  public Object getValue(BeanDataBindingValue value) { return values_.get(value.getPropertyName()) ; }
}
