/*
 * Runs the command toolbar and panel switching for a JCR node explorer view. The constructor
 * builds a toolbar whose buttons each carry one "op" parameter. It adds the child panels and
 * registers a nested listener class under each op value, so a button click reaches the listener
 * with the same key. Most listeners only choose which child panel renders through
 * setRenderedComponent. The remove, save-node and save-session listeners instead act on the node
 * or session held by the enclosing UIJCRExplorer, then post a message through the information
 * provider.
 */
package org.welvelix.portlets.content.jcr.component;

import javax.jcr.Node;

import org.welvelix.container.PortalContainer;
import org.welvelix.faces.application.ExoFacesMessage;
import org.welvelix.faces.core.component.InformationProvider;
import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.UIToolbar;
import org.welvelix.faces.core.component.model.Button;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.services.cms.CmsConfigurationService;

public class UIViewController extends UIExoCommand{

  /**
   * Each op name is the key that links a toolbar button's parameter to the listener registered for
   * it. String literals are already interned by the language, so these constants are the same
   * instances as equal literals elsewhere.
   */
  public final static String VIEW_CHILDREN        = "viewChildren".intern() ;
  public final static String VIEW_DATA            = "viewData".intern() ;
  public final static String SEARCH               = "search".intern() ;
  public final static String VIEW_PROPERTIES      = "viewProperties".intern() ;
  public final static String IMPORT_NODE          = "importNode".intern() ;
  public final static String EXPORT_NODE          = "exportNode".intern() ;
  public final static String ADD_CHILD            = "addChild".intern() ;
  public final static String SAVE_NODE            = "saveNode".intern() ;
  public final static String REMOVE_NODE          = "removeNode".intern() ;
  public final static String EDIT_NODE            = "editNode".intern() ;
  public final static String SAVE_SESSION         = "saveSession".intern() ;
  
  /**
   * Each array is built once and shared by the buttons of every controller instance. It holds a
   * single "op" parameter whose value equals the key passed to addActionListener in the
   * constructor.
   */
  public static Parameter[] VIEW_CHILDREN_PARAMS =  {new Parameter("op", VIEW_CHILDREN)} ;
  public static Parameter[] VIEW_DATA_PARAMS =  {new Parameter("op", VIEW_DATA)} ;
  public static Parameter[] SEARCH_PARAMS =  {new Parameter("op", SEARCH)} ;
  public static Parameter[] VIEW_PROPS_PARAMS =  {new Parameter("op", VIEW_PROPERTIES)} ;
  public static Parameter[] ADD_CHILD_PARAMS =  {new Parameter("op", ADD_CHILD)} ;
  public static Parameter[] SAVE_NODE_PARAMS =  {new Parameter("op", SAVE_NODE)} ;
  public static Parameter[] REMOVE_NODE_PARAMS =  {new Parameter("op", REMOVE_NODE)} ;
  public static Parameter[] EDIT_NODE_PARAMS =  {new Parameter("op", EDIT_NODE)} ;
  public static Parameter[] SAVE_SESSION_PARAMS =  {new Parameter("op", SAVE_SESSION)} ;
  public static Parameter[] IMPORT_NODE_PARAMS =  {new Parameter("op", IMPORT_NODE)} ;
  public static Parameter[] EXPORT_NODE_PARAMS =  {new Parameter("op", EXPORT_NODE)} ;
  
