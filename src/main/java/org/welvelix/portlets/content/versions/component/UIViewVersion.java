/*
 * Shows one stored version of a JCR node: the snapshot's own properties, version labels, creation
 * date, and a browsable tree of the snapshot's children. setInitData must run first. It fixes the
 * version, its jcr:frozenNode snapshot and the live versioned node, and points a CMSDelegate at
 * the live node. The changeNode action, which carries an objectId path, then moves the selection
 * inside the snapshot subtree and retargets that delegate. Most CMSViewComponent methods forward
 * to the delegate, and reference values are turned into paths through a system session on the
 * configured CMS workspace.
 */
package org.welvelix.portlets.content.versions.component;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.PropertyType;
import javax.jcr.Session;
import javax.jcr.Value;
import javax.jcr.nodetype.NodeType;
import javax.jcr.nodetype.NodeTypeManager;
import javax.jcr.nodetype.PropertyDefinition;
import javax.jcr.version.Version;

import org.welvelix.container.PortalContainer;
import org.welvelix.container.SessionContainer;
import org.welvelix.faces.cms.CMSDelegate;
import org.welvelix.faces.cms.CMSUtils;
import org.welvelix.faces.cms.CMSViewComponent;
import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.portlets.content.contentbrowser.component.CBUtils;
import org.welvelix.portlets.content.jcr.component.ChangeNodeListener;
import org.welvelix.portlets.content.jcr.component.UIJCRExplorer;
import org.welvelix.services.cms.CmsConfigurationService;
import org.welvelix.services.cms.JCRSessionManager;
import org.welvelix.services.grammar.wiki.WikiContext;
import org.welvelix.services.grammar.wiki.WikiEngineService;
import org.welvelix.services.jcr.RepositoryService;

