package org.welvelix.faces.core.component.model;

/**
 * A toolbar button: its label (a <code>#{key}</code> of the bundle) and the parameters of its link.
 */
public class Button {

  private String label_ ;
  private Parameter[] parameters_ ;

  public Button(String label, Parameter[] parameters) {
    label_ = label ;
    parameters_ = parameters ;
  }

  public String getLabel() { return label_ ; }

  public Parameter[] getParameters() { return parameters_ ; }
}
