/*
 * Imports an uploaded XML file under the explorer's selected node and reports the outcome as a
 * message.
 */
package org.welvelix.portlets.content.jcr.component;

import javax.faces.application.FacesMessage;
import javax.jcr.ImportUUIDBehavior;
import javax.jcr.Node;

import org.welvelix.faces.application.ExoFacesMessage;
import org.welvelix.faces.core.component.UISimpleMulltipartForm;
import org.welvelix.faces.core.component.UIUploadInput;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.portlets.content.jcr.JCRExceptionManager;

/**
 * Imports an uploaded system-view (or document-view) XML under the explorer's selected node.
 */
public class UIImport extends UISimpleMulltipartForm {

  public UIImport() {
    super("importForm", "post", null) ;
    add(new UIUploadInput("file")) ;
    addActionListener(ImportActionListener.class, "import") ;
  }

  static public class ImportActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIImport uiImport = (UIImport) event.getComponent() ;
      UIJCRExplorer uiExplorer = (UIJCRExplorer) uiImport.getAncestorOfType(UIJCRExplorer.class) ;
      UIUploadInput input = uiImport.getUIUploadInput("file") ;
      // If no content was uploaded, an error message is shown and nothing is imported.
      if(input.getContent() == null) {
        findInformationProvider(uiImport).addMessage(new ExoFacesMessage(FacesMessage.SEVERITY_ERROR, "#{UIImport.msg.no-file}")) ;
        return ;
      }
      Node node = uiExplorer.getSelectNode() ;
      try {
        // Workspace.importXML writes directly to the workspace without needing a session save.
        // IMPORT_UUID_CREATE_NEW gives imported referenceable nodes fresh identifiers, so they do
        // not clash with existing ones.
        uiExplorer.getSession().getWorkspace().importXML(node.getPath(), input.getInputStream(), ImportUUIDBehavior.IMPORT_UUID_CREATE_NEW) ;
        // Selecting the same node again broadcasts the change, so the listeners show the imported
        // children.
        uiExplorer.setSelectNode(node) ;
        Object[] args = { input.getFileName(), node.getPath() } ;
        findInformationProvider(uiImport).addMessage(new ExoFacesMessage("#{UIImport.msg.imported}", args)) ;
      } catch(Exception ex) {
        JCRExceptionManager.process(findInformationProvider(uiImport), ex) ;
      }
    }
  }
}
