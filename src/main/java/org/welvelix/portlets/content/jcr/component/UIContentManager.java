/*
 * Shows one node of a content repository in an explorer and handles the actions started from that
 * view. onChange is the entry point. The explorer calls it with a node, and it resets the
 * language, points the delegate at the node and rebuilds the paged child list from getChildrenMap.
 * The getters answer the view's questions about permissions, node types, versions, languages and
 * relations. Most of them read node_, delegate and uiExplorer_, so onChange must run before the
 * view renders. Each action name is bound in the constructor to a static listener that reads an
 * "objectId" parameter: either a plain path or name, or a "workspace:/path" id that is resolved in
 * a session on that workspace.
 */
package org.welvelix.portlets.content.jcr.component;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.jcr.AccessDeniedException;
import javax.jcr.ItemNotFoundException;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.PathNotFoundException;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.PropertyType;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.Value;
import javax.jcr.nodetype.NodeType;
import javax.jcr.nodetype.PropertyDefinition;
import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.runtime.resource.ResourceManager;
import org.welvelix.container.PortalContainer;
import org.welvelix.container.SessionContainer;
import org.welvelix.faces.application.ExoFacesMessage;
import org.welvelix.faces.cms.CMSDelegate;
import org.welvelix.faces.cms.CMSUtils;
import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.UIPageListIterator;
import org.welvelix.faces.core.component.model.PageListDataHandler;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.portal.Information;
import org.welvelix.portlets.content.ContentPageList;
import org.welvelix.portlets.content.JCRUtil;
import org.welvelix.portlets.content.jcr.AlphaNodeComparator;
import org.welvelix.portlets.content.jcr.JCRExceptionManager;
import org.welvelix.portlets.content.jcr.PropertiesComparator;
import org.welvelix.portlets.content.jcr.TypeNodeComparator;
import org.welvelix.portlets.content.jcr.component.model.ClipboardCommand;
import org.welvelix.portlets.content.jcr.component.model.Preference;
import org.welvelix.services.cms.JCRSessionManager;
import org.welvelix.services.cms.actions.ActionServiceContainer;
import org.welvelix.services.cms.templates.TemplateService;
import org.welvelix.services.grammar.wiki.WikiContext;
import org.welvelix.services.grammar.wiki.WikiEngineService;
import org.welvelix.services.jcr.RepositoryService;
import org.welvelix.services.jcr.core.ExtendedNode;
import org.welvelix.services.security.SecurityService;
import org.welvelix.velocity.utils.VelocityUtils;

/**
 * Acts as the change listener for the explorer. Every change of the selected node reaches this
 * component through onChange, which swaps node_, delegate's node and the page list together.
 */
public class UIContentManager extends UIExoCommand implements ChangeNodeListener{
  
  /**
   * isEditPossible(Node) rejects a node whose primary type is any of these. The test uses
   * isNodeType, so a type that inherits from one of them is rejected as well.
   */
  public final static String [] NON_EDITABLE_NODETYPES = {"nt:unstructured", "nt:folder","nt:resource"};
  /**
   * isPastePossible compares the exact primary type name against these, so unlike the edit check,
   * a subtype of nt:folder does not accept a paste.
   */
  public final static String [] PASTE_TYPES = {"nt:unstructured", "nt:folder"};
  /**
   * Marker meaning "show the node itself". getNode only switches to a translation when language_
   * differs from this value and from the node's own exo:language.
   */
  public final static String DEFAULT_LANGUAGE = "default".intern(); 
  
  /**
   * Request parameter key for the custom action's name. getCustomActionParams writes it and
   * CustomActionListener reads it back, so both sides must use this same key.
   */
  final static public String ACTION_NAME = "actionName".intern() ;
  /**
   * Each name here is both the "op" value placed in its *_PARAMS array and the key under which the
   * constructor registers its listener. The two must stay identical, or a link would fire no
   * listener.
   */
  final static public String EDIT_DOCUMENT  = "editDocument".intern();
  final static public String RENAME_ACTION = "rename".intern();
  final static public String COPY_ACTION = "copy".intern();
  final static public String CUT_ACTION = "cut".intern();
  final static public String PASTE_ACTION = "paste".intern();
  final static public String SAVE_NODE = "saveNode".intern();
  final static public String REMOVE_NODE_ACTION = "removeNode".intern();
  final static public String CHECKIN_NODE_ACTION = "checkin".intern();
  final static public String CHECKOUT_NODE_ACTION = "checkout".intern();
  final static public String LOCK_NODE_ACTION = "lock".intern();
  final static public String UNLOCK_NODE_ACTION = "unlock".intern();
  final static public String CUSTOM_ACTION = "custom".intern() ;
  final static public String HIDE_ACTION = "hide".intern() ;
  final static public String SORT_ACTION = "sort".intern() ;
  final static public String VIEW_NODE_ACTION = "viewNode".intern();
  final static public String CHANGE_LANGUAGE_ACTION = "changeLanguage";


  /**
   * The getters below return these shared static arrays themselves, not copies. Every link built
   * from one of them carries the same single "op" pair.
   */
  static public Parameter [] CHANGE_NODE_PARAMS = { new Parameter("op", UIJCRExplorer.CHANGE_NODE_ACTION) };
  static public Parameter [] VIEW_NODE_PARAMS = { new Parameter("op", VIEW_NODE_ACTION) };
  static public Parameter [] EDIT_DOCUMENT_PARAMS = { new Parameter("op", EDIT_DOCUMENT) };
  static public Parameter [] RENAME_NODE_PARAMS = { new Parameter("op", RENAME_ACTION) };
  static public Parameter [] COPY_NODE_PARAMS = { new Parameter("op", COPY_ACTION) };
  static public Parameter [] CUT_NODE_PARAMS = { new Parameter("op", CUT_ACTION) };
  static public Parameter [] PASTE_NODE_PARAMS = { new Parameter("op", PASTE_ACTION) };
  static public Parameter [] SAVE_NODE_PARAMS = { new Parameter("op", SAVE_NODE) };
  static public Parameter [] REMOVE_NODE = { new Parameter("op", REMOVE_NODE_ACTION) };
  static public Parameter [] CHECKIN_NODE_PARAMS = { new Parameter("op", CHECKIN_NODE_ACTION) };
  static public Parameter [] CHECKOUT_NODE_PARAMS = { new Parameter("op", CHECKOUT_NODE_ACTION) };
  static public Parameter [] LOCK_NODE_PARAMS = { new Parameter("op", LOCK_NODE_ACTION) };
  static public Parameter [] UNLOCK_NODE_PARAMS = { new Parameter("op", UNLOCK_NODE_ACTION) };  
  static public Parameter [] HIDE_ACTION_PARAMS = { new Parameter("op", HIDE_ACTION) };  
  static public Parameter [] SORT_ACTION_PARAMS = { new Parameter("op", SORT_ACTION) };  
  static public Parameter [] CHANGE_LANGUAGE_ACTION_PARAMS = { new Parameter("op", CHANGE_LANGUAGE_ACTION) };

 /**
  * Number of children per row in the grid that getChildrenPerRow builds from the current page.
  */
 final static public int NB_PER_ROW = 4;
 final static public int MAC_VIEW_NB_COLUMNS = 3;
 
 /**
  * Node last passed to onChange. getChildrenMap(null), getParents and isReadAuthorized(String)
  * read its children, and so do the lock, unlock and custom-action listeners when they resolve
  * plain names.
  */
 protected Node node_;
 /**
  * Created on the first onChange and re-pointed on later ones. Every method that forwards to it
  * needs onChange to have run first, or the call meets a null field.
  */
 private CMSDelegate delegate;
 protected ActionServiceContainer actionService_;
 private SecurityService securityService_;
 private TemplateService templateService_;
 private JCRSessionManager sessionManager_;
 private UIJCRExplorer uiExplorer_;
 /**
  * Read by viewRelationEnable. ChangeNodeActionListener and HideRelationPanelActionListener set it
  * to false.
  */
 protected boolean showRelation;
 /**
  * Side result of hasChildren(Node). It is reset to false at the start of each call and set to
  * true only when non-document types are hidden and a child was skipped, so it describes only the
  * most recent call.
  */
 private boolean hasHiddenNode_ = false;
 /**
  * The only child this component adds. It holds the ContentPageList built in onChange, and
  * getDatas reads the current page from it.
  */
 private UIPageListIterator uiPageIterator_;
 private RepositoryService repositoryService_;
 /**
  * language_ applies to the node at languageNodePath_. onChange keeps the chosen language only
  * while the same path is shown again.
  */
 private String language_ = DEFAULT_LANGUAGE;
 private String languageNodePath_ = null;
 /**
  * Session id taken once at construction and passed to openSystemSession when getChildrenMap reads
  * other workspaces.
  */
 private String applicationId = null;