  /**
   * Order matters here: the toolbar is added straight to the children before any addChild call, so
   * it is the first child. Every panel is created before the listeners that switch between them
   * are registered.
   */
  public UIViewController() throws Exception {
    setRendererType("ChildrenRenderer") ;
    UIToolbar uitoolbar = new UIToolbar("UIToolbar") ;
    // Left-side buttons open viewing panels (children, data, search, properties, export); the
    // labels are message-binding expressions resolved when rendered.
    uitoolbar.addLeftButton(new Button("#{UIViewController.button.view-children}", VIEW_CHILDREN_PARAMS)) ;
    uitoolbar.addLeftButton(new Button("#{UIViewController.button.view-data}", VIEW_DATA_PARAMS)) ;
    uitoolbar.addLeftButton(new Button("#{UIViewController.button.search}", SEARCH_PARAMS)) ;
    uitoolbar.addLeftButton(new Button("#{UIViewController.button.view-properties}", VIEW_PROPS_PARAMS)) ;
    uitoolbar.addLeftButton(new Button("#{UIViewController.button.export-node}", EXPORT_NODE_PARAMS)) ;
    
    // Right-side buttons cover changes to the repository: add, edit, remove, import, save node and
    // save session.
    uitoolbar.addRightButton(new Button("#{UIViewController.button.add-child}", ADD_CHILD_PARAMS)) ;
    uitoolbar.addRightButton(new Button("#{UIViewController.button.edit-node}", EDIT_NODE_PARAMS)) ;
    uitoolbar.addRightButton(new Button("#{UIViewController.button.remove-node}", REMOVE_NODE_PARAMS)) ; 
    uitoolbar.addRightButton(new Button("#{UIViewController.button.import-node}", IMPORT_NODE_PARAMS)) ;
    uitoolbar.addRightButton(new Button("#{UIViewController.button.save-node}", SAVE_NODE_PARAMS)) ;
    uitoolbar.addRightButton(new Button("#{UIViewController.button.save-session}", SAVE_SESSION_PARAMS)) ;
    getChildren().add(uitoolbar) ;

    // UIChildrenInfo is the only panel left rendered, so it is the default view. The rest are
    // hidden until a listener selects them. UINodeTypeInfo and UIListNodeType get no button or
    // listener in this class.
    addChild(UIChildrenInfo.class) ;
    addChild(UIJCRDataViewer.class).setRendered(false) ;
    addChild(UIPropertiesInfo.class).setRendered(false) ;
    addChild(UINodeTypeInfo.class).setRendered(false) ;
    addChild(UIListNodeType.class).setRendered(false) ;
    addChild(UINodeFormController.class).setRendered(false) ;
    addChild(UIExport.class).setRendered(false) ;
    addChild(UIImport.class).setRendered(false) ;
    addChild(UIJCRSearcher.class).setRendered(false) ;
    
    // Eleven listeners are registered against the eleven op constants, one per toolbar button.
    // CancelActionListener is not registered here.
    addActionListener(UIViewController.ViewChildrenActionListener.class, VIEW_CHILDREN) ;
    addActionListener(UIViewController.ViewDataActionListener.class, VIEW_DATA) ;
    addActionListener(UIViewController.ViewPropertiesActionListener.class, VIEW_PROPERTIES) ;
    addActionListener(UIViewController.AddChildActionListener.class, ADD_CHILD) ;
    addActionListener(UIViewController.EditNodeActionListener.class, EDIT_NODE) ;
    addActionListener(UIViewController.RemoveNodeActionListener.class, REMOVE_NODE) ;
    addActionListener(UIViewController.SaveNodeActionListener.class, SAVE_NODE) ;
    addActionListener(UIViewController.SaveSessionActionListener.class, SAVE_SESSION) ;
    addActionListener(UIViewController.ExportNodeActionListener.class, EXPORT_NODE) ;
    addActionListener(UIViewController.ImportNodeActionListener.class, IMPORT_NODE) ;
    addActionListener(UIViewController.SearchActionListener.class, SEARCH) ;
  }

  /** The path of the template that shows a node in the JCR view. */
  public String getTemplate() {
    // The configuration service is looked up from the portal container on every call, and the path
    // is read under the key "jcrViewTemplate"; nothing is cached.
    return ((CmsConfigurationService) PortalContainer.getComponent(CmsConfigurationService.class)).getJcrPath("jcrViewTemplate") ;
  }

  static  public class ViewDataActionListener extends ExoActionListener  {
    public ViewDataActionListener(){}
    public void execute(ExoActionEvent event) throws Exception {
      // The cast assumes the event was fired by this controller, as the addActionListener
      // registration arranges.
      UIViewController uicomp = (UIViewController) event.getComponent() ;
      uicomp.setRenderedComponent(UIJCRDataViewer.class) ;
    }
  }
  static  public class AddChildActionListener extends ExoActionListener  {
    public AddChildActionListener(){}
    public void execute(ExoActionEvent event) throws Exception {
      UIViewController uicomp = (UIViewController) event.getComponent() ;
      // Both add and edit share one form-controller child. The form is switched to new-node mode
      // before the panel is made visible, so the panel renders in the right mode.
      UINodeFormController uiNewNodeController = (UINodeFormController) uicomp.getChildComponentOfType(UINodeFormController.class) ;
      uiNewNodeController.showNewNodeForm() ;
      uicomp.setRenderedComponent(UINodeFormController.class) ;
    }
  }
  static  public class EditNodeActionListener extends ExoActionListener  {
    public EditNodeActionListener(){}
    public void execute(ExoActionEvent event) throws Exception {
      UIViewController uicomp = (UIViewController) event.getComponent() ;
      // The same form child as add-child, switched to edit mode for the currently selected node.
      UINodeFormController uiNewNodeController = (UINodeFormController) uicomp.getChildComponentOfType(UINodeFormController.class) ;
      uiNewNodeController.showEditNodeForm() ;
      uicomp.setRenderedComponent(UINodeFormController.class) ;
    }
  }
  static  public class ViewChildrenActionListener extends ExoActionListener  {
    public ViewChildrenActionListener(){}
    public void execute(ExoActionEvent event) throws Exception {
      UIViewController uicomp = (UIViewController) event.getComponent() ;
      uicomp.setRenderedComponent(UIChildrenInfo.class) ;
    }
  }
  static  public class ViewPropertiesActionListener extends ExoActionListener  {
    public ViewPropertiesActionListener(){}
    public void execute(ExoActionEvent event) throws Exception {
      UIViewController uicomp = (UIViewController) event.getComponent() ;
      uicomp.setRenderedComponent(UIPropertiesInfo.class) ;
    }
  }
  static  public class RemoveNodeActionListener extends ExoActionListener  {
    public RemoveNodeActionListener(){}
    public void execute(ExoActionEvent event) throws Exception {
      UIViewController uicomp = (UIViewController) event.getComponent() ;
      // The selected node comes from the nearest UIJCRExplorer ancestor, so this controller must
      // sit inside one.
      UIJCRExplorer uiExplorer = (UIJCRExplorer) uicomp.getAncestorOfType(UIJCRExplorer.class) ;
      Node node = uiExplorer.getSelectNode() ;
      InformationProvider iprovider = findInformationProvider(uicomp)  ;
      
      // the root node cannot be removed
      if("/".equals(node.getPath())) {
        // Returns before anything changes: the selection stays on the root and only the message is
        // shown.
        iprovider.addMessage(new ExoFacesMessage("#{UIViewController.msg.remove-root}")) ;
        return ;
      }
      
      // The parent and the path are read before remove(), because a JCR item can no longer be read
      // after it is removed.
      Node parentNode = node.getParent() ;
      Object[] args = { node.getPath() } ;
      node.remove() ;
      // The selection moves to the parent so the explorer never points at the removed node. Saving
      // the parent persists the removal, since a removal is a pending change in the parent's
      // subtree. For example, removing /a/b selects /a and then saves /a.
      uiExplorer.setSelectNode(parentNode) ;
      parentNode.save() ;

      iprovider.addMessage(new ExoFacesMessage("#{UIViewController.msg.node-remove-success}", args)) ;
    }
  }
  
