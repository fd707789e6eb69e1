package org.welvelix.portlets.content.jcr;

/**
 * Orders the keys (<code>folder|file//subtype//name</code>) of a child list sorted by type:
 * folders before files, then by subtype and name.
 */
public class TypeNodeComparator extends AlphaNodeComparator {

  public TypeNodeComparator(String order) {
    super(order) ;
  }

  protected int compareKeys(String a, String b) {
    boolean folderA = a.startsWith("folder//"), folderB = b.startsWith("folder//") ;
    return folderA != folderB ? (folderA ? -1 : 1) : a.compareTo(b) ;
  }
}
