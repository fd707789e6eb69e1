package org.welvelix.text.template.xhtml;

import java.io.IOException;
import java.io.Writer;

import org.welvelix.faces.core.component.UIExoComponentBase;

/**
 * A link that asks the component for an action, with the parameters added to it.
 */
public class Button extends Element {

  private StringBuilder parameters_ = new StringBuilder() ;

  public Button(String label) {
    super("a", label) ;
  }

  public Button addParameter(String name, String value) {
    parameters_.append("&amp;").append(name).append('=').append(value) ;
    return this ;
  }

  public void render(Writer w, UIExoComponentBase component) throws IOException {
    w.write("<a href='" + component.getBaseURL() + parameters_ + "'>" + escape(value(text_, component)) + "</a>") ;
  }
}
