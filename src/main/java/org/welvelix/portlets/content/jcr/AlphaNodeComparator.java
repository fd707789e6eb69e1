package org.welvelix.portlets.content.jcr;

import java.util.Comparator;

/**
 * Orders the keys of a child list: "Ascending", or else descending.
 */
public class AlphaNodeComparator implements Comparator<String> {

  private boolean ascending_ ;

  public AlphaNodeComparator(String order) {
    ascending_ = "Ascending".equals(order) ;
  }

  public int compare(String a, String b) {
    int c = compareKeys(a, b) ;
    return ascending_ ? c : -c ;
  }

  protected int compareKeys(String a, String b) { return a.compareTo(b) ; }
}
