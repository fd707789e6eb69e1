/*
 * Creates a document under a node from a name, a mime type and typed text. setData sets the parent
 * node and the view to return to. Save refuses a name already used under the node, writes the text
 * as UTF-8 bytes through DocumentUtil, saves the node and goes back.
 */
package org.welvelix.portlets.pmanager.component;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.jcr.Node;

import org.welvelix.faces.application.ExoFacesMessage;
import org.welvelix.faces.core.component.UISelectBox;
import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.component.UIStringInput;
import org.welvelix.faces.core.component.UITextArea;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.faces.core.validator.EmptyFieldValidator;
import org.welvelix.services.pmanager.DocumentUtil;

/**
 * Writes a new document of a project: its name, mime type and text.
 */
public class UIDocumentForm extends UISimpleForm {

  /**
   * The select box offers these types; text is still stored as UTF-8 whichever one is chosen.
   */
  public static List MIME_OPTIONS = UIIssueForm.options("text/plain", "text/html", "text/xml", "application/pdf", "application/octet-stream") ;

  Node node_ ;
  Class backComponent_ ;

  public UIDocumentForm() {
    super("UIDocumentForm", "post", null) ;
    add(new UIStringInput("name", "").addValidator(EmptyFieldValidator.class)) ;
    add(new UISelectBox("mimeType", "text/plain", MIME_OPTIONS)) ;
    add(new UITextArea("content", "")) ;
    addActionListener(SaveActionListener.class, "save") ;
    addActionListener(CancelActionListener.class, CANCEL_ACTION) ;
  }

  public void setData(Node node, Class backComponent) throws Exception {
    node_ = node ;
    backComponent_ = backComponent ;
    // Clears fields from the previous document.
    reset() ;
  }

  static public class SaveActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIDocumentForm uiForm = (UIDocumentForm) event.getComponent() ;
      String name = uiForm.getUIStringInput("name").getValue() ;
      // A taken name adds a message and returns without switching views, so the user can change
      // the name and save again.
      if(uiForm.node_.hasNode(name)) {
        findInformationProvider(uiForm).addMessage(new ExoFacesMessage("#{UIUploadForm.msg.file-name-exist}")) ;
        return ;
      }
      // The text is encoded as UTF-8, so "é" becomes two bytes; UIDocument decodes it the same
      // way.
      byte[] content = uiForm.getUIStringInput("content").getValue().getBytes(StandardCharsets.UTF_8) ;
      DocumentUtil.createDocument(uiForm.node_, uiForm.getRemoteUser(), name, uiForm.getUISelectBox("mimeType").getValue(), new ByteArrayInputStream(content)) ;
      // Saves the pending changes under node_, which include the new document.
      uiForm.node_.save() ;
      uiForm.setRenderedSibling(uiForm.backComponent_) ;
    }
  }

  static public class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIDocumentForm uiForm = (UIDocumentForm) event.getComponent() ;
      // Nothing is written; the view set in setData is shown.
      uiForm.setRenderedSibling(uiForm.backComponent_) ;
    }
  }
}
