/*
 * Edits one child node definition of a node type that is built in the sibling UINodeTypeForm.
 * update loads an existing definition from a NodeType, or resets the form when no name is given,
 * and can lock every field for viewing; updateEdit loads from a NodeDefinitionValue instead. Save
 * turns the fields back into a NodeDefinitionValue and hands it to
 * UINodeTypeForm.addNewChildNodeDefinition. The two select actions pass the NodeTypeManager stored
 * by update to the sibling UIOptionList, so update has to run before either of them.
 * setRequiredTypes fills the required type field from a list of names.
 */
package org.welvelix.portlets.content.nodetypes.component;

import java.util.ArrayList;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.jcr.nodetype.NodeDefinition;
import javax.jcr.nodetype.NodeType;
import javax.jcr.nodetype.NodeTypeManager;

import org.welvelix.faces.application.ExoFacesMessage;
import org.welvelix.faces.core.component.UISelectBox;
import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.component.UIStringInput;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.component.model.SelectItem;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.faces.core.validator.NameValidator;
import org.welvelix.portal.Information;
import org.welvelix.services.jcr.core.nodetype.NodeDefinitionValue;

/**
 * 	This class is used to manage add new child node definition 
 */
public class UIChildNodeDefinitionForm extends UISimpleForm {

  /**
   * Action names. The matching PARAMS arrays carry them as the op value, and the constructor
   * registers SelectRequiredTypesActionListener and SelectDefaultTypesActionListener under the
   * same names.
   */
  private static String SELECT_REQUIREDTYPES_ACTION = "selectRequiredTypes" ;  
  private static String SELECT_DEFAULTTYPES_ACTION = "selectDefaultTypes" ;  
  
  
  public static Parameter[] SELECT_REQUIREDTYPES_PARAMS = { new Parameter("op",SELECT_REQUIREDTYPES_ACTION) } ;
  
  public static Parameter[] SELECT_DEFAULTTYPES_PARAMS = { new Parameter("op",SELECT_DEFAULTTYPES_ACTION) } ;

  
  /**
   * True only after update was called with isView true; updateEdit and any update with isView
   * false set it back to false.
   */
  private boolean isView_ = false;

  /**
   * Set only by update and read only by the two select listeners; it stays null if update was
   * never called.
   */
  private NodeTypeManager ntManager_;

  public UIChildNodeDefinitionForm() {
    super("uiPropertyDefinitionForm", "post", null);
    setRendererType("SimpleFormVelocityRenderer");
    // The namespace options start empty; update and updateEdit fill them from the prefix list they
    // are given.
    UISelectBox namespace = new UISelectBox("namespace","",new ArrayList<SelectItem>());
    UIStringInput childNodeName = new UIStringInput("childnodename", "");
    UIStringInput defaultPrimaryType = new UIStringInput("defaulttype", "");
    List<SelectItem> booleanItem =new ArrayList<SelectItem>() ;
    booleanItem.add(new SelectItem("true","true")) ;
    booleanItem.add(new SelectItem("false","false")) ;
    UISelectBox mandatory = new UISelectBox("mandatory","false",booleanItem) ;
    UISelectBox autocreated = new UISelectBox("autocreated","false",booleanItem) ;
    UISelectBox isprotected = new UISelectBox("protected","false",booleanItem) ;
    UISelectBox isSameNameSibling = new UISelectBox("samenamesibling","false",booleanItem) ;
    List<SelectItem> versionItem = new ArrayList<SelectItem>() ;
    // Labels are the on-parent-version names and values are their numeric codes as strings. The
    // default "1" selects COPY, and save parses the chosen value back with Integer.parseInt.
    versionItem.add(new SelectItem("COPY", "1")) ;
    versionItem.add(new SelectItem("VERSION", "2")) ;
    versionItem.add(new SelectItem("INITIALIZE","3")) ;
    versionItem.add(new SelectItem("COMPUTE","4")) ;
    versionItem.add(new SelectItem("IGNORE","5")) ;
    versionItem.add(new SelectItem("ABORT","6")) ;
    UISelectBox parentVersion = new UISelectBox("parentversion","1",versionItem); 
    UIStringInput requiredPrimaryType = new UIStringInput("requiredtype", "");
    childNodeName.addValidator(NameValidator.class) ;
    this.add(namespace);
    this.add(childNodeName);
    this.add(defaultPrimaryType);
    this.add(isSameNameSibling);
    this.add(mandatory);
    this.add(autocreated);
    this.add(isprotected);
    this.add(parentVersion);
    this.add(requiredPrimaryType);
    addActionListener(CancelActionListener.class, CANCEL_ACTION);
    addActionListener(SaveActionListener.class, "save");   
    addActionListener(SelectRequiredTypesActionListener.class, SELECT_REQUIREDTYPES_ACTION) ;
    addActionListener(SelectDefaultTypesActionListener.class, SELECT_DEFAULTTYPES_ACTION) ;

  }

