package org.welvelix.faces.core.component.model;

/**
 * The heading row of a form.
 */
public class HeaderRow extends Row {

  public String getTag() { return "th" ; }
}
