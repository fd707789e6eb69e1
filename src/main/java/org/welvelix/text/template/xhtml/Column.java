package org.welvelix.text.template.xhtml;

import java.io.IOException;
import java.io.Writer;

import org.welvelix.faces.core.component.UIExoComponentBase;

/**
 * A column of {@link Rows}: its header, and the value that it shows for each bean.
 */
public class Column extends Element {

  private String header_ ;

  public Column(String header, String value) {
    super("td", value) ;
    header_ = header ;
  }

  public void renderHeader(Writer w, UIExoComponentBase component) throws IOException {
    w.write("<th" + (cssClass_ == null ? "" : " class=\"" + cssClass_ + "\"") + ">" + escape(value(header_, component)) + "</th>") ;
  }
}