  public String selectRequiredTypesParams() { return SELECT_REQUIREDTYPES_ACTION; }
  
  public String selectDefaultTypesParams() { return SELECT_DEFAULTTYPES_ACTION; }
  
  public boolean isView() { return isView_; }
  
  /**
   * Restores the constructor defaults and makes every field editable again, so a form last shown
   * in view mode can take a new definition. The namespace field is unlocked but keeps its current
   * value.
   */
  private void refresh() {
    getUIStringInput("childnodename").setValue("");    
    getUIStringInput("defaulttype").setValue("");    
    getUISelectBox("mandatory").setValue("false");
    getUISelectBox("autocreated").setValue("false");
    getUISelectBox("protected").setValue("false");
    getUISelectBox("samenamesibling").setValue("false");
    getUISelectBox("parentversion").setValue("1");
    getUIStringInput("requiredtype").setValue("");    
    getUISelectBox("namespace").setEditable(true);    
    getUIStringInput("childnodename").setEditable(true);
    getUIStringInput("defaulttype").setEditable(true);
    getUISelectBox("mandatory").setEditable(true);
    getUISelectBox("autocreated").setEditable(true);
    getUISelectBox("protected").setEditable(true);
    getUISelectBox("samenamesibling").setEditable(true);
    getUISelectBox("parentversion").setEditable(true);
    getUIStringInput("requiredtype").setEditable(true);
  }

  /*edit child node definition */
  public void updateEdit(NodeDefinitionValue nodeDef, List prefixes) {
    // The namespace is locked to the stored prefix. The name is split at its first colon, so
    // "exo:content" gives namespace "exo" and name "content", and "content" gives an empty
    // namespace. The name is locked and every other field is editable.
    getUISelectBox("namespace").setOptions(prefixes).setEditable(false);
    String childName = nodeDef.getName() ;
    int colon = childName.indexOf(":") ;
    getUISelectBox("namespace").setValue(colon > -1 ? childName.substring(0, colon) : "") ;    
    getUIStringInput("childnodename").setValue(colon > -1 ? childName.substring(colon + 1) : childName).setEditable(false);    
    getUIStringInput("defaulttype").setValue(nodeDef.getDefaultNodeTypeName()).setEditable(true);    
    getUISelectBox("mandatory").setValue(String.valueOf(nodeDef.isMandatory())).setEditable(true);
    getUISelectBox("autocreated").setValue(String.valueOf(nodeDef.isAutoCreate())).setEditable(true);
    getUISelectBox("protected").setValue(String.valueOf(nodeDef.isProtected())).setEditable(true);
    getUISelectBox("samenamesibling").setValue(String.valueOf(nodeDef.isSameNameSiblings())).setEditable(true);    
    // Stores the on-version code as a string such as "1", matching the option values in
    // versionItem.
    getUISelectBox("parentversion").setValue(String.valueOf(nodeDef.getOnVersion())).setEditable(true);    
    List requireNodeType  = nodeDef.getRequiredNodeTypeNames() ;
    StringBuilder requireName = new StringBuilder() ;
    // Joins the required type names with bare commas, so [nt:base, mix:a] gives "nt:base,mix:a";
    // save splits and trims them back into a list.
    for(int i = 0; i < requireNodeType.size(); i++) {
      if(requireName.length() > 0) requireName.append(",") ;
      requireName.append(requireNodeType.get(i).toString()) ;
    }
    getUIStringInput("requiredtype").setValue(requireName.toString()).setEditable(true);    
    isView_ = false ;
  }
  
