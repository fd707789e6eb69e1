package org.welvelix.faces.core.component;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.context.ResponseWriter;

import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;

/**
 * The root of a faces portlet: it shows the messages of its components once, and switches
 * between its tabs.
 */
public class UIPortlet extends UINode implements InformationProvider {

  public static final String SELECT_TAB = "selectTab" ;

  private List<FacesMessage> messages_ = new ArrayList<FacesMessage>() ;

  public UIPortlet() {
    addActionListener(SelectTabActionListener.class, SELECT_TAB) ;
  }

  public void addMessage(FacesMessage message) { messages_.add(message) ; }

  /** Writes the messages added since the last page, and forgets them. */
  public void encodeMessages(ResponseWriter w) throws IOException {
    for(Iterator<FacesMessage> i = messages_.iterator(); i.hasNext();) {
      FacesMessage message = i.next() ;
      w.startElement("div", null) ;
      w.writeAttribute("class", message.getSeverity() == FacesMessage.SEVERITY_ERROR ? "error" : "message", null) ;
      w.writeText(message.getSummary(), null) ;
      w.endElement("div") ;
    }
    messages_.clear() ;
  }

  public static class SelectTabActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIPortlet uiPortlet = (UIPortlet) event.getComponent() ;
      uiPortlet.setRenderedComponent(event.getParameter("objectId")) ;
    }
  }
}
