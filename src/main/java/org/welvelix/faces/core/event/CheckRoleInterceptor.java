/*
 * Guards an action listener: intercept returns true only when the current request's user has the
 * role. Otherwise it posts an error message naming the role to the nearest message-showing
 * ancestor of the event's component and returns false, which makes ExoActionListener.process skip
 * the action.
 */
package org.welvelix.faces.core.event;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

import org.welvelix.faces.application.ExoFacesMessage;
import org.welvelix.faces.core.component.InformationProvider;

/**
 * Lets an action run only for a user in the given role.
 */
public class CheckRoleInterceptor {

  private String role_ ;

  public CheckRoleInterceptor(String role) {
    role_ = role ;
  }

  public boolean intercept(ExoActionEvent event) {
    FacesContext context = FacesContext.getCurrentInstance() ;
    // With no current FacesContext the user counts as lacking the role.
    if(context != null && context.getExternalContext().isUserInRole(role_)) return true ;
    InformationProvider iprovider = ExoActionListener.findInformationProvider(event.getComponent()) ;
    if(iprovider != null) {
      Object[] args = { role_ } ;
      iprovider.addMessage(new ExoFacesMessage(FacesMessage.SEVERITY_ERROR, "#{CheckRoleInterceptor.msg.role-required}", args)) ;
    }
    return false ;
  }
}
