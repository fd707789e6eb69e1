/*
 * Renders a table's rows from the data handler named by the bean name: an optional header row
 * built from each Column's header, then one tr for each bean that the handler yields, in which
 * every child writes its cell.
 */
package org.welvelix.text.template.xhtml;

import java.io.IOException;
import java.io.Writer;

import org.welvelix.faces.core.component.UIExoComponentBase;
import org.welvelix.text.template.DataHandler;

/**
 * One row per bean of a data handler, one cell per {@link Column}, under a header row if asked.
 */
public class Rows extends Element {

  private String beanName_ ;
  private boolean showHeader_ ;

  public Rows(String beanName) {
    super("tr", null) ;
    beanName_ = beanName ;
  }

  public Rows setShowHeader(boolean showHeader) {
    showHeader_ = showHeader ;
    return this ;
  }

  public void render(Writer w, UIExoComponentBase component) throws IOException {
    if(showHeader_) {
      w.write("<tr>") ;
      // Every child must be a Column here, or the cast fails when the header is shown.
      for(Element column : children_) ((Column) column).renderHeader(w, component) ;
      w.write("</tr>") ;
    }
    DataHandler handler = component.getDataHandler(beanName_) ;
    // begin comes before the first nextBean so the handler can set up its walk; with no beans,
    // only the header row (if asked for) is written.
    handler.begin() ;
    while(handler.nextBean()) {
      w.write("<tr>") ;
      // The columns read the current bean through the component's data handlers, so each pass
      // writes that bean's values.
      for(Element column : children_) column.render(w, component) ;
      w.write("</tr>") ;
    }
  }
}
