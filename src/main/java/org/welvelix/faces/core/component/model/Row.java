package org.welvelix.faces.core.component.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of a form laid out in cells.
 */
public class Row {

  private List<Cell> cells_ = new ArrayList<Cell>() ;

  public Row add(Cell cell) {
    cells_.add(cell) ;
    return this ;
  }

  public List<Cell> getCells() { return cells_ ; }

  /** The tag of the row's cells. */
  public String getTag() { return "td" ; }
}
