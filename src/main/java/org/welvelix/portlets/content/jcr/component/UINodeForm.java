/*
 * Builds one string input per editable property of a node type, or of an existing node, and writes
 * them back when "save" fires. setNodeType must run first: it records the type name and node path
 * that SaveActionListener uses to either re-read the node or add a new child. Properties that are
 * protected, multi-valued or binary get no field. Storing the path rather than the node lets the
 * save step fetch the node again from the explorer's current session.
 */
package org.welvelix.portlets.content.jcr.component;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.PropertyType;
import javax.jcr.nodetype.NodeType;
import javax.jcr.nodetype.PropertyDefinition;

import org.welvelix.faces.core.component.UIInput;
import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.component.UIStringInput;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.faces.core.validator.NameValidator;
import org.welvelix.portlets.content.jcr.JCRExceptionManager;

/**
 * A node's single-valued text properties: those its type names, those it has, and a new one where
 * its type allows any. A new node (no node given) gets a name field too; it is added under the
 * explorer's selected node. Changes stay pending in the session until it is saved.
 */
public class UINodeForm extends UISimpleForm {

  /**
   * Reserved input names that the save loop skips; a property literally called one of these gets
   * no field of its own.
   */
  static final String NODE_NAME = "nodeName", NEW_PROPERTY = "newProperty", NEW_VALUE = "newValue" ;

  /**
   * Set by setNodeType; SaveActionListener passes it as the type of a newly added node.
   */
  private String typeName_ ;
  /**
   * Null marks a new node; otherwise it is the path that is looked up again on save.
   */
  private String path_ ;

  public UINodeForm() {
    super("nodeForm", "post", null) ;
    addActionListener(SaveActionListener.class, "save") ;
  }

  /** Builds the fields for a new node of the type, or for the node. */
  public void setNodeType(NodeType type, Node node) throws Exception {
    typeName_ = type.getName() ;
    path_ = node == null ? null : node.getPath() ;
    // Each call clears all earlier fields, so the form never mixes two types.
    getChildren().clear() ;
    if(node == null) add(new UIStringInput(NODE_NAME, "").addValidator(NameValidator.class)) ;
    // Keeps definition order, then adds the node's own extra properties, each name once. For
    // example, a type defining "title" on a node that also has "note" yields the fields title,
    // then note.
    Set<String> names = new LinkedHashSet<String>() ;
    boolean residual = false ;
    for(PropertyDefinition def : type.getPropertyDefinitions()) {
      if(def.isProtected() || def.isMultiple() || def.getRequiredType() == PropertyType.BINARY) continue ;
      // "*" is the residual definition, meaning any name is allowed, so it becomes the free
      // name/value pair instead of a field.
      if("*".equals(def.getName())) residual = true ;
      else names.add(def.getName()) ;
    }
    // The iterator is null for a new node, which ends the loop at once.
    for(PropertyIterator i = node == null ? null : node.getProperties(); i != null && i.hasNext();) {
      Property p = i.nextProperty() ;
      if(!p.isMultiple() && !p.getDefinition().isProtected() && p.getType() != PropertyType.BINARY) names.add(p.getName()) ;
    }
    for(String name : names) add(new UIStringInput(name, node != null && node.hasProperty(name) ? node.getProperty(name).getString() : "")) ;
    if(residual) {
      add(new UIStringInput(NEW_PROPERTY, "")) ;
      add(new UIStringInput(NEW_VALUE, "")) ;
    }
  }

  static public class SaveActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UINodeForm uiForm = (UINodeForm) event.getComponent() ;
      UIJCRExplorer uiExplorer = (UIJCRExplorer) uiForm.getAncestorOfType(UIJCRExplorer.class) ;
      try {
        // For a new node, addNode uses the NODE_NAME field as the name and typeName_ as the
        // primary type.
        Node node = uiForm.path_ != null ? (Node) uiExplorer.getSession().getItem(uiForm.path_) :
          uiExplorer.getSelectNode().addNode(uiForm.getUIInput(NODE_NAME).getValue(), uiForm.typeName_) ;
        for(UIInput input : uiForm.getUIInputs().values()) {
          String name = input.getName() ;
          if(name.equals(NODE_NAME) || name.equals(NEW_PROPERTY) || name.equals(NEW_VALUE)) continue ;
          // An empty field on a property the node has removes it, because setting a property to
          // null deletes it in JCR. An empty field with no such property is ignored.
          if(input.getValue().length() > 0) node.setProperty(name, input.getValue()) ;
          else if(node.hasProperty(name)) node.setProperty(name, (String) null) ;
        }
        UIInput newProperty = uiForm.getUIInput(NEW_PROPERTY) ;
        // The free pair is applied only when a property name was typed; its value may be empty.
        if(newProperty != null && newProperty.getValue().length() > 0) node.setProperty(newProperty.getValue(), uiForm.getUIInput(NEW_VALUE).getValue()) ;
        // Re-selects the same node; the session is not saved here.
        uiExplorer.setSelectNode(uiExplorer.getSelectNode()) ;
      } catch(Exception ex) {
        // Any repository error, such as a bad name or a constraint, is handed to the exception
        // manager for the page's messages.
        JCRExceptionManager.process(findInformationProvider(uiForm), ex) ;
      }
    }
  }
}
