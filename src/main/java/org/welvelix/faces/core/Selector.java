package org.welvelix.faces.core;

/**
 * A screen on which the user picks a value for a {@link SelectorHandler}.
 */
public interface Selector {

  public String getInputValue() ;

  public void setRenderedSibling(Class type) ;
}
