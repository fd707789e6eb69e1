package org.welvelix.portlets.content.jcr.component;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.Node;

import org.welvelix.faces.core.component.UISelectBox;
import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.component.model.SelectItem;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.services.cms.templates.TemplateService;

/**
 * The type of a new document: the document types (the node types with templates) that the node
 * can hold; choosing one shows its dialog in the document form.
 */
public class UISelectDocumentForm extends UISimpleForm {

  public static final String CHANGE_TYPE_ACTION = "changeType" ;

  private TemplateService templateService_ ;
  private UISelectBox typeBox_ = new UISelectBox("documentType", "", null) ;

  public UISelectDocumentForm(TemplateService templateService) {
    super("selectDocumentForm", "post", null) ;
    templateService_ = templateService ;
    typeBox_.setUpdateOnChangeAction(CHANGE_TYPE_ACTION) ;
    add(typeBox_) ;
    addActionListener(ChangeTypeActionListener.class, CHANGE_TYPE_ACTION) ;
  }

  /** Offers the document types that the node can hold, the first chosen. */
  public void update(Node node) throws Exception {
    List<SelectItem> options = new ArrayList<SelectItem>() ;
    for(Object type : templateService_.getDocumentTemplates()) {
      if(node.getPrimaryNodeType().canAddChildNode("document", (String) type)) options.add(new SelectItem((String) type, (String) type)) ;
    }
    typeBox_.setOptions(options) ;
    typeBox_.setValue(options.isEmpty() ? "" : options.get(0).getValue()) ;
  }

  public String getDefaultDocument() { return typeBox_.getValue() ; }

  static public class ChangeTypeActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UISelectDocumentForm uiForm = (UISelectDocumentForm) event.getComponent() ;
      ((UIDocumentForm) uiForm.getSibling(UIDocumentForm.class)).showNewDocument(uiForm.getDefaultDocument()) ;
    }
  }
}
