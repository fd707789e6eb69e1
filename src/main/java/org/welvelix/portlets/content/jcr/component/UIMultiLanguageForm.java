/*
 * Lists the languages of the explorer's selected node and switches between sibling views. Add
 * opens UIAddLanguageForm after clearing its dialog fields, and cancel returns to UIDocumentInfo.
 * The op parameters are shared static arrays handed to the renderer for building the two action
 * links.
 */
package org.welvelix.portlets.content.jcr.component;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.NodeIterator;

import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.UIInput;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;

/**
 * The languages of the selected document (its own first), and the way to add one.
 */
public class UIMultiLanguageForm extends UIExoCommand {

  static Parameter[] ADD_LANGUAGE_PARAMS = { new Parameter("op", UIAddLanguageForm.ADD_LANGUAGE_ACTION) } ;
  static Parameter[] CANCEL_PARAMS = { new Parameter("op", CANCEL_ACTION) } ;

  public UIMultiLanguageForm() {
    setRendererType("VelocityRenderer") ;
    addActionListener(AddLanguageActionListener.class, UIAddLanguageForm.ADD_LANGUAGE_ACTION) ;
    addActionListener(CancelActionListener.class, CANCEL_ACTION) ;
  }

  public Parameter[] getAddLanguageParams() { return ADD_LANGUAGE_PARAMS ; }
  public Parameter[] getCancelParams() { return CANCEL_PARAMS ; }

  /**
   * Read fresh from the selected node on each call. If the node has no language property, the
   * first entry is the first child of the languages node.
   */
  public List<String> getLanguages() throws Exception {
    List<String> languages = new ArrayList<String>() ;
    Node node = ((UIJCRExplorer) getAncestorOfType(UIJCRExplorer.class)).getSelectNode() ;
    if(node.hasProperty(UIAddLanguageForm.EXO_LANGUAGE)) languages.add(node.getProperty(UIAddLanguageForm.EXO_LANGUAGE).getString()) ;
    // A node without the languages child yields just its own language, or an empty list.
    if(!node.hasNode(UIAddLanguageForm.LANGUAGES)) return languages ;
    // Each child's node name is taken as a language code, in the repository's child order.
    for(NodeIterator i = node.getNode(UIAddLanguageForm.LANGUAGES).getNodes(); i.hasNext();) languages.add(i.nextNode().getName()) ;
    return languages ;
  }

  /** Opens the form of a new language, without the fields of the dialog it showed last. */
  static public class AddLanguageActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIMultiLanguageForm uicomp = (UIMultiLanguageForm) event.getComponent() ;
      UIAddLanguageForm uiForm = (UIAddLanguageForm) uicomp.getSibling(UIAddLanguageForm.class) ;
      // Inputs carrying a jcrInfo property are removed before update is called.
      uiForm.getChildren().removeIf(child -> child instanceof UIInput && ((UIInput) child).getProperty("jcrInfo") != null) ;
      uiForm.update() ;
      // Switching the rendered sibling comes last, after the form is rebuilt.
      uicomp.setRenderedSibling(UIAddLanguageForm.class) ;
    }
  }

  static public class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      ((UIMultiLanguageForm) event.getComponent()).setRenderedSibling(UIDocumentInfo.class) ;
    }
  }
}
