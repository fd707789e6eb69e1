package org.welvelix.faces.core.component.model;

import javax.faces.component.UIComponent;

/**
 * A cell that holds an input of the form; the input joins the form's children.
 */
public class ComponentCell extends Cell {

  private UIComponent component_ ;

  public ComponentCell(UIComponent form, UIComponent component) {
    super(null) ;
    component_ = component ;
    form.getChildren().add(component) ;
  }

  public UIComponent getComponent() { return component_ ; }
}
