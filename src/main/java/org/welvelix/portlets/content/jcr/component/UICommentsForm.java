/*
 * Collects a commenter's name, email, site and rich-text comment for a document node handed in
 * through setDocument2Comments. Save resolves the comment language from the UIDocumentInfo sibling
 * and adds the comment through the CommentsService taken from the portal container. It then
 * reports the outcome, broadcasts a change on the explorer's selected node and resets the inputs.
 * Any node change hides the form.
 */
package org.welvelix.portlets.content.jcr.component;

import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.jcr.Node;

import org.welvelix.container.PortalContainer;
import org.welvelix.faces.application.ExoFacesMessage;
import org.welvelix.faces.core.component.UICommandNode;
import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.component.UIStringInput;
import org.welvelix.faces.core.component.UIWYSIWYG;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.portal.Information;
import org.welvelix.portlets.content.jcr.JCRExceptionManager;
import org.welvelix.services.cms.comments.CommentsService;

public class UICommentsForm extends UISimpleForm  implements ChangeNodeListener {

	/**
	 * Must be set before save runs, because save calls hasProperty on it.
	 */
	private Node commentsDocument;

	public UICommentsForm() {
		super("CommentsForm", "post", null);
		setRendererType("SimpleFormVelocityRenderer");
		add(new UIStringInput("commentor",""));
		add(new UIStringInput("email",""));
		add(new UIStringInput("site",""));
		add(new UIWYSIWYG("comments",""));
		addActionListener(SaveActionListener.class, "save");
	    // Cancel is handled by UIViewController's listener, not by one in this class.
	    addActionListener(UIViewController.CancelActionListener.class , CANCEL_ACTION);
	}

	public Node getDocument(){
		return commentsDocument;
	}
	
	public void setDocument2Comments(Node document){
		this.commentsDocument = document;
	}
	
	public void onChange(UIJCRExplorer uiExplorer, Node node) throws Exception {
		setRendered(false) ;
	}


	static public class SaveActionListener extends ExoActionListener {
		public void execute(ExoActionEvent event) throws Exception {
			UICommentsForm uicomp = (UICommentsForm) event.getComponent();
			CommentsService commentsService = (CommentsService) PortalContainer.getComponent(CommentsService.class);
		      UIJCRExplorer  uiExplorer = (UIJCRExplorer)uicomp.getAncestorOfType(UIJCRExplorer.class);
			// The form's parent must be a UICommandNode that also holds a UIDocumentInfo, whose
			// current language is read here.
			UICommandNode commandNode = (UICommandNode)uicomp.getParent() ;
			UIDocumentInfo documentInfo = (UIDocumentInfo)commandNode.getChildComponentOfType(UIDocumentInfo.class) ;
			String language = documentInfo.getLanguage() ;
			Node document = uicomp.getDocument() ;
			// When the info view shows the default language, the document's own exo:language is
			// used. Without that property, save returns with no message and the inputs kept.
			if (UIDocumentInfo.DEFAULT_LANGUAGE.equals(language)) { 
				if(document.hasProperty("exo:language")){
					language = document.getProperty("exo:language").getString() ;
				}else 			
					return ;
			}
			String comment = uicomp.getUIInput("comments").getValue() ;
			String commentor = uicomp.getUIInput("commentor").getValue() ;
			String email = uicomp.getUIInput("email").getValue() ;
			String site = uicomp.getUIInput("site").getValue() ;
			Information iprovider = findInformationProvider(uicomp) ;
			ResourceBundle res = getApplicationResourceBundle() ;
			// An empty comment only adds a warning. No broadcast or reset follows.
			if(comment == null || comment.length() == 0){
				iprovider.addMessage(new ExoFacesMessage(FacesMessage.SEVERITY_WARN, res.getString("UICommentForm.msg.null-comment"))) ;
			}else{
				try{
					commentsService.addComment(document, commentor, email, site, comment, language) ;
					iprovider.addMessage(new ExoFacesMessage(res.getString("UICommentForm.msg.add-successfull"))) ;
				} catch (Exception e) {
				// After a failure the error is reported, but the broadcast and reset below still
				// run, so the typed comment is cleared either way.
				JCRExceptionManager.process(iprovider, e) ;
					e.printStackTrace();
				}
		        uiExplorer.broadcastOnChange(uiExplorer.getSelectNode()) ;
				uicomp.reset();
			}
		}
	}
}
