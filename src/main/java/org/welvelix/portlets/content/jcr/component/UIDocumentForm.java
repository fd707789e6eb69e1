/*
 * Multipart form for creating or editing a document of a template-managed node type.
 * showNewDocument and editDocument both start with clean(), then set the mode, document type and
 * target node. Save builds a path-keyed input map and forces "/node" to the entered name. When
 * editing a non-text file it also adds the kept binary stream. It checks permission, stores
 * through CmsService, saves, adds mix:i18n if missing and broadcasts a change. Cancel broadcasts
 * the selected node without storing.
 */
package org.welvelix.portlets.content.jcr.component;

import java.io.InputStream;
import java.security.AccessControlException;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.jcr.AccessDeniedException;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.welvelix.faces.application.ExoFacesMessage;
import org.welvelix.faces.cms.CMSDialogComponent;
import org.welvelix.faces.cms.CMSUtils;
import org.welvelix.faces.core.component.UIInput;
import org.welvelix.faces.core.component.UISimpleMulltipartForm;
import org.welvelix.faces.core.component.UIStringInput;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.portal.Information;
import org.welvelix.portlets.content.jcr.JCRExceptionManager;
import org.welvelix.services.cms.CmsService;
import org.welvelix.services.cms.JcrInputProperty;
import org.welvelix.services.cms.actions.ActionServiceContainer;
import org.welvelix.services.cms.templates.TemplateService;

public class UIDocumentForm extends UISimpleMulltipartForm implements CMSDialogComponent  {
  
  /**
   * documentType_ holds the primary type name used for the dialog path and passed to storeNode.
   */
  String documentType_ , documentName_ ;
  
  protected TemplateService templateService_ ;
  protected CmsService cmsService_ ;
  protected UIStringInput nameInput_ ;
  protected Node node_ ;
  protected ActionServiceContainer asContainer_ ;
  private InputStream binaryData_ ; 
  /**
   * True until editDocument runs. Save passes it to storeNode as the new-node flag.
   */
  private boolean isAddNew_ = true ;
  /**
   * When editing a referenced node, save stores under the node's parent and afterwards saves the
   * session and broadcasts on the explorer's selection instead of the store home.
   */
  private boolean isReferenced_;
  public UIDocumentForm(CmsService cmsService, TemplateService templateService, ActionServiceContainer asContainer) throws Exception { 
    super("documentForm", "post", null);
    setRendererType("SimpleFormVelocityRenderer");        
    nameInput_ = new UIStringInput("docName", "");    
    cmsService_ = cmsService ;
    templateService_ = templateService ;
    asContainer_ = asContainer ;
    addActionListener(StoreDocumentActionListener.class, "save");
    addActionListener(CancelActionListener.class, CANCEL_ACTION) ;
  }
 
  public void editDocument(Node editNode , boolean isReferenced) throws Exception {  
    clean(); 
    isAddNew_ = false ;
    isReferenced_ = isReferenced;
    node_ = editNode ;
    // The name cannot change while editing. Save still sends it as the "/node" value.
    nameInput_.setEditable(false) ;    
    nameInput_.setValue(editNode.getName());  
    documentType_ = editNode.getProperty("jcr:primaryType").getString() ;
    if("nt:file".equals(documentType_)) {
      Node jcrContent = editNode.getNode("jcr:content") ;
      String mimeType = jcrContent.getProperty("jcr:mimeType").getString();
      if(!mimeType.startsWith("text")){
        // Only non-text files keep their stream. It lives until the next clean(), and save passes
        // it as jcr:data.
        setBinaryData(jcrContent.getProperty("jcr:data").getStream());
      }
    }
  }
  
  public void showNewDocument(String documentType) throws Exception {
    clean() ;
    isAddNew_ = true ;
    // Finds nameInput_ by its "docName" id, which clean() has just re-added.
    UIInput input = this.getUIInput("docName");
    input.setEditable(true) ;
    node_ = null ;
    documentType_ = documentType ;    
  }
  /**
   * Checks the explorer's selected node, not node_.
   */
  public boolean isCheckedOut() throws RepositoryException{
    UIJCRExplorer uiExplorer = (UIJCRExplorer)getAncestorOfType(UIJCRExplorer.class) ;      
    Node node = uiExplorer.getSelectNode() ;
    return node.isCheckedOut();
  }
  public String getDocumentType() {
    return documentType_ ;
  }

  public String getDialogPath() throws Exception{
    return this.templateService_.getTemplatePath(true, this.documentType_) ;
  }
  
  public Node getNode() throws Exception {
    return node_ ;
  }

  public boolean isEditing() {
    return !isAddNew_ ;
  }

  public InputStream getBinaryData() {
    return binaryData_ ;
  }

  public void setBinaryData(InputStream data) {
    binaryData_ = data ;
  }
  
  public boolean isDocumentTypeSupported() throws Exception{
    return templateService_.isManagedNodeType(documentType_) ;
  }
  