  /**
   * Copies the settings of the child node definition whose full name equals childNodeName into the
   * fields. If no definition matches, the fields keep their previous values. A null childNodeName
   * calls refresh to reset the fields instead. Fields are locked for viewing only when a name was
   * given, and isView_ is set in both cases.
   */
  public void update(NodeTypeManager ntManager, NodeType nodeType, String childNodeName, List namespaces, boolean isView) {
    ntManager_= ntManager;
    getUISelectBox("namespace").setOptions(namespaces);    
    if (childNodeName != null) {
      NodeDefinition[] nodeDefinitions = nodeType.getChildNodeDefinitions(); 
      for(int i = 0; i < nodeDefinitions.length; i++){
        String name = nodeDefinitions[i].getName() ;
        if (name.equals(childNodeName)) {
          if (childNodeName.indexOf(":") > -1) {
            getUISelectBox("namespace").setValue(childNodeName.substring(0,childNodeName.indexOf(":")));    
            getUIStringInput("childnodename").setValue(childNodeName.substring(childNodeName.indexOf(":")+1)); 
          } else {
            getUISelectBox("namespace").setValue("");                
            getUIStringInput("childnodename").setValue(childNodeName);
          }
          NodeType defaultNodeType = nodeDefinitions[i].getDefaultPrimaryType();
          // A definition without a default primary type leaves the defaulttype field as it was
          // instead of clearing it.
          if(defaultNodeType != null) {
           getUIStringInput("defaulttype").setValue(defaultNodeType.getName());            
          }
          getUISelectBox("samenamesibling").setValue(String.valueOf(nodeDefinitions[i].allowsSameNameSiblings()));          
          getUISelectBox("mandatory").setValue(String.valueOf(nodeDefinitions[i].isMandatory()));
          getUISelectBox("autocreated").setValue(String.valueOf(nodeDefinitions[i].isAutoCreated()));
          getUISelectBox("protected").setValue(String.valueOf(nodeDefinitions[i].isProtected()));
          // getOnParentVersion gives the numeric code, for example 1 for COPY, which becomes "1"
          // to match the option values.
          String parentVersion = Integer.toString(nodeDefinitions[i].getOnParentVersion());
          getUISelectBox("parentversion").setValue(parentVersion);                    
          // Joins with " , ", unlike the plain commas in updateEdit; save trims each piece, so
          // both forms read back as the same list.
          StringBuffer requiredType = new StringBuffer();
          NodeType[] requiredPrimaryType = nodeDefinitions[i].getRequiredPrimaryTypes();
          for(int j = 0; j < requiredPrimaryType.length; j++) {
            if(requiredType.length() > 0) requiredType.append(" , ");
            requiredType.append(requiredPrimaryType[j].getName());
          }          
          getUIStringInput("requiredtype").setValue(requiredType.toString());
          break;
        }
      }
      if (isView) {
        getUISelectBox("namespace").setEditable(false);    
        getUIStringInput("childnodename").setEditable(false);    
        getUIStringInput("defaulttype").setEditable(false);    
        getUISelectBox("samenamesibling").setEditable(false);    
        getUISelectBox("mandatory").setEditable(false);    
        getUISelectBox("autocreated").setEditable(false);    
        getUISelectBox("protected").setEditable(false);    
        getUISelectBox("parentversion").setEditable(false);    
        getUIStringInput("requiredtype").setEditable(false);                    
      }
     }else {
       refresh();
     } 
    isView_ = isView;     
  }
  
