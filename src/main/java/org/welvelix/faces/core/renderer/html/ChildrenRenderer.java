/*
 * Wraps a component in a div and renders its children inside it, in order, through
 * UIExoComponentBase.encode. The div's class is the component's clazz when it is a
 * UIExoComponentBase with one, else the simple name of its class. Because getRendersChildren is
 * true, the framework leaves the children to this renderer.
 */
package org.welvelix.faces.core.renderer.html;

import java.io.IOException;
import java.util.Iterator;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.render.Renderer;

import org.welvelix.faces.core.component.UIExoComponentBase;

/**
 * Renders the shown children of a component, one after the other.
 */
public class ChildrenRenderer extends Renderer {

  public boolean getRendersChildren() { return true ; }

  public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
    String clazz = component instanceof UIExoComponentBase ? ((UIExoComponentBase) component).getClazz() : null ;
    context.getResponseWriter().write("<div class=\"" + (clazz == null ? component.getClass().getSimpleName() : clazz) + "\">") ;
  }

  public void encodeChildren(FacesContext context, UIComponent component) throws IOException {
    // Only the children are skipped for a hidden component; encodeBegin and encodeEnd do not check
    // isRendered.
    if(!component.isRendered()) return ;
    for(Iterator i = component.getChildren().iterator(); i.hasNext();) {
      UIExoComponentBase.encode(context, (UIComponent) i.next()) ;
    }
  }

  public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
    context.getResponseWriter().write("</div>") ;
  }
}
