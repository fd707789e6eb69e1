/*
 * Splits a ${bean.property} binding into its bean name and property name, which getFullName joins
 * back with a dot.
 */
package org.welvelix.text.template;

/**
 * A binding <code>${bean.property}</code> of a template.
 */
public class BeanDataBindingValue {

  private String beanName_ ;
  private String propertyName_ ;

  public BeanDataBindingValue(String expression) {
    // The first two characters and the last one are dropped, so the expression must start with
    // "${" and end with "}".
    String name = expression.substring(2, expression.length() - 1) ;
    // Only the first dot splits: "${user.address.city}" gives bean "user" and property
    // "address.city".
    beanName_ = name.substring(0, name.indexOf('.')) ;
    propertyName_ = name.substring(name.indexOf('.') + 1) ;
  }

  public String getBeanName() { return beanName_ ; }

  public String getPropertyName() { return propertyName_ ; }

  public String getFullName() { return beanName_ + "." + propertyName_ ; }
}
