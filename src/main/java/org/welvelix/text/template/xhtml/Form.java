/*
 * Writes a post form aimed at the component's base URL, with a hidden op field that starts empty,
 * and renders each child inside it.
 */
package org.welvelix.text.template.xhtml;

import java.io.IOException;
import java.io.Writer;

import org.welvelix.faces.core.component.UIExoComponentBase;

/**
 * A form posted to the component, its action in the field <code>op</code>.
 */
public class Form extends Element {

  public Form() {
    super("form", null) ;
  }

  public void render(Writer w, UIExoComponentBase component) throws IOException {
    // The id is the component's simple class name.
    w.write("<form id=\"" + component.getClass().getSimpleName() + "\" method=\"post\" action=\"" + component.getBaseURL() + "\">") ;
    // A SelectBoxBindingInput with an onchange action fills this field through this.form.op and
    // then submits the form.
    w.write("<input type=\"hidden\" name=\"op\" value=\"\"/>") ;
    for(Element child : children_) child.render(w, component) ;
    w.write("</form>") ;
  }
}
