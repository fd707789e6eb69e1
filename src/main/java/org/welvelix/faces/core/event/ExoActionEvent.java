/*
 * Carries a requested action name and its component to an ExoActionListener. getParameter prefers
 * values added to the event and falls back to the current request's parameters, so code can supply
 * or override a parameter without touching the request.
 */
package org.welvelix.faces.core.event;

import java.util.HashMap;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

/**
 * The action that a request asks of a component: its <code>op</code>, with the request's parameters.
 */
public class ExoActionEvent extends ActionEvent {

  private String action_ ;
  private Map<String, String> parameters_ = new HashMap<String, String>() ;

  public ExoActionEvent(UIComponent component, String action) {
    super(component) ;
    action_ = action ;
  }

  public String getAction() { return action_ ; }

  public void addParameter(String name, String value) {
    parameters_.put(name, value) ;
  }

  public String getParameter(String name) {
    if(parameters_.containsKey(name)) return parameters_.get(name) ;
    FacesContext context = FacesContext.getCurrentInstance() ;
    // Outside a faces request there is no fallback, and any name not added to the event gives
    // null.
    if(context == null) return null ;
    return (String) context.getExternalContext().getRequestParameterMap().get(name) ;
  }
}