  /**
   * Replaces the required type field with the names joined by ", ", so [a, b] gives "a, b"; an
   * empty list gives an empty field.
   */
  public void setRequiredTypes(List requiredtypes) {
    StringBuffer types = new StringBuffer("");
    for (int i =0; i < requiredtypes.size(); i++) {
      if (types.length() > 0 ) {
        types.append(", ");        
      }
      types.append(requiredtypes.get(i));
    }
    getUIStringInput("requiredtype").setValue(types.toString());
  }
  
  
  public static class SaveActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIChildNodeDefinitionForm uiForm = (UIChildNodeDefinitionForm)event.getSource();
      java.util.ResourceBundle res = getApplicationResourceBundle() ;
      Information iprovider = findInformationProvider(uiForm) ;
      NodeDefinitionValue nodeTypeValue = new NodeDefinitionValue();
      String prefix = uiForm.getUISelectBox("namespace").getValue() ;
      String childNodeName ;
      // A non-empty namespace is put in front of the name with a colon, so namespace "exo" and
      // name "doc" give "exo:doc"; with no namespace the name is used as entered.
      if (prefix != null && prefix.length() >0) {
        childNodeName = prefix + ":" + uiForm.getUIStringInput("childnodename").getValue();  
      } else {
        childNodeName = uiForm.getUIStringInput("childnodename").getValue();
      }
      // With no namespace and an empty name, the child-name error is posted and the form stays
      // shown without reaching UINodeTypeForm.
      if (childNodeName == null || childNodeName.length() == 0 ) {
        iprovider.addMessage(new ExoFacesMessage(FacesMessage.SEVERITY_ERROR,res.getString("UIChildNodeDefinitionForm.msg.child-name")));
        return;
      }
      nodeTypeValue.setName(childNodeName);
      String defaultType = uiForm.getUIStringInput("defaulttype").getValue();    
      nodeTypeValue.setDefaultNodeTypeName(defaultType);            
      // Boolean.parseBoolean gives true only for "true", ignoring case, so any other value, null
      // included, saves false.
      nodeTypeValue.setSameNameSiblings(Boolean.parseBoolean(uiForm.getUISelectBox("samenamesibling").getValue()));
      nodeTypeValue.setMandatory(Boolean.parseBoolean(uiForm.getUISelectBox("mandatory").getValue()));
      nodeTypeValue.setAutoCreate(Boolean.parseBoolean(uiForm.getUISelectBox("autocreated").getValue()));  
      nodeTypeValue.setProtected(Boolean.parseBoolean(uiForm.getUISelectBox("protected").getValue()));
      // Integer.parseInt would throw on a value that is not a number; the options in versionItem
      // supply only "1" to "6".
      int parentVer = Integer.parseInt(uiForm.getUISelectBox("parentversion").getValue());    
      nodeTypeValue.setOnVersion(parentVer);
      String requiredType = uiForm.getUIStringInput("requiredtype").getValue();
      // Each piece is trimmed, so "a , b" and "a,b" give the same list. Empty pieces are skipped,
      // so an empty field gives an empty list.
      String[] types = requiredType.split(",") ;
      List<String> reqList = new ArrayList<String>() ; 
      for (int i = 0; i < types.length; i++) {
        if (types[i].trim().length() > 0) reqList.add(types[i].trim());
      }  
      nodeTypeValue.setRequiredNodeTypeNames(reqList);
      // The finished value goes to the sibling UINodeTypeForm, which is then shown in place of
      // this form.
      UINodeTypeForm  nodeTypeForm = (UINodeTypeForm)uiForm.getSibling(UINodeTypeForm.class);
      nodeTypeForm.addNewChildNodeDefinition(nodeTypeValue);
      uiForm.setRenderedSibling(UINodeTypeForm.class);
    }
  }

  public static class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIChildNodeDefinitionForm uiForm = (UIChildNodeDefinitionForm)event.getSource();      
      uiForm.setRenderedSibling(UINodeTypeForm.class);
    }
  }
  
  static public class SelectRequiredTypesActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIChildNodeDefinitionForm uiForm = (UIChildNodeDefinitionForm)event.getSource() ;       
      String requiredTypes = uiForm.getUIStringInput("requiredtype").getValue();    
      List<String> types = new ArrayList<String>() ;
      // Splits the field into trimmed names for UIOptionList; a null or empty field gives an empty
      // list. Unlike save, a blank piece between two commas is kept as an empty string.
      if (requiredTypes != null && requiredTypes.length() > 0) { 
        if (requiredTypes.indexOf(",") > -1) {
          String[] array = requiredTypes.split(",") ;
          for (int i = 0; i < array.length; i++) {
            types.add(array[i].trim()) ;
          }
        } else {
          types.add(requiredTypes.trim());
        }
      }
      UIOptionList optionList = (UIOptionList)uiForm.getSibling(UIOptionList.class);
      // The last argument names the field the choice is for; ntManager_ is the manager stored by
      // the last update call.
      optionList.update(uiForm.ntManager_,types, "requiredTypes");
      uiForm.setRenderedSibling(UIOptionList.class);
    }
  }

  static public class SelectDefaultTypesActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIChildNodeDefinitionForm uiForm = (UIChildNodeDefinitionForm)event.getSource() ;              
      // Default type selection always starts from an empty list, so the current defaulttype value
      // is not passed to UIOptionList.
      List types = new ArrayList() ;      
      UIOptionList optionList = (UIOptionList)uiForm.getSibling(UIOptionList.class);
      optionList.update(uiForm.ntManager_, types, "defaultTypes");
      uiForm.setRenderedSibling(UIOptionList.class);
    }
  }
}
