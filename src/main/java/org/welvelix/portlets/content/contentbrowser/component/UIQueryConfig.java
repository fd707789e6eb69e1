/*
 * Builds the settings form for the query use case: a query language chosen from a select box, the
 * statement in a text area, the page size, box templates and two box fields, then updates the
 * select boxes.
 */
package org.welvelix.portlets.content.contentbrowser.component;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.query.Query;

import org.welvelix.faces.core.component.UISelectBox;
import org.welvelix.faces.core.component.UITextArea;
import org.welvelix.faces.core.component.model.SelectItem;

/**
 * The settings of the query use case: the content a query of a workspace finds.
 */
public class UIQueryConfig extends UIConfigForm {

  public UIQueryConfig() throws Exception {
    super("QueryConfig", CBUtils.USE_JCR_QUERY) ;
    // The only choices are the JCR constants Query.SQL and Query.XPATH, each used as both value
    // and label.
    List<SelectItem> languages = new ArrayList<SelectItem>() ;
    languages.add(new SelectItem(Query.SQL, Query.SQL)) ;
    languages.add(new SelectItem(Query.XPATH, Query.XPATH)) ;
    add(new UISelectBox(CBUtils.QUERY_LANGUAGE, preference(CBUtils.QUERY_LANGUAGE), languages)) ;
    add(new UITextArea(CBUtils.QUERY_STATEMENT, preference(CBUtils.QUERY_STATEMENT))) ;
    add(text(CBUtils.NB_PER_PAGE)).add(boxTemplates()).add(box(CBUtils.VIEW_TOOLBAR)).add(box(CBUtils.DETAIL_MAXIMIZED)) ;
    updateSelectBoxes() ;
  }
}
