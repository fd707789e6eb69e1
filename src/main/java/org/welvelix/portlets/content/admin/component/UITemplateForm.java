/*
 * A form with a name field and a text area. Save walks templatePath_ from the root and creates any
 * missing folders as nt:unstructured nodes, then adds a child named by the name field with the
 * text in exo:templateFile. It saves and logs out the session, clears the form and shows the
 * sibling UIListsManager. Cancel clears the form and goes back without writing; setTemplatePath
 * must be called before a save.
 */
package org.welvelix.portlets.content.admin.component;

import javax.jcr.Node;
import javax.jcr.Session;

import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.component.UIStringInput;
import org.welvelix.faces.core.component.UITextArea;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.faces.core.validator.NameValidator;
import org.welvelix.portlets.content.ContentUtil;

/**
 * Adds a template: a node of the given name, holding the text, under the template path.
 */
public class UITemplateForm extends UISimpleForm {

  public static final String TEMPLATE_PROPERTY = "exo:templateFile" ;

  private String templatePath_ ;

  public UITemplateForm() {
    super("templateForm", "post", null) ;
    add(new UIStringInput("name", "").addValidator(NameValidator.class)) ;
    add(new UITextArea("text", "")) ;
    addActionListener(SaveActionListener.class, "save") ;
    addActionListener(CancelActionListener.class, CANCEL_ACTION) ;
  }

  public void setTemplatePath(String templatePath) { templatePath_ = templatePath ; }

  public static class SaveActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UITemplateForm uiForm = (UITemplateForm) event.getComponent() ;
      Session session = ContentUtil.getCurrentSession() ;
      Node node = session.getRootNode() ;
      // The path must start with "/", which substring(1) drops, so "/a/b" walks a and then b. A
      // null path throws here.
      for(String name : uiForm.templatePath_.substring(1).split("/")) {
        node = node.hasNode(name) ? node.getNode(name) : node.addNode(name, "nt:unstructured") ;
      }
      node.addNode(uiForm.getUIStringInput("name").getValue(), "nt:unstructured")
          .setProperty(TEMPLATE_PROPERTY, uiForm.getUIStringInput("text").getValue()) ;
      // None of this, the new folders included, is stored until save.
      session.save() ;
      session.logout() ;
      uiForm.reset() ;
      uiForm.setRenderedSibling(UIListsManager.class) ;
    }
  }

  public static class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UITemplateForm uiForm = (UITemplateForm) event.getComponent() ;
      // Nothing was written to the repository, so clearing the inputs is enough to go back.
      uiForm.reset() ;
      uiForm.setRenderedSibling(UIListsManager.class) ;
    }
  }
}
