/*
 * Uploads a file into the repository in one of two modes chosen by setData: directly under the
 * given node, or under that node's "resources" container. Save reads the uploaded bytes and works
 * out the document name. It rejects a name that is already taken with a message, otherwise it
 * writes the document through DocumentUtil and saves the node. The form returns to the component
 * set in setData only when a document was stored; otherwise it stays shown for correction. Cancel
 * goes back without writing.
 */
package org.welvelix.portlets.pmanager.component;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.jcr.Node;

import org.welvelix.faces.application.ExoFacesMessage;
import org.welvelix.faces.core.component.InformationProvider;
import org.welvelix.faces.core.component.UISelectBox;
import org.welvelix.faces.core.component.UISimpleMulltipartForm;
import org.welvelix.faces.core.component.UIStringInput;
import org.welvelix.faces.core.component.UITextArea;
import org.welvelix.faces.core.component.UIUploadInput;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.services.pmanager.DocumentUtil;

public class UIUploadForm extends UISimpleMulltipartForm {
  static String NAME = "name".intern();
  
  static String DESCRIPTION = "description".intern();
  
  static String FILE = "file".intern();
  
  static String MIME_TYPE = "mimeType".intern();
  
  static String UPLOAD_ISSUE_DOCUMENT = "uploadIssueDocument".intern();
  
  static String UPLOAD_DOCUMENT = "uploadDocument".intern();
  
  static List MIME_OPTIONS = UIDocumentForm.MIME_OPTIONS;
  
  /**
   * Must be one of the UPLOAD_DOCUMENT or UPLOAD_ISSUE_DOCUMENT constants themselves. Any other
   * value, including null, makes Save do nothing and stay on the form.
   */
  String            action_;
  
  /**
   * Parent of the document in the first mode, and owner of the resources container in the second.
   */
  Node              node_;
  
  Class             backComponent_;

  static public class SaveActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIUploadForm uiForm = (UIUploadForm)event.getComponent() ;
      boolean goback = false ;
      // action constants are interned, so they are compared by identity
      if (uiForm.action_ == UPLOAD_DOCUMENT) {
        InformationProvider iprovider = findInformationProvider(uiForm) ;
        goback = uiForm.saveUploadDocument(iprovider) ;
      } else if (uiForm.action_ == UPLOAD_ISSUE_DOCUMENT) {
        InformationProvider iprovider = findInformationProvider(uiForm) ;
        goback = uiForm.saveUploadIssueDocument(iprovider);
      }
      if(goback) {
        uiForm.setRenderedSibling(uiForm.backComponent_);
      }
    }
  }

  static public class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIUploadForm uiForm = (UIUploadForm)event.getComponent() ;
      uiForm.setRenderedSibling(uiForm.backComponent_);
    }
  }

  public UIUploadForm() {
    super("uploadForm", "post", null);
    this.setId("UIUploadForm");
    this.setRendererType("SimpleFormVelocityRenderer");
    // The user picks the mime type, which defaults to application/octet-stream; it is not detected
    // from the file.
    this.add(new UISelectBox(MIME_TYPE, "application/octet-stream", MIME_OPTIONS));
    this.add(new UIStringInput(NAME, ""));
    this.add(new UIUploadInput(FILE));
    this.add(new UITextArea(DESCRIPTION, ""));
    this.addActionListener(SaveActionListener.class, "save");
    this.addActionListener(CancelActionListener.class, CANCEL_ACTION);
  }

  public String getHeader() {
    return "Upload Document";
  }

  public void setData(String action, Node node, Class backComponent) {
    this.action_ = action;
    this.node_ = node;
    this.backComponent_ = backComponent;
  }

  boolean saveUploadDocument(InformationProvider iprovider) throws Exception {
    byte[] buf = this.getUIUploadInput(FILE).getContent();
    // A missing or empty upload returns false with no message, so the form stays shown.
    if (buf == null || buf.length == 0)
      return false;
    String name = this.getUIStringInput(NAME).getValue();
    // An empty name field falls back to the uploaded file's own name, so uploading report.pdf with
    // the name left blank stores it as report.pdf.
    if (name.length() == 0) {
      name = getUIUploadInput(FILE).getFileName();
    }
    // The duplicate check covers only the direct children of node_.
    if (node_.hasNode(name)) {
      iprovider.addMessage(new ExoFacesMessage("#{UIUploadForm.msg.file-name-exist}")) ;
      return false;
    }
    String mimeType = this.getUISelectBox(MIME_TYPE).getValue();
    ByteArrayInputStream is = new ByteArrayInputStream(buf);
    DocumentUtil.createDocument(node_, "exo", name, mimeType, is);
    node_.save();
    return true;
  }
  
  boolean saveUploadIssueDocument(InformationProvider iprovider) throws Exception {
    byte[] buf = this.getUIUploadInput(FILE).getContent();
    if (buf == null || buf.length == 0)
      return false;
    String name = this.getUIStringInput(NAME).getValue();
    if (name.length() == 0) {
      name = getUIUploadInput(FILE).getFileName();
    }
    Node resources = null;
    if(node_.hasNode("resources")) {
      resources = node_.getNode("resources");
    } else {
      // The resources container is created on the first issue document.
      resources = node_.addNode("resources", "exo:container");
    }
    if (resources.hasNode(name)) {
      iprovider.addMessage(new ExoFacesMessage("#{UIUploadForm.msg.file-name-exist}")) ;
      return false;
    }
    String mimeType = this.getUISelectBox(MIME_TYPE).getValue();
    ByteArrayInputStream is = new ByteArrayInputStream(buf);
    DocumentUtil.createDocument(resources, "exo", name, mimeType, is);
    // Saving node_ also persists the resources container and the document beneath it.
    node_.save();
    return true;
  }

}
