/*
 * Renders the explorer's selected document with its comments, and offers the actions to add a
 * comment, manage languages and view versions. The node and the language are read on every call
 * from the ancestor UIJCRExplorer and its UIContentManager, so no node state is held here. On each
 * node change, onChange shows or hides the parent group depending on whether the template service
 * manages the node's primary type. Each action listener switches to a sibling form instead.
 */
package org.welvelix.portlets.content.jcr.component;

import java.util.List;

import javax.jcr.Node;

import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.portlets.content.versions.component.UIVersionInfo;
import org.welvelix.services.cms.comments.CommentsService;
import org.welvelix.services.cms.templates.TemplateService;

/**
 * The selected document's comments in the language it is shown in, with the ways to comment it
 * and to its languages and versions. It shows for documents only.
 */
public class UIDocumentInfo extends UIExoCommand implements ChangeNodeListener {

  public static final String DEFAULT_LANGUAGE = UIContentManager.DEFAULT_LANGUAGE ;

  /**
   * Each array holds one op parameter whose value matches the action name registered for the
   * corresponding listener in the constructor.
   */
  static Parameter[] ADD_COMMENT_PARAMS = { new Parameter("op", "addComment") } ;
  static Parameter[] LANGUAGES_PARAMS = { new Parameter("op", "languages") } ;
  static Parameter[] VERSIONS_PARAMS = { new Parameter("op", "versions") } ;

  private TemplateService templateService_ ;
  private CommentsService commentsService_ ;

  public UIDocumentInfo(TemplateService templateService, CommentsService commentsService) {
    setRendererType("VelocityRenderer") ;
    templateService_ = templateService ;
    commentsService_ = commentsService ;
    addActionListener(AddCommentActionListener.class, "addComment") ;
    addActionListener(LanguagesActionListener.class, "languages") ;
    addActionListener(VersionsActionListener.class, "versions") ;
  }

  public Parameter[] getAddCommentParams() { return ADD_COMMENT_PARAMS ; }
  public Parameter[] getLanguagesParams() { return LANGUAGES_PARAMS ; }
  public Parameter[] getVersionsParams() { return VERSIONS_PARAMS ; }

  public Node getNode() {
    return ((UIJCRExplorer) getAncestorOfType(UIJCRExplorer.class)).getSelectNode() ;
  }

  /** The language the explorer shows the document in. */
  public String getLanguage() {
    UIJCRExplorer uiExplorer = (UIJCRExplorer) getAncestorOfType(UIJCRExplorer.class) ;
    return ((UIContentManager) uiExplorer.getChildComponentOfType(UIContentManager.class)).getLanguage() ;
  }

  public List<Node> getComments() throws Exception {
    String language = getLanguage() ;
    Node node = getNode() ;
    // When the default language is in use, the node's own exo:language is used if it exists. For
    // example, a node with exo:language "fr" lists its "fr" comments. Without that property, the
    // default language value itself is passed.
    if(DEFAULT_LANGUAGE.equals(language)) language = node.hasProperty("exo:language") ? node.getProperty("exo:language").getString() : language ;
    return commentsService_.getComments(node, language) ;
  }

  public boolean isVersionable() throws Exception { return getNode().isNodeType("mix:versionable") ; }

  public void onChange(UIJCRExplorer uiExplorer, Node node) throws Exception {
    // A node counts as a document only when the template service manages its primary type;
    // otherwise the whole parent group is hidden.
    boolean document = templateService_.isManagedNodeType(node.getPrimaryNodeType().getName()) ;
    getParent().setRendered(document) ;
    setRenderedSibling(UIDocumentInfo.class) ;
  }

  static public class AddCommentActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIDocumentInfo uicomp = (UIDocumentInfo) event.getComponent() ;
      UICommentsForm uiForm = (UICommentsForm) uicomp.getSibling(UICommentsForm.class) ;
      uiForm.setDocument2Comments(uicomp.getNode()) ;
      uiForm.reset() ;
      uiForm.setRendered(true) ;
    }
  }

  static public class LanguagesActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      ((UIDocumentInfo) event.getComponent()).setRenderedSibling(UIMultiLanguageForm.class) ;
    }
  }

  static public class VersionsActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIDocumentInfo uicomp = (UIDocumentInfo) event.getComponent() ;
      // The returned history is discarded. The call matters only because JCR throws for a node
      // that has no version history, which stops the switch to UIVersionInfo.
      uicomp.getNode().getVersionHistory() ;
      uicomp.setRenderedSibling(UIVersionInfo.class) ;
    }
  }
}