  static  public class SaveNodeActionListener extends ExoActionListener  {
    public SaveNodeActionListener(){}
    public void execute(ExoActionEvent event) throws Exception {
      UIViewController uicomp = (UIViewController) event.getComponent() ;
      UIJCRExplorer uiExplorer = (UIJCRExplorer) uicomp.getAncestorOfType(UIJCRExplorer.class) ;
      Node node = uiExplorer.getSelectNode() ;
      // Node.save persists only the pending changes within this node's subtree. Other unsaved
      // changes in the session stay pending.
      node.save() ;
      Object[] args = { node.getPath() } ;
      InformationProvider iprovider = findInformationProvider(uicomp)  ;
      iprovider.addMessage(new ExoFacesMessage("#{UIViewController.msg.save-node-success}", args)) ;
    }
  }

  static  public class SaveSessionActionListener extends ExoActionListener  {
    public SaveSessionActionListener(){}
    public void execute(ExoActionEvent event) throws Exception {
      UIViewController uicomp = (UIViewController) event.getComponent() ;
      UIJCRExplorer uiExplorer = (UIJCRExplorer) uicomp.getAncestorOfType(UIJCRExplorer.class) ;
      // Session.save persists every pending change in the explorer's session, not just those under
      // the selected node.
      uiExplorer.getSession().save() ;
      InformationProvider iprovider = findInformationProvider(uicomp)  ;
      iprovider.addMessage(new ExoFacesMessage("#{UIViewController.msg.save-session-success}")) ;
    }
  }
  
  static  public class ImportNodeActionListener extends ExoActionListener  {
    public ImportNodeActionListener(){}
    public void execute(ExoActionEvent event) throws Exception {
      UIViewController uicomp = (UIViewController) event.getComponent() ;
      // Import, export and search make no repository calls here; they only bring their panel into
      // view.
      uicomp.setRenderedComponent(UIImport.class) ;
    }
  }
  
  static  public class ExportNodeActionListener extends ExoActionListener  {
    public ExportNodeActionListener(){}
    public void execute(ExoActionEvent event) throws Exception {
      UIViewController uicomp = (UIViewController) event.getComponent() ;
      uicomp.setRenderedComponent(UIExport.class) ;
    }
  }
  
  static  public class SearchActionListener extends ExoActionListener  {
    public SearchActionListener(){}
    public void execute(ExoActionEvent event) throws Exception {
      UIViewController uicomp = (UIViewController) event.getComponent() ;
      uicomp.setRenderedComponent(UIJCRSearcher.class) ;
    }
  }

  /** Closes the form that fired it: the panel it was opened from shows alone again. */
  static  public class CancelActionListener extends ExoActionListener  {
    public void execute(ExoActionEvent event) throws Exception {
      // Hides whichever component fired the event. It does not pick another panel itself, so what
      // shows next depends on the other children's rendered flags.
      event.getComponent().setRendered(false) ;
    }
  }
}
