/*
 * Runs a JCR-SQL2 query, in the session of the enclosing UIJCRExplorer, for nodes whose local name
 * contains the typed text. The paths of the matching nodes, ordered by local name, replace the
 * previous contents of results_ for the view to read through getResults.
 */
package org.welvelix.portlets.content.jcr.component;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.NodeIterator;
import javax.jcr.Session;
import javax.jcr.query.Query;

import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.component.UIStringInput;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;

/**
 * Searches the explorer's workspace for the nodes whose name holds a text, and lists their paths.
 */
public class UIJCRSearcher extends UISimpleForm {

  /**
   * The same list instance is kept and refilled on each search, so getResults always returns this
   * object.
   */
  private List<String> results_ = new ArrayList<String>() ;

  public UIJCRSearcher() {
    super("searchForm", "post", null) ;
    add(new UIStringInput("text", "")) ;
    addActionListener(SearchActionListener.class, "search") ;
  }

  public List<String> getResults() { return results_ ; }

  static public class SearchActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIJCRSearcher uiSearcher = (UIJCRSearcher) event.getComponent() ;
      Session session = ((UIJCRExplorer) uiSearcher.getAncestorOfType(UIJCRExplorer.class)).getSession() ;
      Query query = session.getWorkspace().getQueryManager().createQuery(
        "SELECT * FROM [nt:base] AS n WHERE LOCALNAME(n) LIKE $name ORDER BY LOCALNAME(n)", Query.JCR_SQL2) ;
      // The text is wrapped in percent signs, so "doc" becomes "%doc%" and matches "mydocs". A %
      // or _ typed by the user also acts as a LIKE wildcard.
      query.bindValue("name", session.getValueFactory().createValue("%" + uiSearcher.getUIStringInput("text").getValue() + "%")) ;
      // The list is emptied only after the query is built and bound, so an error before this point
      // leaves the last results shown.
      uiSearcher.results_.clear() ;
      for(NodeIterator i = query.execute().getNodes(); i.hasNext();) uiSearcher.results_.add(i.nextNode().getPath()) ;
    }
  }
}