  /**
   * Removes every child and re-adds only the name input, so it is the first child after any
   * clean(). The stream of an earlier document is dropped.
   */
  public void clean() {
    clearInputs() ;
    getChildren().clear() ;
    
    nameInput_.setValue("") ;    
    add(nameInput_) ;    
    binaryData_ = null ;
  }
  
  static  public class StoreDocumentActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      ResourceBundle res = getApplicationResourceBundle() ;
      UIDocumentForm uiForm = (UIDocumentForm) event.getSource();
      // Whitespace-only names trim to "" and are rejected below.
      String name = uiForm.nameInput_.getValue().trim();
      Information iprovider = findInformationProvider(uiForm) ;
      if(name == null || name.length() == 0){
        iprovider.addMessage(new ExoFacesMessage(FacesMessage.SEVERITY_ERROR, res.getString("UIDocumentForm.msg.name-is-null"))) ;
      }else{
        UIJCRExplorer uiExplorer = (UIJCRExplorer)uiForm.getAncestorOfType(UIJCRExplorer.class) ;
        Node storeHomeNode = uiExplorer.getSelectNode() ;
        // Edited referenced nodes are stored under their own parent rather than under the current
        // selection.
        if(!uiForm.isAddNew_ && uiForm.isReferenced_) {
          storeHomeNode = uiForm.node_.getParent();
        }
        // The map is keyed by JCR path, which the "/node" and jcr:data lookups below rely on.
        Map sortedInputs = CMSUtils.prepareMap(uiForm);
        String nodePath = "/node";
        // Either way the "/node" entry ends up carrying the entered name.
        if(sortedInputs.containsKey(nodePath)){
          JcrInputProperty property = (JcrInputProperty)sortedInputs.get(nodePath);
          property.setValue(name);
          sortedInputs.put(nodePath, property);
        } else {
          JcrInputProperty property = new JcrInputProperty();
          property.setJcrPath(nodePath);
          property.setValue(name);
          sortedInputs.put(nodePath, property);
        }
        
        // Editing a non-text file supplies jcr:data from the stream captured in editDocument.
        if(uiForm.isEditing() && "nt:file".equals(uiForm.documentType_) && uiForm.getBinaryData() != null) {          
          JcrInputProperty jcrDataInput = new JcrInputProperty() ;
          jcrDataInput.setJcrPath("/node/jcr:content/jcr:data") ;
          jcrDataInput.setValue(uiForm.getBinaryData()) ;
          sortedInputs.put("/node/jcr:content/jcr:data", jcrDataInput) ;
        }
        
        try{
	    // check permission
			try { 
				// A failed check arrives as AccessControlException. It is rethrown as a JCR
				// AccessDeniedException so the outer catch reports it like other repository
				// errors.
				storeHomeNode.getSession().checkPermission(storeHomeNode.getPath(),"add_node,set_property");
			} catch (AccessControlException ace) { 
				throw new AccessDeniedException(ace.getMessage());
			}
		  	
          String path = uiForm.cmsService_.storeNode(uiForm.documentType_,storeHomeNode,sortedInputs, uiForm.isAddNew_) ;
          storeHomeNode.save(); 
          // Drops everything up to and including the first colon: "x:/docs/a" becomes "/docs/a".
          // With no colon, indexOf is -1 and the whole path is kept.
          String newNodePath = path.substring(path.indexOf(":") + 1) ;
          Node newNode =  (Node)uiExplorer.getSession().getItem(newNodePath) ;
          // The mixin is added after storeHomeNode.save(), so it stays pending until a later
          // session save, such as the ones below.
          if(!newNode.isNodeType("mix:i18n")) newNode.addMixin("mix:i18n") ;
          if(uiForm.isReferenced_) {
            storeHomeNode.getSession().save();
            uiExplorer.broadcastOnChange(uiExplorer.getSelectNode()) ;
          } else {
            // Passes the full returned path, prefix included, to later handlers of the event.
            event.addParameter("jcrPath",path) ;
            uiExplorer.broadcastOnChange(storeHomeNode) ;
          }
          if(!uiExplorer.getPreference().isJcrEnable())
            uiExplorer.getSession().save();
        } catch(Exception e) {
          e.printStackTrace();
          JCRExceptionManager.process(iprovider, e) ;
        }
        
      }
    }
  }



  static public class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIDocumentForm uiForm = (UIDocumentForm)event.getComponent() ;
      UIJCRExplorer uiExplorer = (UIJCRExplorer)uiForm.getAncestorOfType(UIJCRExplorer.class) ;
      Node node = uiExplorer.getSelectNode() ;
      // Transient interceptors are removed before the broadcast, which refreshes the explorer on
      // the unchanged selection.
      uiForm.removeTransientActionListenerInterceptors();
      uiExplorer.broadcastOnChange(node);   
    }
  }
}