public class UIViewVersion extends UIExoCommand implements ChangeNodeListener,
    CMSViewComponent
{

  
  /**
   * Used both as the key for the change-node listener and as the "op" value that the template
   * sends back.
   */
  static String    CHANGE_NODE_ACTION = "changeNode".intern();

  /**
   * Shared by every instance and handed to the template as is, so it must not be modified.
   */
  static Parameter[] CHANGE_NODE_PARAMS = {new Parameter("op", CHANGE_NODE_ACTION)};

  static Parameter[] CANCEL_PARAMS      = {new Parameter("op", CANCEL_ACTION)};

  /**
   * The node whose children are listed by getParentChildrenNodes; null yields an empty list.
   */
  private Node             parentNode_;

  /**
   * The node currently browsed inside the snapshot subtree; null means nothing is selected.
   */
  private Node             selectedNode_;

  private Version          selectedVersion_;

  /**
   * Taken from the version's jcr:frozenNode in setInitData; most getters dereference it, so they
   * throw before setInitData has run.
   */
  private Node             frozenNode_;

  private Node             versionedNode_;

  /**
   * Created lazily by setNode or changeNode; every forwarding method throws NullPointerException
   * until one of them has run.
   */
  private CMSDelegate      delegate_;

  /**
   * Written only as a side effect of isViewTemplateSupported and read by getNode, so getNode
   * returns the snapshot only after that call.
   */
  private boolean          isViewByTemplate_  = false;

  /**
   * Each listener is keyed by its action name, so an "op" parameter of changeNode or cancel
   * reaches the matching nested listener.
   */
  public UIViewVersion()
  {
    setId("DetailVersion");
    setRendererType("VelocityRenderer");
    addActionListener(ChangeNodeActionListener.class, CHANGE_NODE_ACTION);
    addActionListener(CancelActionListener.class, CANCEL_ACTION);
  }

  public Parameter[] getChangeNodeParams()
  {
    return CHANGE_NODE_PARAMS;
  }

  public Parameter[] getCancelParams()
  {
    return CANCEL_PARAMS;
  }

  public Node getParentNode()
  {
    return parentNode_;
  }

  public Node getSelectedNode()
  {
    return selectedNode_;
  }

  public void onChange(UIJCRExplorer uiExplorer, Node node)
      throws Exception
  {
    setRendered(false);
  }

  /**
   * @param selectedVersion
   * @param versionedNode
   * @throws Exception
   */
  public void setInitData(Version selectedVersion, Node versionedNode)
      throws Exception
  {
    selectedVersion_ = selectedVersion;
    // Every JCR version holds its snapshot under this child; getNode throws PathNotFoundException
    // if it is absent.
    frozenNode_ = selectedVersion_.getNode("jcr:frozenNode");
    selectedNode_ = null;
    versionedNode_ = versionedNode;
    // parentNode_ is the snapshot when it has children; otherwise it is cleared, so no children of
    // an earlier version are listed.
    if (frozenNode_.hasNodes())
      parentNode_ = frozenNode_;
    else
      parentNode_ = null;
    // The delegate is pointed at the live node, not the snapshot, so type support and template
    // lookup follow the node's current type.
    setNode(versionedNode);
  }
  
  /**
   * Caches the answer in isViewByTemplate_, which switches getNode from the delegate's node to the
   * snapshot.
   */
  public boolean isViewTemplateSupported()
  {
    boolean supported = isNodeTypeSupported();
    isViewByTemplate_ = supported;
    return supported;
  }
  
  public boolean hasSelectedNode()
  {
    if (selectedNode_ == null)
      return false;
    return true;
  }

  public String getViewToParse() throws Exception
  {
    if (isNodeTypeSupported())
    {
      // Prefixes the delegate's template path with "jcr:"; null tells the caller there is no
      // template for this type.
      return "jcr:" + getDocumentTemplatePath();
    }
    return null;
  }
  
  public boolean hasChildren() throws Exception
  {
    return frozenNode_.hasNodes();
  }

  public String[] getVersionLabels() throws Exception
  {
    // Labels are looked up in the live node's version history for the selected version; an
    // unlabelled version yields the single entry "N/A".
    String[] labels = versionedNode_.getVersionHistory().getVersionLabels(
        selectedVersion_);
    if (labels.length > 0)
      return labels;
    return new String[]{"N/A"};
  }

  public String getVersionName() throws Exception
  {
    return selectedVersion_.getName();
  }

  public String getVersionedNodeName() throws Exception
  {
    return versionedNode_.getName();
  }

  public String getVersionCreatedDate() throws Exception
  {
    // Date.toString, so the text uses the JVM's default time zone and fixed English format.
    return selectedVersion_.getCreated().getTime().toString();
  }

  public String getVersionedPrimaryNodeType() throws Exception
  {
    // jcr:frozenPrimaryType records the primary type the node had when the version was taken.
    return frozenNode_.getProperty(
        "jcr:frozenPrimaryType").getString();
  }

  public String getVersionedNodeTypeIcon() throws Exception
  {
    String versionedNodeType = frozenNode_.getProperty(
        "jcr:frozenPrimaryType").getString();
    return CMSUtils.getIconByNodeTypeName(versionedNodeType);
  }

  /**
   * Keeps only the snapshot properties whose names are not declared by nt:frozenNode, nt:version,
   * nt:versionHistory or mix:versionable. For example, a snapshot holding jcr:frozenPrimaryType,
   * jcr:frozenUuid and exo:title returns just exo:title. Residual definitions are named "*" and
   * match no real property name.
   */
  public List<Property> getVersionedNodeProperties() throws Exception
  {
    RepositoryService repositoryService = (RepositoryService) PortalContainer
        .getComponent(RepositoryService.class);
    boolean isDefinition;
    List<Property> list = new ArrayList<Property>();
    NodeTypeManager nodeTypeManager = repositoryService.getRepository()
        .getNodeTypeManager();
    NodeType jcrFrozenNode = nodeTypeManager.getNodeType("nt:frozenNode");
    NodeType ntVersion = nodeTypeManager.getNodeType("nt:version");
    NodeType ntVersionHistory = nodeTypeManager.getNodeType("nt:versionHistory");
    NodeType mixVersionable = nodeTypeManager.getNodeType("mix:versionable");
    PropertyIterator propertyIter = frozenNode_.getProperties();
    while (propertyIter.hasNext())
    {
      Property property = propertyIter.nextProperty();
      // Reset for each property; any of the four loops can set it, and a match does not stop the
      // remaining loops.
      isDefinition = false;
      for (PropertyDefinition propDef : jcrFrozenNode
          .getPropertyDefinitions())
      {
        if (propDef.getName().equals(property.getName()))
        {
          isDefinition = true;
        }
      }
      for (PropertyDefinition propDef : ntVersion.getPropertyDefinitions())
      {
        if (propDef.getName().equals(property.getName()))
        {
          isDefinition = true;
        }
      }
      for (PropertyDefinition propDef : ntVersionHistory
          .getPropertyDefinitions())
      {
        if (propDef.getName().equals(property.getName()))
        {
          isDefinition = true;
        }
      }
      for (PropertyDefinition propDef : mixVersionable
          .getPropertyDefinitions())
      {
        if (propDef.getName().equals(property.getName()))
        {
          isDefinition = true;
        }
      }
      if (!isDefinition)
        list.add(property);
    }
    return list;
  }

  public String getPropertyValue(Property property) throws Exception
  {
    // Converts each value by its JCR type; types with no case here, such as PATH, fall through to
    // null.
    switch (property.getType())
    {
      case PropertyType.STRING:
        return property.getValue().getString();
      case PropertyType.BINARY:
        // binary content is not shown; the type code stands in for it
        return Integer.toString(PropertyType.BINARY);
      case PropertyType.LONG:
        return Long.toString(property.getValue().getLong());
      case PropertyType.DOUBLE:
        return Double.toString(property.getValue().getDouble());
      case PropertyType.DATE:
        return property.getValue().getDate().getTime().toString();
      case PropertyType.BOOLEAN:
        return Boolean.toString(property.getValue().getBoolean());
      case PropertyType.NAME:
        return property.getValue().getString();
      case PropertyType.REFERENCE:
        // Only these two reference properties are resolved to the target's path through the system
        // session; any other reference is shown as its raw UUID.
        if (property.getName().equals("exo:category") || property.getName().equals("exo:relation"))
        {
          Session session = getSystemtSession();
          Node referenceNode = session.getNodeByUUID(property.getValue()
              .getString());
          return referenceNode.getPath();
        }
        else
          return property.getValue().getString();
    }
    return null;
  }

  /**
   * exo:category and exo:relation values become node paths; every other multi-valued property is
   * listed as strings in stored order.
   */
  public List<String> getPropertyMultiValues(Property property)
      throws Exception
  {
    String propName = property.getName();
    if (propName.equals("exo:category"))
      return getCategoriesValues(property);
    if (propName.equals("exo:relation"))
      return getRelationValues(property);
    List<String> values = new ArrayList<String>();
    for (Value value : property.getValues())
    {
      values.add(value.getString());
    }
    return values;
  }

  public boolean isMultiValue(Property prop) throws Exception
  {
    return prop.getDefinition().isMultiple();
  }

  /**
   * Each UUID is looked up in the system session, so one reference whose target no longer exists
   * makes getNodeByUUID throw and fails the whole list.
   */
  private List<String> getReferenceValues(Property property)
      throws Exception
  {
    Session session = getSystemtSession();
    List<String> pathList = new ArrayList<String>();
    Value[] values = property.getValues();
    for (Value value : values)
    {
      Node referenceNode = session.getNodeByUUID(value
          .getString());
      pathList.add(referenceNode.getPath());
    }
    return pathList;
  }

  private List<String> getRelationValues(Property relationProp)
      throws Exception
  {
    return getReferenceValues(relationProp);
  }

  private List<String> getCategoriesValues(Property categoryProp)
      throws Exception
  {
    return getReferenceValues(categoryProp);
  }

  /**
   * Copies the iterator into a list so the template can loop over it more than once.
   */
  public List<Node> getParentChildrenNodes() throws Exception
  {
    List<Node> childrenList = new ArrayList<Node>();
    if (parentNode_ == null)
      return childrenList;
    NodeIterator iter = parentNode_.getNodes();
    while (iter.hasNext())
    {
      childrenList.add(iter.nextNode());
    }
    return childrenList;
  }

  /**
   * Empty when no node is selected; otherwise lists the selected node's direct children.
   */
  public List<Node> getSelectedChildrenNodes() throws Exception
  {
    List<Node> childrenList = new ArrayList<Node>();
    if (selectedNode_ == null)
      return childrenList;
    NodeIterator iter = selectedNode_.getNodes();
    while (iter.hasNext())
    {
      childrenList.add(iter.nextNode());
    }
    return childrenList;
  }

  /**
   * A non-empty path selects that node, and an empty or null path resets to the snapshot root.
   */
  public void changeNode(String nodePath) throws Exception
  {
    if (nodePath != null && nodePath.length() > 0) 
    {
      // Fails if nothing exists at the path, and the cast fails if the path names a property
      // instead of a node.
      Node node = (Node) getSystemtSession().getItem(nodePath);
      // Paths outside the snapshot subtree are ignored, leaving selection, parent and delegate
      // unchanged.
      if (!isInFrozenTree(node))
        return;
      selectedNode_ = node; 
      // Selecting the snapshot root returns here, keeping the previous parentNode_ and skipping
      // the delegate update below.
      if (frozenNode_.getPath().equals(selectedNode_.getPath()))
        return;
      if (selectedNode_.getParent().getPath() != null)
      {
        parentNode_ = selectedNode_.getParent();
      }
      else
      {
        parentNode_ = selectedVersion_;
      }
    }
    else
    {
      // Resetting lists the snapshot's top-level children again.
      selectedNode_ = null;
      parentNode_ = frozenNode_;
      // With no selection the delegate goes back to the live versioned node, as in setInitData.
      setNode(versionedNode_);
    }
    
    // Later delegate calls such as getNode and the icon lookups now describe the selected snapshot
    // node.
    if (selectedNode_ != null)
    {
      if (delegate_ == null)
        delegate_ = new CMSDelegate(selectedNode_);
      else
        delegate_.setNode(selectedNode_);  
    }
  }
  
  private boolean isInFrozenTree(Node node) throws Exception
  {
    String frozenPath = frozenNode_.getPath();
    String path = node.getPath();
    // The trailing "/" keeps siblings that share a prefix out: with a snapshot at /a/f, /a/f and
    // /a/f/x pass but /a/fx does not.
    return path.equals(frozenPath) || path.startsWith(frozenPath + "/");
  }

  public String getSmallNodeTypeIcon(Node node)
  {
    return delegate_.getSmallNodeTypeIcon(node);
  }
  
  // ************** BEGIN IMPLEMENT CMSVIEWCOMPONENT ***********************/
  public Node getNode() throws Exception
  {
    // While template view is active the template renders the snapshot, not the delegate's node.
    if (isViewByTemplate_)
      return frozenNode_;
    return delegate_.getNode();
  }

  public void setNode(Node node)
  {
    // Reuses one delegate, so any state it holds persists across node changes.
    if (delegate_ == null) delegate_ = new CMSDelegate(node);
    else delegate_.setNode(node);
  }

  public String getPortalName()
  {
    return delegate_.getPortalName();
  }

  public String getWorkspaceName() throws Exception
  {
    return delegate_.getWorkspaceName();
  }

  public String getNodeUri(Node node) throws Exception 
  {
    // Joins the workspace name, CBUtils.COLON and the node's absolute path.
    return getWorkspaceName() + CBUtils.COLON + node.getPath();
  }

  public boolean isNodeTypeSupported()
  {
    return delegate_.isNodeTypeSupported();
  }

  public WikiContext getWikiContext()
  {
    return delegate_.getWikiContext();
  }
  
  public WikiEngineService getWikiService()
  {
    return delegate_.getWikiService();
  }
  
  public String getNodeType() throws Exception
  {    
    return delegate_.getNodeType();
  }
  
  public String getDocumentTemplatePath() throws Exception
  {
    return delegate_.getTemplatePath();
  }

  public String getAttachmentSize (Node node) 
  {
    return delegate_.getAttachmentSize(node);
  }
  
  public List<Node> getAttachments() throws Exception
  {
    return delegate_.getAttachments();
  }
  
  public Object getComponentInstanceOfType(String className)
  {
    return delegate_.getComponentInstanceOfType(className);
  }
  
  public List<Node> getRelations() throws Exception
  {
    return delegate_.getRelations();
  }
  
  /**
   * This view offers neither an RSS link nor localised variants.
   */
  public String getRssLink()
  {
    return null;
  }
  
  public List getSupportedLocalise() throws Exception
  {
    return new ArrayList();
  }
  
  public String getTemplatePath() throws Exception
  {
    return delegate_.getTemplatePath();
  }
  
  public boolean hasPropertyContent(Node node, String property)
  {
    return delegate_.hasPropertyContent(node, property);
  }
  
  public boolean isRssLink()
  {
    return false;
  }
  
  /**
   * Asks the session manager for a system session on each call, for the workspace set in the CMS
   * configuration and keyed by the current portal session id.
   */
  private Session getSystemtSession() throws Exception {
    JCRSessionManager sessionManager = (JCRSessionManager) PortalContainer.getComponent(JCRSessionManager.class);
    CmsConfigurationService cmsConfigService = (CmsConfigurationService) PortalContainer.getComponent(CmsConfigurationService.class) ;
    return sessionManager.openSystemSession(cmsConfigService.getWorkspace(),SessionContainer.getInstance().getSessionId());
  }

  
  // ***************** Actions listeners ******************************
  public static class ChangeNodeActionListener extends ExoActionListener
  {
    /**
     * objectId carries the node path chosen in the template; a missing value resets to the
     * snapshot root.
     */
    public void execute(ExoActionEvent event) throws Exception
    {
      UIViewVersion uiComp = (UIViewVersion) event.getSource();
      String nodePath = event.getParameter("objectId");
      uiComp.changeNode(nodePath);
    }
  }
  
  public static class CancelActionListener extends ExoActionListener
  {
    public void execute(ExoActionEvent event) throws Exception
    {
      // The event source is this component, since the listener was registered on it.
      UIViewVersion uiComp = (UIViewVersion) event.getSource();
      // Hands rendering over to the sibling UIVersionInfo component.
      uiComp.setRenderedSibling(UIVersionInfo.class);
    }
  }

  /**
   * Like the other forwarding methods below, this needs the delegate to exist and reflects
   * whichever node it was last set to.
   */
  public String getLargeNodeTypeIcon(Node node) {
    return delegate_.getLargeNodeTypeIcon(node);
  }

  public String getPropertyIconByName(String propertyName) {
    return delegate_.getPropertyIconByName(propertyName);
  }

  public String getPropertyTypeIcon(Property propety) {
    return delegate_.getPropertyTypeIcon(propety);
  }

  public Locale getCurrentLocale() {
    return delegate_.getCurrentLocale();
  }
}
