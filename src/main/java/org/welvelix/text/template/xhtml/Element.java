package org.welvelix.text.template.xhtml;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.welvelix.faces.FacesUtil;
import org.welvelix.faces.core.component.UIExoComponentBase;
import org.welvelix.text.template.BeanDataBindingValue;

/**
 * An element of an XHTML template, written for the component that it renders: its text is a
 * <code>#{key}</code> of the bundle, a <code>${bean.property}</code> of the component's data
 * handlers, or plain text.
 */
public abstract class Element {

  private String tag_ ;
  protected String text_ ;
  protected String cssClass_ ;
  protected List<Element> children_ = new ArrayList<Element>() ;

  protected Element(String tag, String text) {
    tag_ = tag ;
    text_ = text ;
  }

  public Element add(Element child) {
    children_.add(child) ;
    return this ;
  }

  public Element setCssClass(String cssClass) {
    cssClass_ = cssClass ;
    return this ;
  }

  public Element optimize() { return this ; }

  public List<Element> getChildren() { return children_ ; }

  public void render(Writer w, UIExoComponentBase component) throws IOException {
    w.write("<" + tag_ + (cssClass_ == null ? "" : " class=\"" + cssClass_ + "\"") + ">") ;
    if(text_ != null) w.write(escape(value(text_, component))) ;
    for(Element child : children_) child.render(w, component) ;
    w.write("</" + tag_ + ">") ;
  }

  /** The value of a text of the template, for the component. */
  public static Object value(String text, UIExoComponentBase component) {
    if(text.startsWith("${")) return component.getDataHandler(new BeanDataBindingValue(text).getBeanName()).getValue(new BeanDataBindingValue(text)) ;
    return FacesUtil.localize(text) ;
  }

  public static String escape(Object text) {
    return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;") ;
  }
}
