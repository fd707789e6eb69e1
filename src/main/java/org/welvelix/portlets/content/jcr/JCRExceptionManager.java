package org.welvelix.portlets.content.jcr;

import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;

import org.welvelix.faces.FacesUtil;
import org.welvelix.faces.application.ExoFacesMessage;
import org.welvelix.portal.Information;

/**
 * Shows the failure of a repository operation to the user: the bundle's
 * <code>JCRExceptionManager.msg.&lt;ExceptionName&gt;</code>, else the exception's name, with its message.
 */
public class JCRExceptionManager {

  public static void process(Information info, Exception e) {
    ResourceBundle res = FacesUtil.getApplicationResourceBundle() ;
    String key = "JCRExceptionManager.msg." + e.getClass().getSimpleName() ;
    String text = res.containsKey(key) ? res.getString(key) : e.getClass().getSimpleName() + ": {0}" ;
    Object[] args = { String.valueOf(e.getMessage()) } ;
    info.addMessage(new ExoFacesMessage(FacesMessage.SEVERITY_ERROR, text, args)) ;
  }
}