 /**
  * Stores the services, creates the page iterator and registers one listener class per action
  * name. The explorer found here may not be the final one: onChange overwrites uiExplorer_ with
  * whichever explorer calls it.
  */
 public UIContentManager(TemplateService templateService, SecurityService securityService, ActionServiceContainer actionService, RepositoryService repositoryService, JCRSessionManager sessionManager) {
    setId("UIContentManager") ;
    setRendererType("VelocityRenderer") ;
    repositoryService_ = repositoryService;
    templateService_ = templateService;
    securityService_ = securityService;
    actionService_ = actionService;
    sessionManager_ = sessionManager;
    uiPageIterator_ = new UIPageListIterator(new PageListDataHandler());
    applicationId = SessionContainer.getInstance().getSessionId();
    getChildren().add(uiPageIterator_);
    uiExplorer_ = (UIJCRExplorer)getAncestorOfType(UIJCRExplorer.class) ;
    showRelation = false;    
    addActionListener(ChangeNodeActionListener.class, UIJCRExplorer.CHANGE_NODE_ACTION);
    addActionListener(ViewNodeActionListener.class, VIEW_NODE_ACTION);
    addActionListener(EditContentActionListener.class, EDIT_DOCUMENT);
    addActionListener(CopyActionListener.class, COPY_ACTION);
    addActionListener(CutActionListener.class, CUT_ACTION);
    addActionListener(PasteActionListener.class, PASTE_ACTION);
    addActionListener(RenameActionListener.class, RENAME_ACTION);
    addActionListener(SaveNodeActionListener.class, SAVE_NODE);       
    addActionListener(RemoveNodeActionListener.class, REMOVE_NODE_ACTION) ;    
    addActionListener(CheckinNodeActionListener.class, CHECKIN_NODE_ACTION) ;
    addActionListener(CheckoutNodeActionListener.class, CHECKOUT_NODE_ACTION) ;
    addActionListener(LockActionListener.class, LOCK_NODE_ACTION);
    addActionListener(UnlockActionListener.class, UNLOCK_NODE_ACTION);
    addActionListener(CustomActionListener.class, CUSTOM_ACTION);
    addActionListener(HideRelationPanelActionListener.class, HIDE_ACTION);
    addActionListener(SortActionListener.class, SORT_ACTION) ;
    addActionListener(ChangeLanguageActionListener.class, CHANGE_LANGUAGE_ACTION) ;   
  }
  /**
   * Looks the UUID up through the explorer's system session, not through getSession(), which the
   * other lookups in this component use.
   */
  public Node getNodeByUUID(String uuid) throws Exception {
    return uiExplorer_.getSystemSession().getNodeByUUID(uuid);
  }
  /**
   * Makes node the shown node. It keeps or resets the language, stores the node and its explorer,
   * points the delegate at the node, and replaces the page list with the readable children from
   * getChildrenList, paged by the explorer's nodes-per-page preference.
   */
  public void onChange(UIJCRExplorer uiExplorer, Node node) throws Exception {
    // Another node starts again at the default language; the same node shown again keeps it.
    if(!node.getPath().equals(languageNodePath_)) language_ = DEFAULT_LANGUAGE;
    languageNodePath_ = node.getPath();
    node_ = node;
    uiExplorer_ = uiExplorer;
    if(delegate == null) {
      delegate = new CMSDelegate(node);
    } else {
      delegate.setNode(node);
    }
    // The children are read after node_ is updated, because getChildrenList lists node_'s children
    // through getChildrenMap(null).
    List childrenList = getChildrenList();
    int pageSize = uiExplorer.getPreference().getNodesPerPage();
    uiPageIterator_.setPageList(new ContentPageList(childrenList, pageSize));
    // A page size of Integer.MAX_VALUE puts every child on one page, so the pager is hidden. Any
    // other size shows it.
    if(pageSize == Integer.MAX_VALUE) {
      uiPageIterator_.setRendered(false);
    } else {
      uiPageIterator_.setRendered(true);
    }
    setRendered(true);
  }  
  public boolean hasPropertyContent(Node node,String property) {
    return delegate.hasPropertyContent(node, property);
  }  
  /**
   * Walks down node_'s path from the root of the explorer's session, one segment at a time. The
   * result runs from the root's child to node_ and excludes the root. For example, "/a/b" splits
   * into "", "a" and "b". The empty first segment is skipped, giving [/a, /a/b]. node_ at the root
   * gives an empty list.
   */
  public List getParents() throws Exception  {
    List parents = new ArrayList();
    Node rootNode = uiExplorer_.getSession().getRootNode();
    String[] arrayPath = node_.getPath().split("/");
    for(int i = 0; i < arrayPath.length; i++) {
      if(arrayPath[i] == null || arrayPath[i].trim().length() <= 0) continue;
      parents.add(rootNode.getNode(arrayPath[i].trim()));
      rootNode = rootNode.getNode(arrayPath[i].trim());
    }
    return parents;
  }
  
  /**
   * True when node is not the child of node_ with its name, as for a referencing node that
   * getChildrenMap adds from elsewhere. A same-named child at a different path also gives true,
   * and so does any exception. Only a real child of node_ gives false.
   */
  public boolean isPreferenceNode(Node node) {
	  try {
      if(!node_.hasNode(node.getName())) return true;
      Node childNode = node_.getNode(node.getName());
      if(!childNode.getPath().equals(node.getPath())) return true;
      return false;
	  }catch (Exception e) {
      return true;
    }
  }
  
  /**
   * False when node_ has a child of that name. Otherwise it is false when node_'s parent has one
   * and true when it does not. Any exception gives true, including getParent on the root, which
   * has no parent.
   */
  public boolean isPreferenceNodeMac(Node node) {

	  try {
		  if(node_.hasNode(node.getName())) return false;
		  Node parent = node_.getParent();
		  if(!parent.hasNode(node.getName())) return true;
		  return false;
	  }catch (Exception e) {
		  return true;
	  }
  }

  private boolean isReferenceableNode(Node node) throws Exception {
    return node.isNodeType("mix:referenceable");
  }
  
  /**
   * A same-name sibling after the first carries an index in its path, as in "/a/doc[2]", so a path
   * ending in "]" marks it. The first sibling's path has no index and gives false.
   */
  public boolean isSameNameSibling(Node node) throws Exception {
	  if(node.getPath().endsWith("]")) return true;
	  return false;
  }
  
  /**
   * The relation panel needs three things: a node type the delegate supports, an exo:relation
   * property on node_, and showRelation set.
   */
  public boolean viewRelationEnable() throws Exception {
    if(!isNodeTypeSupported()) return false ;
    if(!node_.hasProperty("exo:relation")) return false ;
    return showRelation ;
  }
  
  public boolean isJcrViewEnable() {
    return uiExplorer_.getPreference().isJcrEnable();
  }
  
  /**
   * checkPermission throws when access is refused. Any exception, not only a refusal, becomes
   * false here.
   */
  public boolean isReadAuthorized(ExtendedNode node) {
    try {
      node.checkPermission("read");
      return true;
    }catch (Exception e) {
      return false ;
    }
  }
  
  /**
   * Accepts a path or a bare name and keeps only the part after the last "/", looked up as a
   * direct child of node_. For example, "/x/y/doc" looks up node_'s child "doc". A missing child
   * throws instead of returning false.
   */
  public boolean isReadAuthorized(String name) throws RepositoryException {
    name = name.substring(name.lastIndexOf("/") + 1);
    ExtendedNode node = (ExtendedNode)node_.getNode(name);
    return isReadAuthorized(node);
  }

  private boolean isReadable(Node node) {
    return (isReadAuthorized((ExtendedNode)node));
  }

  /**
   * Owner taken from the node's ACL. Any failure, including a cast failure on the ExtendedNode
   * cast, leaves the empty string.
   */
  public String getNodeOwner() {
    String owner = "";
    try {
      owner = ((ExtendedNode)node_).getACL().getOwner();
    }catch (Exception e) {
    }
    return owner;
  }
  
  /**
   * Asks the servlet container whether the request user has the "admin" role. This is separate
   * from the repository permissions checked elsewhere in this component.
   */
  public boolean hasAdminRole() {
    return FacesContext.getCurrentInstance().getExternalContext().isUserInRole("admin");
  }

  public boolean hasChildren() throws Exception {
    return hasChildren(null);
  }
  
  /**
   * Hidden items count as shown only when both preferences are on: non-document types and
   * preference documents.
   */
  public boolean isShowedHidden() {
    Preference preferences = uiExplorer_.getPreference();
    if(preferences.isShowNonDocumentType() && preferences.isShowPreferenceDocuments()) {
      return true;
    }
    return false;
  }
  
