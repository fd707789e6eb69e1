package org.welvelix.faces.core.event;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.component.UIComponent;

import org.welvelix.faces.FacesUtil;
import org.welvelix.faces.core.component.InformationProvider;

/**
 * Answers one action of a component; a new instance answers each request.
 */
public abstract class ExoActionListener {

  private List<CheckRoleInterceptor> interceptors_ = new ArrayList<CheckRoleInterceptor>() ;

  public abstract void execute(ExoActionEvent event) throws Exception ;

  public void addInterceptor(CheckRoleInterceptor interceptor) {
    interceptors_.add(interceptor) ;
  }

  /** Runs the action, unless an interceptor refuses it. */
  public void process(ExoActionEvent event) throws Exception {
    for(CheckRoleInterceptor interceptor : interceptors_) {
      if(!interceptor.intercept(event)) return ;
    }
    execute(event) ;
  }

  public ResourceBundle getApplicationResourceBundle() {
    return FacesUtil.getApplicationResourceBundle() ;
  }

  /** The nearest ancestor of the component, or the component itself, that shows messages. */
  public static InformationProvider findInformationProvider(UIComponent component) {
    for(UIComponent c = component; c != null; c = c.getParent()) {
      if(c instanceof InformationProvider) return (InformationProvider) c ;
    }
    return null ;
  }
}
