/*
 * Offers one select box of the node types that may be created as children of the explorer's
 * selected node, and hands the chosen type to the sibling UINodeForm. update() reads the selected
 * node's primary type and collects each required child type. It also collects every repository
 * type that lists that required type as a supertype, then installs a fresh data handler holding
 * those options. The change listener reads the chosen name back from that handler, so update()
 * must run before any change event.
 */
package org.welvelix.portlets.content.jcr.component;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.nodetype.NodeDefinition;
import javax.jcr.nodetype.NodeType;
import javax.jcr.nodetype.NodeTypeIterator;
import javax.jcr.nodetype.NodeTypeManager;

import org.welvelix.faces.core.component.UIFormTemplate;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.text.template.xhtml.Element;
import org.welvelix.text.template.xhtml.Form;
import org.welvelix.text.template.xhtml.FormDynaBeanDataHandler;
import org.welvelix.text.template.xhtml.SelectBoxBindingInput;
import org.welvelix.text.template.xhtml.SelectItem;
import org.welvelix.text.template.xhtml.SimpleFormFieldContainer;

@SuppressWarnings("deprecation")
public class UISelectTypeForm extends UIFormTemplate { 
  
  private static Element TEMPLATE = 
    new Form().add(new SimpleFormFieldContainer()
        .add("#{UISelectTypeForm.label.select-node-type}", new SelectBoxBindingInput("${nt.name}", "${nt.options}")
        .setOnChange("changeNodeType")))
    .optimize() ;  
  /**
   * Replaced on every update(); the listener reads from whichever handler was created last.
   */
  FormDynaBeanDataHandler datahandler_ ;
  
  /**
   * The first required type met in update(), or null when no child definition yields a required
   * type.
   */
  NodeType defaultType_;
  
  public UISelectTypeForm() throws Exception {
    setRendererType("TemplateRenderer") ;
    addActionListener(ChangeNodeTypeActionListener.class, "changeNodeType") ;
  }
  
  public NodeType getDefaultNodeType() { return defaultType_; }
  
  /** Lists each required child type of the selected node, followed by its subtypes. */
  public void update() throws Exception {
    UIJCRExplorer uiExplorer = (UIJCRExplorer)getAncestorOfType(UIJCRExplorer.class) ;
    Node node = uiExplorer.getSelectNode() ;
    NodeTypeManager nmanager = uiExplorer.getSession().getWorkspace().getNodeTypeManager() ;
    NodeDefinition[] def = node.getPrimaryNodeType().getChildNodeDefinitions() ;
    List list = new ArrayList();
    String defaultName = "";
    // Reset so that a node with no child definitions does not keep the previous node's default.
    defaultType_ = null ;
    for(int i=0; i < def.length; i++) {
      NodeType[] requireType = def[i].getRequiredPrimaryTypes() ;
      for(int j=0; j< requireType.length;j++ ){
        String name = requireType[j].getName() ;
        if(defaultType_ == null) defaultType_ = requireType[j];
        list.add(new SelectItem(name, name)) ;  
        List inheritances = getInheritedNodeTypes(nmanager, requireType[j]);
        for(int k = 0; k < inheritances.size(); k++){
          NodeType inheritance = (NodeType)inheritances.get(k) ;
          name = inheritance.getName() ;
          // The dashed string only indents a subtype under its required type, and the bare name
          // goes in the other argument so the listener can look it up. The list is not
          // de-duplicated, so a type reached from two required types appears twice.
          list.add(new SelectItem("----"+name, name)) ;  
        }
      }
    }
    datahandler_ = new FormDynaBeanDataHandler("nt") ;
    datahandler_.setValue("options", list) ;
    datahandler_.setValue("name", defaultName) ;
    datahandler_.configure(TEMPLATE) ;
    addDataHandler(datahandler_) ;
  }
  
  private List getInheritedNodeTypes(NodeTypeManager manager, NodeType type) throws Exception {
    // Scans every registered type, once for each required type.
    NodeTypeIterator i = manager.getAllNodeTypes();
    List list = new ArrayList();
    while (i.hasNext()){
      NodeType nt = i.nextNodeType();
      if(isSuperType(type, nt)) list.add(nt);
    }
    return list ;
  }
  
  private boolean isSuperType(NodeType superType, NodeType nodeType){
    // In JCR, getSupertypes() returns inherited as well as direct supertypes, so indirect
    // descendants match too. For example, with A under B under C, asking for C's subtypes yields
    // both B and A.
    NodeType[] superTypes = nodeType.getSupertypes();
    for(int i = 0; i < superTypes.length; i++) {
      if(superTypes[i].equals(superType)) return true ;
    }
    return false ;
  }
  
  public Element getTemplate() {return TEMPLATE ; }
  
  @SuppressWarnings("deprecation")
  static public  class ChangeNodeTypeActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UISelectTypeForm uicomp = (UISelectTypeForm) event.getSource() ;
      UIJCRExplorer uiExplorer = (UIJCRExplorer)uicomp.getAncestorOfType(UIJCRExplorer.class) ;
      NodeTypeManager nmanager = uiExplorer.getSession().getWorkspace().getNodeTypeManager() ;      
      String nttype = uicomp.datahandler_.getFieldValueAsString("nt.name") ;      
      // An unknown name makes getNodeType throw, which leaves the node form unchanged.
      NodeType type = nmanager.getNodeType(nttype) ;
      UINodeForm uiForm = (UINodeForm) uicomp.getSibling(UINodeForm.class) ;
      uiForm.setNodeType(type, null) ;
      uicomp.datahandler_.updateBean() ;
    }
  }
}