  /**
   * A null pNode means node_. With non-document types hidden, only children typed nt:unstructured
   * or nt:folder, or with a document template, count, and hasHiddenNode_ records whether any other
   * child was skipped. With them shown, the answer is just hasNodes. Any exception gives false.
   * Read permission is not checked here, unlike in getChildrenMap.
   */
  public boolean hasChildren(Node pNode) {
    UIJCRExplorer explorer = (UIJCRExplorer)getAncestorOfType(UIJCRExplorer.class) ;
    Preference pref = explorer.getPreference() ;
    hasHiddenNode_ = false;
    List<Node> temp = new ArrayList<Node>();
    try {
      if(!pref.isShowNonDocumentType()) {
        Node child;
        NodeIterator childrenIterator;
        if(pNode == null) childrenIterator = node_.getNodes();
        else childrenIterator = pNode.getNodes();
        List documentTypes = templateService_.getDocumentTemplates();
        while(childrenIterator.hasNext()){
          child = childrenIterator.nextNode();
          NodeType type = child.getPrimaryNodeType();
          // Folder-like types count as visible even when they have no document template.
          if("nt:unstructured".equals(type.getName()) || "nt:folder".equals(type.getName())) {
            temp.add(child);
          } else {
            if(documentTypes.contains(type.getName())) {
              temp.add(child);
            } else {
              hasHiddenNode_ = true;
            }
          }
        }
        if(temp.size() > 0) {
          return true;
        }
        return false;
      }
  	  if(pNode == null) return node_.hasNodes();
  	  return pNode.hasNodes();
    }catch (Exception e) {
      return false;
    }
  }
  
  public Parameter [] getChangeNodeParams() { return CHANGE_NODE_PARAMS ; }
  public Parameter [] getViewNodeParams() { return VIEW_NODE_PARAMS ; }
  public Parameter [] getHideRelationParams() { return HIDE_ACTION_PARAMS ; }
  public Parameter [] getEditDocumentParams() { return EDIT_DOCUMENT_PARAMS; }
  public Parameter [] getRenameParams() { return RENAME_NODE_PARAMS; }
  public Parameter [] getCopyParams() { return COPY_NODE_PARAMS ; }   
  public Parameter [] getCutParams() { return CUT_NODE_PARAMS ; }
  public Parameter [] getPasteParams() { return PASTE_NODE_PARAMS ; }

  /** Whether the selected node may receive a paste: its primary type is one of PASTE_TYPES. */
  public boolean isPastePossible() throws Exception {
    for(String type : PASTE_TYPES) {
      if(type.equals(node_.getPrimaryNodeType().getName())) return true;
    }
    return false;
  }
  public Parameter [] getSaveParams() { return SAVE_NODE_PARAMS ; }
  public Parameter [] getDeleteParams() { return REMOVE_NODE ; }
  public Parameter [] getCheckinParams() { return CHECKIN_NODE_PARAMS ; }
  public Parameter [] getCheckoutParams() { return CHECKOUT_NODE_PARAMS ; }
  public Parameter [] getLockParams() { return LOCK_NODE_PARAMS ; }
  public Parameter [] getUnlockParams() { return UNLOCK_NODE_PARAMS ; }
  public Parameter [] getSortParams() { return SORT_ACTION_PARAMS ; }
  public Parameter [] getChangeLanguageParams() { return CHANGE_LANGUAGE_ACTION_PARAMS ; }  

  /**
   * Builds a new array on each call because it carries the action name as a second parameter, next
   * to the "op" value for CUSTOM_ACTION.
   */
  public Parameter [] getCustomActionParams(String actionName) { 
    return new Parameter[] { new Parameter("op", CUSTOM_ACTION), new Parameter(ACTION_NAME, actionName) };
   }

  /**
   * getNodeType is called only as a probe: if it throws, the view is the empty string. Otherwise
   * the view controller's template wins when the JCR view preference is on, then the node type's
   * own template, then the controller's template again. Each result is prefixed "jcr:".
   */
  public String getViewToParse() throws Exception {
    try {
      getNodeType();
    } catch (Exception e) {
      return "";
    }
  	UIJCRExplorer explorer = (UIJCRExplorer)getAncestorOfType(UIJCRExplorer.class);
    UIViewController viewController = (UIViewController)explorer.getChildComponentOfType(UIViewController.class);
    if(isJcrViewEnable()) return "jcr:" + viewController.getTemplate();
    if(isNodeTypeSupported()) return "jcr:" + getTemplatePath();
    return "jcr:" + viewController.getTemplate();
  }  
  
  /**
   * Builds the columns of a column view as a list of iterators over nodes. With nbColumns at 1,
   * columnMax is 1 or 0, so the loop that climbs parents never runs and selectedNode stays the
   * selected node. For a non-root selection the columns are: its parent alone, the parent's
   * children if any, then its own children if any. For the root they are: the root alone, then its
   * children.
   */
  public Collection getNodeIteratorList() throws Exception {
    int nbColumns = 1;
    UIJCRExplorer uiExplorer = (UIJCRExplorer)getAncestorOfType(UIJCRExplorer.class);
    // refresh(false) drops unsaved changes in the explorer session before reading, so the columns
    // show saved state.
    uiExplorer.getSession().refresh(false);
    Node currentNode = uiExplorer.getSelectNode();
    int i = 1;
    boolean rootFirst = false;  
    String currentPath = currentNode.getPath();  
    List<Iterator> iteratorList = new ArrayList<Iterator>(nbColumns);
    
    int columnMax = nbColumns;  
    if(hasChildren(currentNode)) --columnMax;
  
    Node selectedNode = currentNode;
    while(i < columnMax) {
      try {
        selectedNode = selectedNode.getParent();        
        ++i;
      } catch (Exception e) {
        rootFirst = true;
        break;
      } 
    }      
    // A selection at "/" puts the root alone in the first column and starts the child columns at
    // 2. The loop below can then produce them only because nbColumns is raised to 2 for that case.
    if("/".equals(selectedNode.getPath())) rootFirst = true;
    int start;
    if(rootFirst) {
      // A one-entry TreeMap is used only to give this column the same iterator form as the others.
      Map<String, Node> m = new TreeMap<String, Node>() ;
      start = 2;
      m.put("/", selectedNode);
      iteratorList.add(m.values().iterator());
    } else {      
      start = 1;
      try {
        Node parentNode = selectedNode.getParent();
        Map<String, Node> m = new TreeMap<String, Node>() ;
        m.put(parentNode.getPath(), parentNode) ;
        iteratorList.add(m.values().iterator()) ;
        if(hasChildren(parentNode)){
          Map nodeMap = getChildrenMap(parentNode);
          iteratorList.add(nodeMap.values().iterator()) ; 
        }
      } catch (Exception e) {
        // Any failure while reading the parent column returns null instead of a partial list.
        return null ; 
      }
    }  
    int column;
    if("/".equals(currentNode.getPath())) nbColumns = 2;
    // Stops at the first node without children, so a leaf selection adds no column of its own
    // children.
    for(column = start; column <= nbColumns; ++column) {   
      if(!hasChildren(selectedNode)) break;
      Map nodeMap = getChildrenMap(selectedNode);     
      iteratorList.add(nodeMap.values().iterator());
      if(column < nbColumns) {
        Node node;
        for(Iterator iter = nodeMap.values().iterator(); iter.hasNext();) {
          node = (Node)iter.next();
          String nodePath = node.getPath();
          // Chooses the first child whose path occurs inside the selected path as the next node to
          // expand. This step runs only when more columns follow.
          if(currentPath.indexOf(nodePath) > -1) {
            selectedNode = node;
            break;
          }
        }
      }         
    }
    return iteratorList;    
  }
  
