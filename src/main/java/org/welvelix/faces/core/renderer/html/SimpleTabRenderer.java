/*
 * Writes a tab header before a component's children: for each UINode child, a rendered one appears
 * as the selected label and any other as a link that posts selectTab with the child's id, which
 * UIPortlet's listener turns into the shown tab. The inherited encodeChildren then passes the
 * children to UIExoComponentBase.encode.
 */
package org.welvelix.faces.core.renderer.html;

import java.io.IOException;
import java.util.Iterator;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import org.welvelix.faces.core.component.UIExoComponentBase;
import org.welvelix.faces.core.component.UINode;
import org.welvelix.faces.core.component.UIPortlet;

/**
 * Renders a header of tabs, one per <code>UINode</code> child, and the body of the shown tab.
 */
public class SimpleTabRenderer extends ChildrenRenderer {

  public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
    super.encodeBegin(context, component) ;
    ResponseWriter w = context.getResponseWriter() ;
    String baseURL = ((UIExoComponentBase) component).getBaseURL() ;
    w.write("<div class=\"UITabs\">") ;
    for(Iterator i = component.getChildren().iterator(); i.hasNext();) {
      Object child = i.next() ;
      // Children that are not UINode get no tab.
      if(!(child instanceof UINode)) continue ;
      UINode tab = (UINode) child ;
      if(tab.isRendered()) {
        w.write("<span class=\"selected\">") ;
        w.writeText(tab.getName(), null) ;
        w.write("</span> ") ;
      } else {
        // For example a tab with id t2 gives base&amp;op=selectTab&amp;objectId=t2.
        w.write("<a href='" + baseURL + "&amp;op=" + UIPortlet.SELECT_TAB + "&amp;objectId=" + tab.getId() + "'>") ;
        w.writeText(tab.getName(), null) ;
        w.write("</a> ") ;
      }
    }
    w.write("</div>") ;
  }
}
