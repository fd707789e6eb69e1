/*
 * Maps a faces view id to a portlet by name, which is the id without its leading slash. It builds
 * that portlet's tree on first use and keeps it in the user's session, so later requests restore
 * the same tree. Rendering wraps the root's children in a full HTML page and, for listed portlets,
 * reports duration and outcome to the activity log service when one is registered. Unlisted names
 * get the delegate's bare view, are not stored, and receive 404 at render time.
 */
package org.welvelix.faces.application;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.faces.FacesException;
import javax.faces.application.ViewHandler;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.RenderKit;
import javax.faces.render.RenderKitFactory;
import javax.faces.FactoryFinder;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.welvelix.container.PortalContainer;
import org.welvelix.faces.core.component.UIExoComponentBase;
import org.welvelix.faces.core.component.UIPortlet;
import org.welvelix.services.portal.log.PortalActivitiesLogService;

/**
 * Serves each faces portlet at <code>/faces/&lt;name&gt;</code>: the portlet list
 * (<code>conf/portlets/*.properties</code>, name = root class) gives the root component of the
 * view, whose tree is kept in the user's session.
 */
public class PortalViewHandler extends ViewHandler {

  /**
   * Session key of a view's tree is this prefix plus the view id; for example, "/mail" is kept
   * under "org.welvelix.view:/mail".
   */
  private static final String VIEW_KEY = "org.welvelix.view:" ;

  private ViewHandler delegate_ ;
  private Properties portlets_ ;

  public PortalViewHandler(ViewHandler delegate) throws Exception {
    delegate_ = delegate ;
    portlets_ = getPortlets() ;
  }

  /** The portal's portlet list: name = root class. */
  public static Properties getPortlets() throws Exception {
    Properties portlets = new Properties() ;
    for(URL url : PortalContainer.getResources("conf/portlets", ".properties")) {
      // Files load in name order into one Properties, so a name listed twice takes the root class
      // from the later file.
      try (InputStream in = url.openStream()) { portlets.load(in) ; }
    }
    return portlets ;
  }

  public Locale calculateLocale(FacesContext context) { return delegate_.calculateLocale(context) ; }

  public String calculateRenderKitId(FacesContext context) { return delegate_.calculateRenderKitId(context) ; }

  public String getActionURL(FacesContext context, String viewId) { return delegate_.getActionURL(context, viewId) ; }

  public String getResourceURL(FacesContext context, String path) { return delegate_.getResourceURL(context, path) ; }

  public UIViewRoot createView(FacesContext context, String viewId) {
    UIViewRoot root = delegate_.createView(context, viewId) ;
    // View id "/mail" looks up the name "mail". A null id or an unlisted name leaves the
    // delegate's empty root, which is not stored in the session.
    String rootClass = viewId == null ? null : portlets_.getProperty(viewId.substring(1)) ;
    if(rootClass == null) return root ;
    context.setViewRoot(root) ; // the root's constructor may read the portlet's preferences
    try {
      // The root class is built like a service, by its widest public constructor with container
      // services as arguments.
      root.getChildren().add(PortalContainer.getInstance().createComponent(Class.forName(rootClass))) ;
    } catch(ClassNotFoundException ex) {
      throw new FacesException(ex) ;
    }
    context.getExternalContext().getSessionMap().put(VIEW_KEY + viewId, root) ;
    return root ;
  }

  public UIViewRoot restoreView(FacesContext context, String viewId) {
    UIViewRoot root = (UIViewRoot) context.getExternalContext().getSessionMap().get(VIEW_KEY + viewId) ;
    return root != null ? root : createView(context, viewId) ;
  }

  /** Renders the portlet and counts the page in the portal activity log (page id = portlet name, owner = user). */
  public void renderView(FacesContext context, UIViewRoot root) throws IOException, FacesException {
    long start = System.currentTimeMillis() ;
    // Stays true unless renderPortlet returns normally, so an exception is reported as an error
    // and still propagates after the finally block.
    boolean error = true ;
    try {
      renderPortlet(context, root) ;
      error = false ;
    } finally {
      String name = root.getViewId() == null ? "" : root.getViewId().substring(1) ;
      PortalActivitiesLogService log = (PortalActivitiesLogService) PortalContainer.getComponent(PortalActivitiesLogService.class) ;
      // Unlisted names, already answered with 404, are not counted, and nothing is counted when no
      // log service is registered.
      if(log != null && portlets_.containsKey(name)) {
        String user = context.getExternalContext().getRemoteUser() ;
        long time = System.currentTimeMillis() - start ;
        log.logPageAccess(name, user, time, error) ;
        // The portal is counted under the context path without its slash; for example, "/portal"
        // gives "portal".
        log.logPortalAccess(context.getExternalContext().getRequestContextPath().substring(1), user, time, error) ;
      }
    }
  }

  private void renderPortlet(FacesContext context, UIViewRoot root) throws IOException, FacesException {
    ExternalContext external = context.getExternalContext() ;
    String name = root.getViewId() == null ? "" : root.getViewId().substring(1) ;
    if(!portlets_.containsKey(name)) {
      ((HttpServletResponse) external.getResponse()).sendError(HttpServletResponse.SC_NOT_FOUND, "No portlet " + name) ;
      return ;
    }
    ServletResponse response = (ServletResponse) external.getResponse() ;
    response.setContentType("text/html;charset=UTF-8") ;
    RenderKitFactory factory = (RenderKitFactory) FactoryFinder.getFactory(FactoryFinder.RENDER_KIT_FACTORY) ;
    RenderKit renderKit = factory.getRenderKit(context, root.getRenderKitId()) ;
    ResponseWriter w = renderKit.createResponseWriter(response.getWriter(), "text/html", "UTF-8") ;
    context.setResponseWriter(w) ;
    w.startDocument() ;
    w.write("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"/><title>" + name + "</title></head><body>\n") ;
    for(Object child : root.getChildren()) {
      // Pending messages of a UIPortlet are written just before its own markup.
      if(child instanceof UIPortlet) ((UIPortlet) child).encodeMessages(w) ;
      UIExoComponentBase.encode(context, (UIComponent) child) ;
    }
    w.write("\n</body></html>\n") ;
    w.endDocument() ;
    w.flush() ;
  }

  /** Forgets the user's tree of the view: the portlet starts anew on its next page. */
  public static void removeView(FacesContext context, String viewId) {
    // The next restoreView of this id finds nothing and so builds the root anew through
    // createView.
    context.getExternalContext().getSessionMap().remove(VIEW_KEY + viewId) ;
  }

  public void writeState(FacesContext context) throws IOException {
    // The tree lives in the session, so this field carries no state; its fixed value only gives a
    // submitted form the parameter faces looks for to tell a postback.
    context.getResponseWriter().write("<input type=\"hidden\" name=\"javax.faces.ViewState\" value=\"1\"/>") ;
  }
}
