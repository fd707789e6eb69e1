package org.welvelix.faces.core.renderer.html;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ResourceBundle;

import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.Renderer;

import org.welvelix.faces.FacesUtil;
import org.welvelix.faces.core.component.UIExoComponent;
import org.welvelix.faces.core.component.model.Parameter;

/**
 * The base of the renderers written in Java: the program's bundle, and the writers of the links
 * and buttons that a component answers.
 */
public class HtmlBasicRenderer extends Renderer {

  protected LinkRenderer linkRenderer_ = new LinkRenderer(null) ;
  protected LinkRenderer buttonRenderer_ = new LinkRenderer("button") ;

  protected ResourceBundle getApplicationResourceBundle(ExternalContext context) {
    return FacesUtil.getApplicationResourceBundle() ;
  }

  /** Writes a link to the component's URL with the parameters; the label is written as given (markup). */
  public static class LinkRenderer {

    private String clazz_ ;

    public LinkRenderer(String clazz) {
      clazz_ = clazz ;
    }

    public void render(ResponseWriter w, UIComponent component, String label, Parameter[] params) throws IOException {
      if(clazz_ != null) w.write("<span class='" + clazz_ + "'>") ;
      w.write("<a href='" + ((UIExoComponent) component).getBaseURL()) ;
      for(int i = 0; i < params.length; i++) {
        w.write("&amp;" + params[i].getName() + "=" + URLEncoder.encode(params[i].getValue(), "UTF-8")) ;
      }
      w.write("'>" + label + "</a>") ;
      if(clazz_ != null) w.write("</span>") ;
    }
  }
}