  /**
   * Returns the children of pNode, or of node_ when null, in a TreeMap whose keys encode the sort
   * preference: "Alphabetic", "Property", or grouping by type for any other value. Unreadable
   * children are left out. When preference documents are shown and the node is referenceable,
   * nodes that reference it in each workspace are listed first.
   */
  public Map getChildrenMap(Node pNode) throws Exception {
    UIJCRExplorer explorer = (UIJCRExplorer)getAncestorOfType(UIJCRExplorer.class) ;
    Preference pref = explorer.getPreference() ;
    String order = pref.getOrder() ;
    String sort = pref.getSort() ; 
    String property = pref.getProperty();
    List<Node> temp = new ArrayList<Node>();
    Iterator childrenIterator;
    Node tempNode;
    if(pNode == null) {
      childrenIterator = node_.getNodes();
      tempNode = node_;
    } else {
      childrenIterator = pNode.getNodes();
      tempNode = pNode;
    }
    // A referencing node whose path contains "jcr:system" after its first character is kept from
    // the session it was found in. Any other referencing node is read again by path through
    // currentSession, and getItem throws if that path is missing there.
    Session currentSession = tempNode.getSession();
    // also list the nodes of every workspace that reference this node; a workspace without this
    // node is skipped
    if(isReferenceableNode(tempNode) && pref.isShowPreferenceDocuments()) { 
      String[] workspaces = repositoryService_.getRepository().getWorkspaceNames();
      for(String workspace: workspaces) {
        Session session = sessionManager_.openSystemSession(workspace, applicationId);
        Node taxonomyNode;
        try {
          taxonomyNode = session.getNodeByUUID(tempNode.getUUID());
        } catch (ItemNotFoundException e) {
          continue;
        }
        PropertyIterator categoriesIter = taxonomyNode.getReferences();
        while(categoriesIter.hasNext()) {
          Property exoCategoryProp = categoriesIter.nextProperty();
          
          Node refNode = exoCategoryProp.getParent();
          String path = refNode.getPath();
          if (refNode.getPath().indexOf("jcr:system") >0) {
            temp.add(refNode);
          } else {
            temp.add((Node) currentSession.getItem(path));
          } 
        }
      }
    }
    // Same filter as hasChildren, except that children without a template are dropped without
    // setting hasHiddenNode_. This loop uses up childrenIterator.
    if(!pref.isShowNonDocumentType()) {
      Node node;
      List documentTypes = templateService_.getDocumentTemplates();
      while(childrenIterator.hasNext()){
        node = (Node)childrenIterator.next();
        NodeType type = node.getPrimaryNodeType();
        if("nt:unstructured".equals(type.getName()) || "nt:folder".equals(type.getName())) {
          temp.add(node);
        } else {
          if(documentTypes.contains(type.getName())) temp.add(node);
        }
      }
    } 
    // With temp non-empty, the listing switches to temp. If the filter above ran, childrenIterator
    // is already used up and nothing more is added. If non-document types are shown, temp holds
    // only referencing nodes and every child is appended after them. With temp empty the original
    // iterator is kept, which is empty when the filter ran.
    if (temp.size() > 0) {
      while (childrenIterator.hasNext()) {
        temp.add((Node)childrenIterator.next());
      }
      childrenIterator = temp.iterator();
    }
    // j rises once per keyed child and makes every key unique, even for equal names or values.
    int j = 0;
    String nodeType = "";
    Map nodesMap;    
    // The prefix "1" for folders (nt:folder, nt:unstructured, exo:taxonomy) and "2" for all else
    // keeps the two kinds apart. The ordering itself comes from AlphaNodeComparator with the order
    // preference. A child whose type lookup throws ends up in group "2".
    if("Alphabetic".equals(sort)) {
      nodesMap = new TreeMap<String, Node>(new AlphaNodeComparator(order));
      Node childNode ;
      while (childrenIterator.hasNext()) {
        childNode = (Node) childrenIterator.next();
        if(!isReadable(childNode)) continue;
        try {
          nodeType = childNode.getPrimaryNodeType().getName();
          if ("nt:unstructured".equals(nodeType)) nodeType = "nt:folder";
          if ("exo:taxonomy".equals(nodeType)) nodeType = "nt:folder";
        } catch (Exception ex) {
        }         
        if("nt:folder".equals(nodeType)) nodeType = "1";
        else nodeType = "2";
        // Each key is a group prefix, then the lower-cased name, then "/" and the running counter j.
        // The counter keeps same-named children from overwriting each other in the TreeMap. For
        // example, folder "Docs" at j=0 gives "1docs/0", and file "Docs" at j=1 gives "2docs/1".
        String key = new StringBuffer(nodeType).append(childNode.getName()).append('/').append(j).toString().toLowerCase();
        nodesMap.put(key, childNode);
        ++j;
      }
      return nodesMap;
    }
    // Prefixes swap with the order: "Ascending" gives valued nodes "1" and the rest "2", and any
    // other value reverses them. How prefixes and values then compare is left to
    // PropertiesComparator.
    if("Property".equals(sort)) {
      nodesMap = new TreeMap<String, Node>(new PropertiesComparator(order));
      Node childNode;
      String indexList = "";
      String remainList = "";
      if(order.equals("Ascending")) {
        indexList = "1";
        remainList = "2";
      } else {
        indexList = "2";
        remainList = "1";
      }
      List remainNodes = new ArrayList();
      // The label lets a failed value read jump to the next child. That path skips ++j, and the
      // node gets its key later in the remainder loop.
      out: while(childrenIterator.hasNext()) {
        childNode = (Node) childrenIterator.next();
        if(!isReadable(childNode)) continue;                
        if(childNode.hasProperty(property)) {
          NodeType nt = childNode.getPrimaryNodeType();
          PropertyDefinition[] propertiesDef = nt.getPropertyDefinitions();

          try {
            // Only a definition whose name equals the property preference is used. A child whose
            // type defines no such name adds no key in this loop and is caught by the check after
            // it.
            for(int i = 0; i < propertiesDef.length; ++i) {
              if(propertiesDef[i].getName().equals(property)) {
                int type = propertiesDef[i].getRequiredType();
                String key;
                // Only STRING, LONG, DATE and BOOLEAN definitions produce a value key. Any other
                // required type sends the node to the remaining group. A date is keyed by its
                // epoch milliseconds. For example, a date of 1000 ms at j=2 in ascending order
                // gives "11000/2".
                if(type == PropertyType.STRING) {
                  key = new StringBuffer(indexList).append(childNode.getProperty(property).getString())
                                           .append('/').append(j).toString().toLowerCase();
                  nodesMap.put(key, childNode);
                } else if(type == PropertyType.LONG) {
                  String value = String.valueOf(childNode.getProperty(property).getLong());
                  key = new StringBuffer(indexList).append(value).append('/').append(j).toString().toLowerCase();
                  nodesMap.put(key, childNode);
                } else if(type == PropertyType.DATE) {
                  String value = String.valueOf(childNode.getProperty(property).getDate().getTimeInMillis());
                  key = new StringBuffer(indexList).append(value).append('/').append(j).toString().toLowerCase();
                  nodesMap.put(key, childNode);
                } else if(type == PropertyType.BOOLEAN) {
                  String value = String.valueOf(childNode.getProperty(property).getBoolean());
                  key = new StringBuffer(indexList).append(value).append('/').append(j).toString().toLowerCase();
                  nodesMap.put(key, childNode);
                } else {
                  remainNodes.add(childNode);
                  break;
                }
              }
            }
          } catch (Exception ex) {
            remainNodes.add(childNode);
            continue out;
          }
          // Puts into the remaining group any child with the property that this loop did not key,
          // such as one whose type has no definition of that name.
          if(!nodesMap.containsValue(childNode) && !remainNodes.contains(childNode)) remainNodes.add(childNode);
        } else {
          remainNodes.add(childNode);
        }
        ++j;
      }      
      // Remaining nodes are keyed by name after the valued ones, and j keeps counting. For
      // example, in ascending order a remaining node "Img" reached at j=7 gives "2img/7".
      for(int i = 0; i < remainNodes.size(); ++i) {
        Node node = (Node) remainNodes.get(i);
        String key = new StringBuffer(remainList).append(node.getName()).append('/').append(j).toString().toLowerCase();
        nodesMap.put(key, node);
        ++j;
      }
      return nodesMap;
    }    
    // Default sort: by kind, then mime subtype, then name, ordered by TypeNodeComparator with the
    // order preference.
    nodesMap = new TreeMap<String, Node>(new TypeNodeComparator(order));
    Node childNode;
    Node jcrContentNode = null;
    String mimeType = "";
    while (childrenIterator.hasNext()) {
      childNode = (Node) childrenIterator.next();   
      if(!isReadable(childNode)) continue;
      jcrContentNode = null;
      nodeType = "default";
      mimeType = "default";
      try {
        nodeType = childNode.getPrimaryNodeType().getName();
        if ("nt:unstructured".equals(nodeType)) nodeType = "nt:folder";
        if ("exo:taxonomy".equals(nodeType)) nodeType = "nt:folder";
        // An nt:file takes its mime type from its jcr:content child, and an nt:resource from
        // itself. Other types, or any exception, keep the "default" values reset at the top of the
        // loop.
        if ("nt:file".equals(nodeType)) {
          jcrContentNode = childNode.getNode("jcr:content");
        } else if ("nt:resource".equals(nodeType)) {
          jcrContentNode = childNode;
        }
        if (jcrContentNode != null) {
          if (jcrContentNode.hasProperty("jcr:mimeType")) mimeType = jcrContentNode.getProperty("jcr:mimeType").getString();
        }
      } catch (Exception ex) {
      }
      String key;
      
      if("nt:folder".equals(nodeType)) nodeType = "folder";
      else nodeType = "file";
      // Only the part after "/" is kept, and only when there are exactly two tokens. For example,
      // "text/plain" gives "plain", and a value without "/" stays whole.
      if(!"default".equals(mimeType)) {
        StringTokenizer strTk = new StringTokenizer(mimeType, "/");
        if(strTk.countTokens() == 2) {
          strTk.nextToken();
          mimeType = strTk.nextToken();
        } 
      }
      // Key layout is kind//subtype//name, "/" and counter. For example, an nt:file at j=3 named
      // "Report.PDF" with mime type "application/pdf" gives "file//pdf//report.pdf/3". Children
      // with no readable mime type use "default" as the subtype.
      key = new StringBuffer(nodeType).append("//").append(mimeType).append("//").append(childNode.getName()).append('/').append(j).toString().toLowerCase() ;
      nodesMap.put(key, childNode) ;
      ++j;
    }
    return nodesMap ;
  }  
  
