package org.welvelix.faces.core.component.model;

/**
 * A cell that holds the label of a field.
 */
public class LabelCell extends Cell {

  public LabelCell(String label) {
    super(label) ;
  }
}
