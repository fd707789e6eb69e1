package org.welvelix.portlets.content.jcr;

/**
 * Orders the keys of a child list sorted by a property value.
 */
public class PropertiesComparator extends AlphaNodeComparator {

  public PropertiesComparator(String order) {
    super(order) ;
  }
}
