/*
 * Gives the current request's session id and user, stored once per HTTP session in the faces
 * session map under the class name. When no faces request is active, it returns a fresh "system"
 * container with no user.
 */
package org.welvelix.container;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

/**
 * The signed-in user's session of the request being served; outside a request, the system's.
 */
public class SessionContainer {

  private static final String KEY = SessionContainer.class.getName() ;

  private String sessionId_ ;
  private String remoteUser_ ;

  private SessionContainer(String sessionId, String remoteUser) {
    sessionId_ = sessionId ;
    remoteUser_ = remoteUser ;
  }

  public static SessionContainer getInstance() {
    FacesContext context = FacesContext.getCurrentInstance() ;
    if(context == null) return new SessionContainer("system", null) ;
    ExternalContext external = context.getExternalContext() ;
    SessionContainer container = (SessionContainer) external.getSessionMap().get(KEY) ;
    if(container == null) {
      // getSession(true) starts a session if there is none; the user read here is kept for the
      // life of that session.
      container = new SessionContainer(((HttpSession) external.getSession(true)).getId(), external.getRemoteUser()) ;
      external.getSessionMap().put(KEY, container) ;
    }
    return container ;
  }

  public String getSessionId() { return sessionId_ ; }

  public String getRemoteUser() { return remoteUser_ ; }
}
