package org.welvelix.faces.core.component.model;

/**
 * An option of a select box: the label shown and the value posted.
 */
public class SelectItem {

  private String label_ ;
  private String value_ ;

  public SelectItem(String label, String value) {
    label_ = label ;
    value_ = value ;
  }

  public String getLabel() { return label_ ; }

  public String getValue() { return value_ ; }
}
