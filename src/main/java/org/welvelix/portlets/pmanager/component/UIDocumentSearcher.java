/*
 * Lists the documents of the project given to setData and lets the user open one or go back. Each
 * link sends an "op" parameter, and the constructor registers one listener per op value. Viewing
 * hands the chosen node to the sibling UIDocument with this class as its way back, then shows that
 * sibling. Going back shows whichever sibling class setData recorded.
 */
package org.welvelix.portlets.pmanager.component;

import javax.jcr.Node;
import javax.jcr.NodeIterator;

import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.services.pmanager.Project;

/**
 * The documents of a project, each one with a link to view it.
 */
public class UIDocumentSearcher extends UIExoCommand {

  /**
   * Op value that selects ViewDocumentActionListener; the same string is used in the registration
   * and in the link parameters, so the two stay matched.
   */
  static String VIEW_DOCUMENT = "viewDocument" ;
  static Parameter[] BACK_PARAMS = { new Parameter("op", CANCEL_ACTION) } ;
  static Parameter[] VIEW_DOCUMENT_PARAMS = { new Parameter("op", VIEW_DOCUMENT) } ;

  /**
   * Set by setData, which must run before rendering, because getDocuments and the view listener
   * dereference it.
   */
  Project project_ ;
  Class backComponent_ ;

  public UIDocumentSearcher() {
    setId("UIDocumentSearcher") ;
    setRendererType("VelocityRenderer") ;
    addActionListener(BackActionListener.class, CANCEL_ACTION) ;
    addActionListener(ViewDocumentActionListener.class, VIEW_DOCUMENT) ;
  }

  public Parameter[] getBackParams() { return BACK_PARAMS ; }
  public Parameter[] getViewDocumentParams() { return VIEW_DOCUMENT_PARAMS ; }

  public void setData(Project project, Class backComponent) throws Exception {
    project_ = project ;
    backComponent_ = backComponent ;
  }

  public Project getProject() { return project_ ; }

  /**
   * Each child node of the project's documents node is one listed document.
   */
  public NodeIterator getDocuments() throws Exception { return project_.getDocuments().getNodes() ; }

  public String getMimeType(Node document) throws Exception { return document.getProperty("exo:mimeType").getString() ; }

  static public class BackActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIDocumentSearcher uicomp = (UIDocumentSearcher) event.getComponent() ;
      uicomp.setRenderedSibling(uicomp.backComponent_) ;
    }
  }

  static public class ViewDocumentActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIDocumentSearcher uicomp = (UIDocumentSearcher) event.getComponent() ;
      // The "objectId" parameter names a child of the project's documents node.
      Node document = uicomp.project_.getDocuments().getNode(event.getParameter("objectId")) ;
      ((UIDocument) uicomp.getSibling(UIDocument.class)).setData(document, UIDocumentSearcher.class) ;
      uicomp.setRenderedSibling(UIDocument.class) ;
    }
  }
}