  /**
   * Reflects the last hasChildren(Node) call, which may have been for a node other than node_.
   */
  public boolean hasHiddenNode() {
    return hasHiddenNode_;
  }
  
  public boolean isRssLink() {
    return  delegate.isRssLink();
  }
  public String getRssLink() { return delegate.getRssLink(); }
  public List<Node> getRelations() throws Exception { return delegate.getRelations(); }
  public List<Node> getAttachments() throws Exception { return delegate.getAttachments(); }
  
  public String getAttachmentSize(Node node) { return delegate.getAttachmentSize(node); }

  /**
   * Always returns a list. A missing property gives an empty one, a single-valued property a
   * one-element list, and a multi-valued one all of its values in stored order.
   */
  public List<Value> getMultiValues(Node node, String name) throws Exception {
    List<Value> list = new ArrayList<Value>();
    if (!node.hasProperty(name))  return list;
    if (!node.getProperty(name).getDefinition().isMultiple()) {
      list.add(node.getProperty(name).getValue()); 
      return list;
    }
    Value[] values = node.getProperty(name).getValues();
    for (Value value : values) list.add(value);
    return list;
  }

  public Iterator getChildrenIterator() throws Exception { return getChildrenIterator(null); }

  /**
   * Items of the current page as held by the page iterator's handler for the list set in onChange.
   */
  public List getDatas() throws Exception {
    return uiPageIterator_.getPageListDataHandler().getDatas();
  }
  
  /**
   * Children come from getChildrenMap(null), so order and filtering follow the preferences. The
   * read check here repeats the one inside getChildrenMap.
   */
  private List getChildrenList() throws Exception {
    List<Node> childrenList = new ArrayList<Node>();
    Iterator itr = getChildrenIterator(null);
    while(itr.hasNext()) {
      Node node = (Node)itr.next();
      if(isReadable(node)) childrenList.add(node);
    }
    return childrenList;
  }
  
  public Iterator getChildrenIterator(Node pNode) throws Exception {
  	return getChildrenMap(pNode).values().iterator();
  }
  /**
   * Splits the current page, not all children, into rows of NB_PER_ROW.
   */
  public Collection getChildrenPerRow() throws Exception { 
    return Utils.getChildrenPerRow(NB_PER_ROW, getDatas().iterator());
  }
  /**
   * Returns an HTML fragment: the large type icon, a clearing line break, then the node name.
   */
  public String getThumbnailName(Node node) throws RepositoryException {
    return getLargeNodeTypeIcon(node) + "<br clear=all/>" + node.getName() ;
  }  
  public String getNodeFlag(javax.jcr.Node node){
    return JCRUtil.getNodeFlag(node);
  }
  
  /**
   * Returns null instead of throwing when the icon lookup fails.
   */
  public String getSmallNodeTypeIcon(Node node) {
    try {
      return CMSUtils.getSmallNodeTypeIcon(node);
    } catch (Exception e) {
      return null;
    }
  }
  /**
   * Returns nothing. It sets the reference flag held by CMSUtils to true.
   */
  public void isReferencedNode() {
    CMSUtils.setReference(true);
  }
   public String getLargeNodeTypeIcon(Node node) {   
     return CMSUtils.getLargeNodeTypeIcon(node);
  }
  
  /**
   * refresh(true) merges outside changes into the explorer session while keeping its pending ones,
   * before the checks below read it.
   */
  public boolean isEditPossible(String nodePath) throws Exception {
    boolean isEditable = true;
    Session currentSession= uiExplorer_.getSession();
    currentSession.refresh(true);
    // "workspace:path" ids are resolved in that workspace. The current workspace reuses the
    // explorer session. Any other workspace is opened with a fresh login, checked for
    // set_property, and logged out; a path missing there gives false. A plain id is looked up by its
    // last segment under the selected node.
    if(nodePath.indexOf(":/") > -1 ) {
      Node childNode;
      String workspaceName = nodePath.substring(0, nodePath.indexOf(":")).trim();
      String path = nodePath.substring(nodePath.indexOf(":") + 1);
      if(currentSession.getWorkspace().getName().equals(workspaceName)) {
        if(!currentSession.itemExists(path)) return false;
        childNode = (Node) currentSession.getItem(path);
      } else {
        Session session = repositoryService_.getRepository().login(workspaceName);
        if (session.itemExists(path)) {
          try {
            session.checkPermission(path, "set_property");
          } catch (Exception e) {
            session.logout();
            return false;
          }
        } else {
          session.logout();
          return false;
        }
        childNode = (Node) session.getItem(path);
        // The checks above only confirm set_property. Whether the node can be edited is then
        // decided by its type through isEditPossible(Node).
        isEditable =  isEditPossible(childNode);  
        session.logout();
      }
     } else {
      Node childNode;
      Node currentNode = uiExplorer_.getSelectNode();
      String name = nodePath.substring(nodePath.lastIndexOf("/") + 1);
      if(!currentNode.hasNode(name)) return false;
      childNode = currentNode.getNode(name);
      isEditable =  isEditPossible(childNode);
    }
    return isEditable;
  }
  
  /**
   * Both add_node and set_property are checked in one call. Any exception, including a failed
   * cast, gives false.
   */
  public boolean hasEditPermissions(Node editNode) {
    try {
      ((ExtendedNode)editNode).checkPermission("add_node,set_property");
      return true;
    } catch (Exception e) {
      return false;
    }
    
  }
  public boolean hasRemovePermissions(Node curNode) {
    try {
      ((ExtendedNode)curNode).checkPermission("remove");
      return true;
    } catch (Exception e) {
      return false;
    }
    
  }  
  /**
   * For example, an nt:folder or nt:unstructured node gives false, while an nt:file does not match
   * any of the listed types and gives true.
   */
  public boolean isEditPossible(Node node) throws Exception {
    NodeType nodeType =  node.getPrimaryNodeType();
    for (String nonEditableType : NON_EDITABLE_NODETYPES) {
      if (nodeType.isNodeType(nonEditableType)) return false;
    }
    return true;
  }
  
  /**
   * Returns the translation child "languages/<language_>" when a language other than the default
   * and other than the node's exo:language is chosen; otherwise the delegate's node. For example,
   * with exo:language "en", language_ "fr" gives languages/fr, and "en" gives the node itself. A
   * chosen language with no such child throws.
   */
  public Node getNode() throws Exception {
    Node node = delegate.getNode();
    if(node.hasProperty("exo:language")) {
      String defaultLang = node.getProperty("exo:language").getString();
      if(!language_.equals(DEFAULT_LANGUAGE)) {
        if(!language_.equals(defaultLang)) {
          return node.getNode("languages/"+language_);
        }
      }
    }
    return node;    
  }
  
  /**
   * Lists the children under "languages", then adds the node's own exo:language if it is not
   * already there. For example, children fr and de with exo:language en give [fr, de, en].
   * exo:language is read first, so a node without it throws even when it has no languages.
   */
  public List getSupportedLocalise() throws Exception {
    List<String> localeNames = new ArrayList<String>();
    Node currentNode = delegate.getNode();
    String defaultLocale = currentNode.getProperty("exo:language").getString();
    if(!currentNode.hasNode("languages")) return localeNames;
    Node languages = currentNode.getNode("languages");
    NodeIterator iter = languages.getNodes();
    while (iter.hasNext())  localeNames.add(iter.nextNode().getName());
    if(Collections.frequency(localeNames, defaultLocale) == 0) localeNames.add(defaultLocale);
    return localeNames;
  }
  
  public void setNode(Node node) {
    delegate.setNode(node);
  }
  
  public String getWebDAVServerPrefix() throws Exception {
    HttpServletRequest request = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
    return request.getScheme() + "://" +  request.getServerName() + ":" + String.format("%s",request.getServerPort());
  }
  
  public String getPortalName() { return delegate.getPortalName(); }
  
  public String getWorkspaceName() throws Exception { return delegate.getWorkspaceName(); }  
  
  public boolean isNodeTypeSupported() { return delegate.isNodeTypeSupported() ; }  
  
  public Object getComponentInstanceOfType(String className)throws Exception { return delegate.getComponentInstanceOfType(className); }
  
  public WikiContext getWikiContext() { return delegate.getWikiContext(); }
  
  public WikiEngineService getWikiService() { return delegate.getWikiService() ; }

  public String getNodeType() throws Exception { return delegate.getNodeType(); }
  
  public String getNodeUri(Node node) throws Exception { return node.getPath(); }

