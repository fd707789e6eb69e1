package org.welvelix.faces.core.component.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A cell that holds the buttons of a form.
 */
public class ListComponentCell extends Cell {

  private List<FormButton> buttons_ = new ArrayList<FormButton>() ;

  public ListComponentCell() {
    super(null) ;
  }

  public ListComponentCell add(FormButton button) {
    buttons_.add(button) ;
    return this ;
  }

  public List<FormButton> getButtons() { return buttons_ ; }
}
