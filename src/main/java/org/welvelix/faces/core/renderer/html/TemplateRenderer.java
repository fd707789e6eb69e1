/*
 * Renders a component by casting its getTemplate() result to an XHTML Element and rendering that
 * tree with the component as its data, so the template writes the whole component. encodeChildren
 * is empty and getRendersChildren is true, so the framework leaves any children to the template.
 */
package org.welvelix.faces.core.renderer.html;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.render.Renderer;

import org.welvelix.faces.core.component.UIExoComponentBase;
import org.welvelix.text.template.xhtml.Element;

/**
 * Renders a component through its XHTML template (<code>getTemplate()</code>, an element tree).
 */
public class TemplateRenderer extends Renderer {

  public boolean getRendersChildren() { return true ; }

  public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
    if(!component.isRendered()) return ;
    UIExoComponentBase uicomponent = (UIExoComponentBase) component ;
    ((Element) uicomponent.getTemplate()).render(context.getResponseWriter(), uicomponent) ;
  }

  public void encodeChildren(FacesContext context, UIComponent component) throws IOException {
  }
}
