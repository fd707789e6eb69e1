package org.welvelix.portlets.content.jcr.component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers of the explorer's views.
 */
public class Utils {

  /** The items cut into rows of perRow items. */
  public static Collection getChildrenPerRow(int perRow, Iterator it) {
    List<List> rows = new ArrayList<List>() ;
    while(it.hasNext()) {
      if(rows.isEmpty() || rows.get(rows.size() - 1).size() == perRow) rows.add(new ArrayList()) ;
      rows.get(rows.size() - 1).add(it.next()) ;
    }
    return rows ;
  }
}
