package org.welvelix.faces.core.component;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.faces.FacesException;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;
import javax.faces.event.PhaseId;

import org.welvelix.container.PortalContainer;
import org.welvelix.faces.application.ExoFacesMessage;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.text.template.DataHandler;

/**
 * The base of the portal's faces components: the tree helpers that the portlets call, and the
 * dispatch of a request's <code>op</code> to the action listener registered for it.
 */
public class UIExoComponentBase extends UIComponentBase implements UIExoComponent {

  public static final String COMPONENT_FAMILY = "org.welvelix.faces.ExoComponent" ;
  public static final String CANCEL_ACTION = "cancel" ;
  /** The request parameter that names the component a link or a form was rendered by. */
  public static final String TARGET = "uicomponent" ;

  private Map<String, Class> actionListeners_ = new LinkedHashMap<String, Class>() ;
  private String clazz_ ;

  public String getFamily() { return COMPONENT_FAMILY ; }

  public void setClazz(String clazz) { clazz_ = clazz ; }
  public String getClazz() { return clazz_ ; }

  public void addActionListener(Class listener, String actionName) {
    actionListeners_.put(actionName, listener) ;
  }

  public Map<String, Class> getActionListeners() { return actionListeners_ ; }

  /** Creates a component of the class, its constructor's arguments taken from the container. */
  public UIComponent addChild(Class type) {
    UIComponent child = (UIComponent) PortalContainer.getInstance().createComponent(type) ;
    getChildren().add(child) ;
    return child ;
  }

  public UIComponent getChildComponentOfType(Class type) {
    return getChildOfType(this, type) ;
  }

  public UIComponent getSibling(Class type) {
    return getChildOfType(getParent(), type) ;
  }

  public UIComponent getAncestorOfType(Class type) {
    for(UIComponent parent = getParent(); parent != null; parent = parent.getParent()) {
      if(type.isInstance(parent)) return parent ;
    }
    return null ;
  }

  /** Shows the sibling of this class and hides the other siblings, toolbars aside. */
  public void setRenderedSibling(Class type) {
    showOnly(getParent(), type, null) ;
  }

  /** Shows the child of this class and hides the other children, toolbars aside. */
  public void setRenderedComponent(Class type) {
    showOnly(this, type, null) ;
  }

  public void setRenderedComponent(String id) {
    showOnly(this, null, id) ;
  }

  public UIExoComponent findComponentById(String id) {
    for(Iterator i = getChildren().iterator(); i.hasNext();) {
      UIComponent child = (UIComponent) i.next() ;
      if(id.equals(child.getId()) && child instanceof UIExoComponent) return (UIExoComponent) child ;
      if(child instanceof UIExoComponent) {
        UIExoComponent found = ((UIExoComponent) child).findComponentById(id) ;
        if(found != null) return found ;
      }
    }
    return null ;
  }

  /** Interceptors live with the listener of one request: none is left to remove. */
  public void removeTransientActionListenerInterceptors() {
  }

  /** The template of a template-rendered component. */
  public Object getTemplate() { return null ; }

  /** The data handler of a bean of the component's template. */
  public DataHandler getDataHandler(String beanName) { return null ; }

  public String getRemoteUser() {
    FacesContext context = FacesContext.getCurrentInstance() ;
    return context == null ? null : context.getExternalContext().getRemoteUser() ;
  }

  public boolean hasRole(String role) {
    FacesContext context = FacesContext.getCurrentInstance() ;
    return context != null && context.getExternalContext().isUserInRole(role) ;
  }

  public String getBaseURL() {
    FacesContext context = FacesContext.getCurrentInstance() ;
    String viewId = context.getViewRoot().getViewId() ;
    return context.getApplication().getViewHandler().getActionURL(context, viewId) +
           "?javax.faces.ViewState=1&amp;" + TARGET + "=" + getComponentPath(this) ;
  }

  /** Whether the request was sent by a link or a form of this component. */
  public boolean isTarget(FacesContext context) {
    Object target = context.getExternalContext().getRequestParameterMap().get(TARGET) ;
    return getComponentPath(this).equals(target) ;
  }

  public void decode(FacesContext context) {
    if(!isTarget(context)) return ;
    String op = (String) context.getExternalContext().getRequestParameterMap().get("op") ;
    if(op == null || !actionListeners_.containsKey(op)) return ;
    ExoActionEvent event = new ExoActionEvent(this, op) ;
    event.setPhaseId(PhaseId.INVOKE_APPLICATION) ;
    queueEvent(event) ;
  }

  public void broadcast(FacesEvent event) throws AbortProcessingException {
    if(!(event instanceof ExoActionEvent)) {
      super.broadcast(event) ;
      return ;
    }
    ExoActionEvent actionEvent = (ExoActionEvent) event ;
    try {
      ExoActionListener listener =
        (ExoActionListener) actionListeners_.get(actionEvent.getAction()).getDeclaredConstructor().newInstance() ;
      listener.process(actionEvent) ;
    } catch(Exception ex) {
      ex.printStackTrace() ;
      InformationProvider iprovider = ExoActionListener.findInformationProvider(this) ;
      if(iprovider == null) throw new FacesException(ex) ;
      iprovider.addMessage(new ExoFacesMessage(FacesMessage.SEVERITY_ERROR, String.valueOf(ex))) ;
    }
  }

  /** The position of the component in its view, child index by child index. */
  public static String getComponentPath(UIComponent component) {
    StringBuilder path = new StringBuilder() ;
    for(UIComponent c = component; c.getParent() != null; c = c.getParent()) {
      path.insert(0, "-" + c.getParent().getChildren().indexOf(c)) ;
    }
    return path.length() == 0 ? "" : path.substring(1) ;
  }

  /** Encodes a component and, where it does not render them itself, its children. */
  public static void encode(FacesContext context, UIComponent component) throws IOException {
    if(!component.isRendered()) return ;
    component.encodeBegin(context) ;
    if(component.getRendersChildren()) {
      component.encodeChildren(context) ;
    } else {
      for(Iterator i = component.getChildren().iterator(); i.hasNext();) encode(context, (UIComponent) i.next()) ;
    }
    component.encodeEnd(context) ;
  }

  static UIComponent getChildOfType(UIComponent parent, Class type) {
    if(parent == null) return null ;
    for(Iterator i = parent.getChildren().iterator(); i.hasNext();) {
      Object child = i.next() ;
      if(type.isInstance(child)) return (UIComponent) child ;
    }
    return null ;
  }

  private static void showOnly(UIComponent parent, Class type, String id) {
    List children = parent.getChildren() ;
    for(Iterator i = children.iterator(); i.hasNext();) {
      UIComponent child = (UIComponent) i.next() ;
      if(child instanceof UIToolbar) continue ;
      child.setRendered(type != null ? type.isInstance(child) : id.equals(child.getId())) ;
    }
  }
}