  public String getTemplatePath() throws Exception { return delegate.getTemplatePath() ;}  
  
  public Locale getCurrentLocale() { return delegate.getCurrentLocale(); }
  
  /**
   * True when the node itself or any ancestor below the root is versionable.
   */
  public boolean isVersionableOrAncestor(Node node) throws RepositoryException {
    if(!isVersionable(node) && !isAncestorVersionable(node)) return false;
    return true;
  }
  
  /**
   * A node of type nt:frozenNode is never counted as versionable here, whatever mixins it reports.
   */
  public boolean isVersionable(Node node) throws RepositoryException {
    return node.isNodeType("mix:versionable") && !node.isNodeType("nt:frozenNode");
  }
  
  /**
   * Checks ancestors from depth-1 down to depth 1, so the root at depth 0 is never checked. For
   * example, a node at depth 3 checks its ancestors at depths 2 and 1. A node at depth 1 or 0
   * returns false at once.
   */
  public boolean isAncestorVersionable(Node node) throws RepositoryException {
    int depth = node.getDepth();
    for(int i = depth -1; i > 0; i--) {
      Node parent = (Node)node.getAncestor(i);
      if(parent == null)  return false;
      if(parent.isNodeType("mix:versionable"))  return true;
    }
    return false; 
  }
  
  /**
   * Shows "-" for a node that is not versionable or is still unsaved, and otherwise the name of
   * its base version.
   */
  public String getVersionNumber(Node node) throws RepositoryException {
    if(!isVersionable(node) || node.isNew()) return "-";
    return node.getBaseVersion().getName(); 
  }
  
  /**
   * Keeps an action readable on the node only if the remote user is in at least one group of its
   * exo:roles. An AccessDeniedException returns what was kept so far. Other failures, such as an
   * action without exo:roles, leave the method.
   */
  public List<Node> getCustomActions(Node node) throws Exception {
    List<Node> safeActions = new ArrayList<Node>();
    try{
      String user = SessionContainer.getInstance().getRemoteUser();
      List<Node> unsafeActions = actionService_.getActions(node, "read");
      for(Iterator iter = unsafeActions.iterator(); iter.hasNext(); ) {
        Node actionNode = (Node)iter.next();
        Value[] roles = actionNode.getProperty("exo:roles").getValues();
        for(int i = 0; i < roles.length; ++i) {
          String role = roles[i].getString();
          if(securityService_.hasMembershipInGroup(user, role)) { safeActions.add(actionNode); break; }
        }
      }
    }catch (AccessDeniedException e) {}
    return safeActions;    
  }  
  
  public String toHTML(String str) {
    return CMSUtils.toHTML(str);
  }
  

  public String getLanguage() { return language_; }
  
  /**
   * Read by getNode on the next render. onChange resets it when a different node is shown.
   */
  public void setLanguage(String language) {
    language_ = language;
  }
  
  /**
   * Merges the Velocity template at jcrTemplatePath with this component as "uicomponent", the
   * bundle as "res" and two helpers. Any failure in loading or merging returns null instead of
   * throwing.
   */
  public String getDocumentContentAsHTML(String jcrTemplatePath, ResourceBundle res) {
    ResourceManager manager = (ResourceManager)PortalContainer.getInstance().getComponentInstanceOfType(ResourceManager.class);
    VelocityContext vContext = new VelocityContext();
    vContext.put("uicomponent", this);
    vContext.put("res", res);
    vContext.put("VelocityUtils", new VelocityUtils());
    vContext.put("DateFormater", new SimpleDateFormat());
    StringWriter writer = new StringWriter();
    try {
      Template template =  (Template)manager.getResource(jcrTemplatePath, ResourceManager.RESOURCE_TEMPLATE, "UTF-8");
      template.merge(vContext, writer);
      writer.flush();
      return writer.toString();
    } catch (Exception e) {
      return null;
    }
  }
    
