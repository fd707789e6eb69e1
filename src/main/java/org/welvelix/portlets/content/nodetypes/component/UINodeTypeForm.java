/*
 * Edits a node type's child node definitions in memory and moves between sibling views. Add and
 * edit open UIChildNodeDefinitionForm with the repository's node type manager and a sorted list of
 * namespace prefixes. That form hands definitions back through addNewChildNodeDefinition, and back
 * returns to the admin summary. Definitions are held in childDefinitions_ and written nowhere by
 * this code.
 */
package org.welvelix.portlets.content.nodetypes.component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.model.SelectItem;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.portlets.content.admin.component.UIECMAdminSummary;
import org.welvelix.services.jcr.RepositoryService;
import org.welvelix.services.jcr.core.ManageableRepository;
import org.welvelix.services.jcr.core.nodetype.NodeDefinitionValue;

/**
 * The node type being edited: it keeps the child node definitions that the child definition form
 * hands it, one per name, and opens that form to add or edit one.
 */
public class UINodeTypeForm extends UIExoCommand {

  /**
   * Fetched once in the constructor; the namespace registry and node type manager are read from it
   * on each use.
   */
  private ManageableRepository repository_ ;
  /**
   * Insertion order is kept and shown as is; getChildNodeDefinitions returns this same list.
   */
  private List<NodeDefinitionValue> childDefinitions_ = new ArrayList<NodeDefinitionValue>() ;

  public UINodeTypeForm(RepositoryService repositoryService) {
    setId("UINodeTypeForm") ;
    setRendererType("VelocityRenderer") ;
    repository_ = repositoryService.getRepository() ;
    addActionListener(AddChildActionListener.class, "addChild") ;
    addActionListener(EditChildActionListener.class, "editChild") ;
    addActionListener(BackActionListener.class, "back") ;
  }

  public List<NodeDefinitionValue> getChildNodeDefinitions() { return childDefinitions_ ; }

  /** Keeps the definition, in place of one of the same name. */
  public void addNewChildNodeDefinition(NodeDefinitionValue definition) {
    // A linear search by name. A match is replaced in its slot, so editing keeps a definition's
    // position, and a new name is appended.
    for(int i = 0; i < childDefinitions_.size(); i++) {
      if(childDefinitions_.get(i).getName().equals(definition.getName())) {
        childDefinitions_.set(i, definition) ;
        return ;
      }
    }
    childDefinitions_.add(definition) ;
  }

  /** The repository's namespace prefixes as options, the empty prefix first. */
  List<SelectItem> getNamespaces() throws Exception {
    String[] prefixes = repository_.getNamespaceRegistry().getPrefixes() ;
    // Sorting puts the empty prefix first, because "" orders before every other string.
    Arrays.sort(prefixes) ;
    List<SelectItem> options = new ArrayList<SelectItem>() ;
    // Each prefix is both the value and the label of its option.
    for(String prefix : prefixes) options.add(new SelectItem(prefix, prefix)) ;
    return options ;
  }

  /** Shows the child definition form cleared, the node type manager set. */
  UIChildNodeDefinitionForm openChildForm() throws Exception {
    UIChildNodeDefinitionForm uiForm = (UIChildNodeDefinitionForm) getSibling(UIChildNodeDefinitionForm.class) ;
    // Passing nulls and false opens the form with no definition loaded; editing loads one
    // afterwards.
    uiForm.update(repository_.getNodeTypeManager(), null, null, getNamespaces(), false) ;
    setRenderedSibling(UIChildNodeDefinitionForm.class) ;
    return uiForm ;
  }

  public static class AddChildActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      ((UINodeTypeForm) event.getComponent()).openChildForm() ;
    }
  }

  public static class EditChildActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UINodeTypeForm uiNodeType = (UINodeTypeForm) event.getComponent() ;
      // objectId carries the definition's name, as chosen in the rendered list.
      String name = event.getParameter("objectId") ;
      for(NodeDefinitionValue definition : uiNodeType.childDefinitions_) {
        // Each definition with that name opens the form and loads itself into it.
        if(definition.getName().equals(name)) uiNodeType.openChildForm().updateEdit(definition, uiNodeType.getNamespaces()) ;
      }
    }
  }

  public static class BackActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      ((UINodeTypeForm) event.getComponent()).setRenderedSibling(UIECMAdminSummary.class) ;
    }
  }
}
