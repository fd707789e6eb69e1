/*
 * A name and value pair that toolbar and link renderers append to a URL; the value can be changed
 * after construction, the name cannot.
 */
package org.welvelix.faces.core.component.model;

/**
 * A request parameter of a link.
 */
public class Parameter {

  private String name_ ;
  private String value_ ;

  public Parameter(String name, String value) {
    name_ = name ;
    value_ = value ;
  }

  public String getName() { return name_ ; }

  public String getValue() { return value_ ; }
  public void setValue(String value) { value_ = value ; }
}