  /**
   * A "workspace:/path" id is selected directly and skips the preferences-path rule below. In the
   * plain case, "../" moves up a level and any other id is selected as given. Failures are
   * reported through JCRExceptionManager.
   */
  static  public class ChangeNodeActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception { 
      UIContentManager uicomp = (UIContentManager) event.getComponent();          
      UIJCRExplorer uiExplorer = (UIJCRExplorer) uicomp.getAncestorOfType(UIJCRExplorer.class);
      String uri = event.getParameter("objectId");
      if(uri.indexOf(":/") > -1) {
        uiExplorer.setSelectNode(uri);
        return;
      }
      Information iprovider = findInformationProvider(uicomp) ;
      String prefPath = uiExplorer.getPreferencesPath();
      uicomp.showRelation = false;
      // When a preferences path is set in its own workspace, navigation must stay inside it. Any
      // uri not starting with that path, other than ".." followed by it, is reported as not found.
      if(!prefPath.equals("") && uiExplorer.getCurrentWorkspace().equals(uiExplorer.getPreferencesWorkspace())) {
        if(!uri.startsWith(prefPath) && !(".." + prefPath).equals(uri)) {
          JCRExceptionManager.process(iprovider, new PathNotFoundException());
          return;
        }
        try {
          // "..<prefPath>" moves to the parent only when the current node is exactly the
          // preferences path. From any other node it leaves the selection alone.
          if((".." + prefPath).equals(uri)) {
            if(prefPath.equals(uiExplorer.currentNode_.getPath())){
              uiExplorer.setSelectNode(uiExplorer.getSelectNode().getParent());
            } 
          } else { 
            uiExplorer.setSelectNode(uri);
          }  
        }catch (Exception e) {
          JCRExceptionManager.process(iprovider, e);
        }        
      } else {
        try {
          // "../" moves up one level, except at the root, where it does nothing.
          if("../".equals(uri)){
            if(!"/".equals(uiExplorer.currentNode_.getPath())) {            
              uiExplorer.setSelectNode(uiExplorer.getSelectNode().getParent());
            }
          } else { 
            uiExplorer.setSelectNode(uri);
          }
        }catch (Exception e) {
          JCRExceptionManager.process(iprovider, e);
        }
      }
    }
  }
    
  /**
   * Selects objectId as given, without the preferences-path check that ChangeNodeActionListener
   * applies.
   */
  static  public class ViewNodeActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception { 
      UIContentManager uicomp = (UIContentManager) event.getComponent();
      UIJCRExplorer uiExplorer = (UIJCRExplorer)uicomp.getAncestorOfType(UIJCRExplorer.class);
      String uri = event.getParameter("objectId");
      uiExplorer.setSelectNode(uri);
    }
  }
  
  /**
   * A "workspace:/path" id is marked as referenced and read in its workspace, through the explorer
   * session when it is the same workspace. A plain id names a child of the selected node by its
   * last segment. The node goes to the document form, and that sibling is made the rendered one.
   */
  static  public class EditContentActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception { 
      UIContentManager uicomp = (UIContentManager) event.getComponent();          
      UIJCRExplorer uiExplorer = (UIJCRExplorer)uicomp.getAncestorOfType(UIJCRExplorer.class);
      Information iprovider = findInformationProvider(uicomp) ;
      String name = event.getParameter("objectId");      
      Node selectedNode;  
      boolean isReferenced = false;
      Session session = null;
      try {                              
        if(name.indexOf(":/") > -1) {
    	    isReferenced = true;
          String workspace = name.substring(0, name.indexOf(":")).trim();
          String path = name.substring(name.indexOf(":") + 1);
          if(!uicomp.uiExplorer_.getSession().getWorkspace().getName().equals(workspace)) {
            session = uicomp.sessionManager_.openSession(workspace, SessionContainer.getInstance().getSessionId());
          } else {
            session = uicomp.uiExplorer_.getSession();
          }
          selectedNode = (Node) session.getItem(path);
        } else {
          selectedNode = uiExplorer.getSelectNode();
          name = name.substring(name.lastIndexOf("/") + 1);
          selectedNode = selectedNode.getNode(name);
        }
        UIDocumentFormController uiNewNodeController = (UIDocumentFormController) uicomp.getSibling(UIDocumentFormController.class);
        uiNewNodeController.showEditDocumentForm(selectedNode, isReferenced);
        uicomp.setRenderedSibling(UIDocumentFormController.class);
      }catch (Exception e) {
        JCRExceptionManager.process(iprovider, e) ;
      }
    }
  }

  
  /**
   * A plain id is read as a full path in the explorer session, unlike the edit listener, which
   * uses only the last segment under the selected node.
   */
  static public class RenameActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIContentManager uicomp = (UIContentManager) event.getComponent();
      String renameNodePath = event.getParameter("objectId");
      Information iprovider = findInformationProvider(uicomp);
      boolean isReferencedNode = false;
      try {
        Node renameNode;
        if(renameNodePath.indexOf(":/") > -1) {
          isReferencedNode = true;
          int index = renameNodePath.indexOf(":");
          String workspace = renameNodePath.substring(0, index).trim();
          String path = renameNodePath.substring(index + 1);
          if(!uicomp.uiExplorer_.getSession().getWorkspace().getName().equals(workspace)) {
            Session session = uicomp.sessionManager_.openSession(workspace, SessionContainer.getInstance().getSessionId());
            renameNode = (Node) session.getItem(path);
          } else {
            renameNode = (Node) uicomp.uiExplorer_.getSession().getItem(path);
          }
        } else {
          renameNode = (Node) uicomp.uiExplorer_.getSession().getItem(renameNodePath);
        }        
        
        UIRenameForm renameForm = (UIRenameForm) uicomp.getSibling(UIRenameForm.class);
        renameForm.update(renameNode, isReferencedNode);
        uicomp.setRenderedSibling(UIRenameForm.class);        
      } catch (Exception e) {        
        JCRExceptionManager.process(iprovider, e);
      }
    }
  }  
     
  /**
   * Resolves the id like the other listeners. A node that is still new is refused with an error
   * message before any save. Otherwise the node is saved, and the explorer session is saved as
   * well unless the JCR view preference is on.
   */
  static  public class SaveNodeActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      ResourceBundle res = getApplicationResourceBundle();
      UIContentManager uicomp = (UIContentManager) event.getComponent();      
      UIJCRExplorer uiExplorer = (UIJCRExplorer) uicomp.getAncestorOfType(UIJCRExplorer.class);
      String nodePath = event.getParameter("objectId");
      Node node = null;
      Information iprovider = findInformationProvider(uicomp);
      try {
        if(nodePath.indexOf(":/") > -1) {
          int index = nodePath.indexOf(":");
          String workspace = nodePath.substring(0, index).trim();
          String path = nodePath.substring(index + 1);
          if(uiExplorer.getSession().getWorkspace().getName().equals(workspace)) {
            node = (Node)uiExplorer.getSession().getItem(path);
          } else {
            Session session = uicomp.sessionManager_.openSession(workspace, SessionContainer.getInstance().getSessionId());
            node = (Node)session.getItem(path);
          }
        } else {
          node = (Node)uiExplorer.getSession().getItem(nodePath);
        }
        Object [] args = { nodePath } ;
        if (node.isNew()) {
          iprovider.addMessage(new ExoFacesMessage(FacesMessage.SEVERITY_ERROR, res.getString("UIContentManager.msg.unable-save-node"), args));
          return;
        }
        // Saves the node in the session it was read from, which for another workspace is the one
        // opened above.
        node.save();
        if(!uiExplorer.getPreference().isJcrEnable()) {
          uiExplorer.getSession().save();
        }  
        iprovider.addMessage(new ExoFacesMessage(FacesMessage.SEVERITY_INFO, res.getString("UIContentManager.msg.save-node-success"), args));
      } catch (Exception e) {
        JCRExceptionManager.process(iprovider, e);
      }
    }
  }
  
  /**
   * An earlier entry for the same source path is removed, so each path is held once and the newest
   * action wins. The loop breaks right after the removal, so it never goes on over the changed
   * list.
   */
  static  public class CopyActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIContentManager uicomp = (UIContentManager) event.getComponent();
      ResourceBundle res = getApplicationResourceBundle();
      String srcPath = event.getParameter("objectId");
      UIJCRExplorer uiExplorer = (UIJCRExplorer) uicomp.getAncestorOfType(UIJCRExplorer.class);
      Information iprovider = findInformationProvider(uicomp);
      try {
        List<ClipboardCommand> clipboards = uiExplorer.getAllClipBoard();
        for(ClipboardCommand command : clipboards) {
          if (command.getSrcPath().equals(srcPath)) {
            clipboards.remove(command);
            break;
          }
        }
        ClipboardCommand clipboard = new ClipboardCommand();
        clipboard.setType("copy");
        clipboard.setSrcPath(srcPath);
        uiExplorer.getAllClipBoard().add(clipboard);
        Object[] args = {srcPath};
        iprovider.addMessage(new ExoFacesMessage(FacesMessage.SEVERITY_INFO, res.getString("UIContentManager.msg.node-copied"), args));
      } catch (Exception e) {
        JCRExceptionManager.process(iprovider, e);
      }
    }
  }
  
  /**
   * Same replacement rule as copy, but with type "cut", which makes paste move the node instead of
   * copying it.
   */
  static  public class CutActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception { 
      ResourceBundle res = getApplicationResourceBundle();
      UIContentManager uicomp = (UIContentManager) event.getComponent();
      String nodePath = event.getParameter("objectId");
      UIJCRExplorer uiExplorer = (UIJCRExplorer) uicomp.getAncestorOfType(UIJCRExplorer.class);
      Information iprovider = findInformationProvider(uicomp);
      try {
        List<ClipboardCommand> clipboards = uiExplorer.getAllClipBoard();
        for(ClipboardCommand command : clipboards) {
          if (command.getSrcPath().equals(nodePath)) {
            clipboards.remove(command);
            break;
          }
        }      
        ClipboardCommand clipboard = new ClipboardCommand();
        clipboard.setType("cut");
        clipboard.setSrcPath(nodePath);
        uiExplorer.getAllClipBoard().add(clipboard);
        Object [] args = { nodePath } ;
        iprovider.addMessage(new ExoFacesMessage(FacesMessage.SEVERITY_INFO, res.getString("UIContentManager.msg.node-cut"), args));
      } catch (Exception e) {
        JCRExceptionManager.process(iprovider, e) ;
      }
    }
  }


  /**
   * Pastes every clipboard entry under the selected node with its own name: a copy through the
   * workspace's copy, a cut through a move, after which the cut entry leaves the clipboard. An entry
   * whose name already stands under the selected node is refused.
   */
  static  public class PasteActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      ResourceBundle res = getApplicationResourceBundle();
      UIContentManager uicomp = (UIContentManager) event.getComponent();
      UIJCRExplorer uiExplorer = (UIJCRExplorer) uicomp.getAncestorOfType(UIJCRExplorer.class);
      Information iprovider = findInformationProvider(uicomp);
      try {
        Node target = uiExplorer.getSelectNode();
        String targetPath = target.getPath();
        List<ClipboardCommand> clipboards = uiExplorer.getAllClipBoard();
        // Walks over a copy of the list because cut entries are removed from the live clipboard
        // inside the loop. Copy entries stay, so they can be pasted again.
        for(ClipboardCommand command : new ArrayList<ClipboardCommand>(clipboards)) {
          String srcPath = command.getSrcPath();
          String name = srcPath.substring(srcPath.lastIndexOf("/") + 1);
          Object[] args = { srcPath, targetPath, name };
          if(target.hasNode(name)) {
            iprovider.addMessage(new ExoFacesMessage(FacesMessage.SEVERITY_ERROR, res.getString("UIContentManager.msg.paste-name-exists"), args));
            continue;
          }
          // The root target needs no extra slash. For example, source "/a/doc" pasted at "/" gives
          // "/doc", and at "/b" gives "/b/doc".
          String destPath = ("/".equals(targetPath) ? "" : targetPath) + "/" + name;
          if("cut".equals(command.getType())) {
            // Workspace move and copy act on the workspace directly, with no session save. The
            // explorer session is refreshed after the loop so the view sees the result.
            target.getSession().getWorkspace().move(srcPath, destPath);
            clipboards.remove(command);
          } else {
            target.getSession().getWorkspace().copy(srcPath, destPath);
          }
          iprovider.addMessage(new ExoFacesMessage(FacesMessage.SEVERITY_INFO, res.getString("UIContentManager.msg.node-pasted"), args));
        }
        uiExplorer.refreshSession();
      } catch (Exception e) {
        JCRExceptionManager.process(iprovider, e);
      }
    }
  }

  /**
   * The root "/" is refused with an error message. A "workspace:/path" id is removed in its
   * workspace and that node's session is saved. A plain id is taken as the last segment under the
   * selected node, removed, saved through the parent, and the explorer session refreshed.
   */
  static  public class RemoveNodeActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception { 
      ResourceBundle res = getApplicationResourceBundle();
      UIContentManager uicomp = (UIContentManager) event.getComponent();
      UIJCRExplorer uiExplorer = (UIJCRExplorer) uicomp.getAncestorOfType(UIJCRExplorer.class);
      String nodePath = event.getParameter("objectId");
      Information iprovider = findInformationProvider(uicomp);
      try {
        if("/".equals(nodePath)) {
          iprovider.addMessage(new ExoFacesMessage(FacesMessage.SEVERITY_ERROR, res.getString("UIContentManager.msg.remove-root")));
          return;
        }
        if(nodePath.indexOf(":/") > -1) {
          int index = nodePath.indexOf(":");
          String workspaceName = nodePath.substring(0, index).trim();
          String path = nodePath.substring(index + 1);
          Node node;
          if(uiExplorer.getSession().getWorkspace().getName().equals(workspaceName)) {
            node = (Node)uiExplorer.getSession().getItem(path);
          } else {
            Session session = uicomp.sessionManager_.openSession(workspaceName, SessionContainer.getInstance().getSessionId());
            node = (Node)session.getItem(path);
          }
          Node parentNode = node.getParent();
          node.remove();
          parentNode.getSession().save();
        } else {
          String name = nodePath.substring(nodePath.lastIndexOf("/") + 1);
          Node parentNode = uicomp.uiExplorer_.getSelectNode();
          Node node = parentNode.getNode(name);          
          node.remove();
          parentNode.save();      
          uicomp.uiExplorer_.refreshSession() ;
        }
        Object[] args = { nodePath } ;
        iprovider.addMessage(new ExoFacesMessage(res.getString("UIContentManager.msg.node-remove-success"), args));
      } catch (Exception e) {
        JCRExceptionManager.process(iprovider,e);
      }
    }
  }
  
  /**
   * Resolves "workspace:/path" ids in their workspace and plain ids as full paths in the explorer
   * session, then checks the node in. Success adds no message; failures go to JCRExceptionManager.
   */
  static public class CheckinNodeActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception { 
      UIContentManager uicomp = (UIContentManager) event.getComponent();
      String nodePath = event.getParameter("objectId");
      Information iprovider = findInformationProvider(uicomp);
      try {
        Node node;
        if(nodePath.indexOf(":/") > -1) {
          int index = nodePath.indexOf(":");
          String workspaceName = nodePath.substring(0, index).trim();
          String path = nodePath.substring(index + 1);
          if(uicomp.uiExplorer_.getSession().getWorkspace().getName().equals(workspaceName)) {
            node = (Node) uicomp.uiExplorer_.getSession().getItem(path);
          } else {
            Session session = uicomp.sessionManager_.openSession(workspaceName, SessionContainer.getInstance().getSessionId());
            node = (Node)session.getItem(path);
          }          
        } else {
          node = (Node) uicomp.uiExplorer_.getSession().getItem(nodePath);
        }
        node.checkin();
      } catch (Exception e) {
        JCRExceptionManager.process(iprovider,e);
      }
    }
  }

  /**
   * Same resolution as check-in, then checks the node out.
   */
  static public class CheckoutNodeActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception { 
      UIContentManager uicomp = (UIContentManager) event.getComponent();
      String nodePath = event.getParameter("objectId");
      Information iprovider = findInformationProvider(uicomp);
      try {
        Node node;        
        if(nodePath.indexOf(":/") > -1) {
          int index = nodePath.indexOf(":");
          String workspaceName = nodePath.substring(0, index).trim();
          String path = nodePath.substring(index + 1);
          if(uicomp.uiExplorer_.getSession().getWorkspace().getName().equals(workspaceName)) {
            node = (Node) uicomp.uiExplorer_.getSession().getItem(path);
          } else {
            Session session = uicomp.sessionManager_.openSession(workspaceName, SessionContainer.getInstance().getSessionId());
            node = (Node)session.getItem(path);
          }          
        } else {
          node = (Node) uicomp.uiExplorer_.getSession().getItem(nodePath);
        }
        node.checkout();
      } catch (Exception e) {
        JCRExceptionManager.process(iprovider,e);
      }
    }
  }  
  
  /**
   * A node without mix:lockable gets the mixin and is saved before locking, because a lock needs
   * that mixin. The lock is deep and scoped to the session.
   */
  static  public class LockActionListener extends ExoActionListener {    
    public void execute(ExoActionEvent event) throws Exception { 
      UIContentManager uicomp = (UIContentManager) event.getComponent();
      Information iprovider = findInformationProvider(uicomp) ;
      JCRSessionManager sessionManager = (JCRSessionManager) PortalContainer.getComponent(JCRSessionManager.class);
      String name = event.getParameter("objectId");
      try {
        Node node;
        if(name.indexOf(":/") > -1) {
          int index = name.indexOf(":");
          String workspace = name.substring(0, index).trim();
          String path = name.substring(index + 1);
          if(!uicomp.uiExplorer_.getSession().getWorkspace().getName().equals(workspace)) {
            Session session = sessionManager.openSession(workspace, SessionContainer.getInstance().getSessionId());
            node = (Node) session.getItem(path);
          } else {
            node = (Node) uicomp.uiExplorer_.getSession().getItem(path);
          }
        } else {
          name = name.substring(name.lastIndexOf("/") + 1) ;
          // A plain id resolves under node_, not under the explorer's selected node as in the
          // remove and edit listeners.
          node = uicomp.node_.getNode(name);
        }
        if (!node.isNodeType("mix:lockable")) {
          node.addMixin("mix:lockable");
          node.save();
        }
        node.lock(true, true) ;
      } catch (Exception e) {
        JCRExceptionManager.process(iprovider, e) ;
      }       
    }
  }
  
  /**
   * Resolves the node as the lock listener does and unlocks it. Errors are reported through
   * JCRExceptionManager.
   */
  static  public class UnlockActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception { 
      UIContentManager uicomp = (UIContentManager) event.getComponent();
      Information iprovider = findInformationProvider(uicomp) ;
      String name = event.getParameter("objectId");
      try {
        Node node;
        if(name.indexOf(":/") > -1) {
          int index = name.indexOf(":");
          String workspace = name.substring(0, index);
          String path = name.substring(index + 1);
          if(!uicomp.uiExplorer_.getSession().getWorkspace().getName().equals(workspace)) {
            Session session = uicomp.sessionManager_.openSession(workspace, SessionContainer.getInstance().getSessionId());
            node = (Node) session.getItem(path);
          } else {
            node = (Node) uicomp.uiExplorer_.getSession().getItem(path);
          }
        } else {
          name = name.substring(name.lastIndexOf("/") + 1) ;
          node = uicomp.node_.getNode(name);
        }
        node.unlock() ;
      } catch (Exception e) {
        JCRExceptionManager.process(iprovider, e);
      }
    }
  }
   
  /**
   * Runs the named action as the remote user on the child of node_ named by the id's last segment.
   * Then it drops unsaved session changes and broadcasts the selected node, so every view rebuilds
   * with the action's results.
   */
  static  public class CustomActionListener extends ExoActionListener {

    public void execute(ExoActionEvent event) throws Exception { 
      ResourceBundle res = getApplicationResourceBundle();
      UIContentManager uicomp = (UIContentManager) event.getComponent();
      String nodeName = event.getParameter("objectId");
      nodeName = nodeName.substring(nodeName.lastIndexOf("/") + 1);
      String actionName = event.getParameter(UIContentManager.ACTION_NAME);
      Information iprovider = findInformationProvider(uicomp);
      try {
        Node node = uicomp.node_.getNode(nodeName);
        String userId = SessionContainer.getInstance().getRemoteUser();
        uicomp.actionService_.executeAction(userId, node, actionName) ;
        Object[] args = {actionName} ;
        iprovider.addMessage(new ExoFacesMessage(FacesMessage.SEVERITY_INFO, res.getString("UIContentManager.msg.custom-action-success"), args));
        uicomp.uiExplorer_.getSession().refresh(false);
        uicomp.uiExplorer_.broadcastOnChange(uicomp.uiExplorer_.getSelectNode());
      } catch (Exception e) {
        JCRExceptionManager.process(iprovider, e);
      }
    }
  }

  /**
   * Only clears showRelation, so viewRelationEnable turns false on the next render.
   */
  static public class HideRelationPanelActionListener extends ExoActionListener {

    public void execute(ExoActionEvent event) throws Exception { 
      UIContentManager uicomp = (UIContentManager) event.getComponent();
      uicomp.showRelation = false;
    }
  }
  
  /**
   * Accepts "sort;order" or "sort;property;order". For example, "Property;exo:title;Ascending"
   * sets all three preferences. Any other number of parts changes nothing. After an update, the
   * broadcast makes onChange rebuild the list through getChildrenMap.
   */
  static public class SortActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIContentManager uicomp = (UIContentManager) event.getComponent();
      String sortParam = event.getParameter("objectId");
      String[] array = sortParam.split(";");
      Preference pref = uicomp.uiExplorer_.getPreference();
      if(array.length == 2) {
        pref.setSort(array[0].trim());
        pref.setOrder(array[1].trim());
      } else if(array.length == 3) {
        pref.setSort(array[0].trim());
        pref.setProperty(array[1].trim());
        pref.setOrder(array[2].trim());
      } else return;
      uicomp.uiExplorer_.broadcastOnChange(uicomp.node_);
    }
  }
  
  /**
   * Only stores the language. getNode applies it when the view next renders, and it lasts while
   * the same node stays shown.
   */
  static public class ChangeLanguageActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIContentManager uicomp = (UIContentManager) event.getComponent();
      uicomp.setLanguage(event.getParameter("objectId"));
    }
  }

  
}
