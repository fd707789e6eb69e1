/*
 * Shows a JCR node's properties as a grid, one row per property with its icon, name and value,
 * followed by three fixed rows whose buttons open the node's primary type, its mixin types or its
 * versions in other explorer components. The explorer passes the current node in through onChange,
 * which stores it in a NodePropertiesDataHandler. The template renderer walks that handler's
 * property iterator, and the three action listeners read the same node from it. onChange must run
 * before any render or button press, because the handler starts with no node.
 */
package org.welvelix.portlets.content.jcr.component;

import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.nodetype.NodeType;

import org.welvelix.commons.utils.Formater;
import org.welvelix.faces.core.component.UICommandNode;
import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.portlets.content.JCRUtil;
import org.welvelix.portlets.content.versions.component.UIVersionInfo;
import org.welvelix.text.template.BeanDataBindingValue;
import org.welvelix.text.template.CollectionBeanDataHandler;
import org.welvelix.text.template.DataHandler;
import org.welvelix.text.template.xhtml.Button;
import org.welvelix.text.template.xhtml.Cell;
import org.welvelix.text.template.xhtml.Column;
import org.welvelix.text.template.xhtml.Element;
import org.welvelix.text.template.xhtml.GridLayout;
import org.welvelix.text.template.xhtml.Row;
import org.welvelix.text.template.xhtml.Rows;

@SuppressWarnings("deprecation")
public class  UIPropertiesInfo extends UIExoCommand implements ChangeNodeListener {

  private static Formater ft_ = Formater.getDefaultFormater() ;
  
  static private String VIEW_PRIMARY = "viewPrimary" ;
  static private String VIEW_MIXIN = "viewMixin" ;
  static private String VIEW_VERSION = "viewVersion" ;
  
  /**
   * Built once and shared by every instance. Each button's op parameter must match a name the
   * constructor registers a listener under, which is how a click reaches the right listener class.
   */
  private static Element TEMPLATE = 
    new GridLayout().setCssClass("UIGrid")
    .add(new Rows("property")
        .setShowHeader(true)
        .add(new Column("#{UIPropertiesInfo.header.icon}", "${property.icon}"))
        .add(new Column("#{UIPropertiesInfo.header.name}", "${property.name}").setCssClass("left-indent"))
        .add(new Column("#{UIPropertiesInfo.header.value}", "${property.value}").setCssClass("left-indent")))
    .add(new Row().add(new Cell("-"))
        .add(new Cell("#{UIPropertiesInfo.label.primary-node-type}").setCssClass("left-indent"))
        .add(new Cell().setCssClass("left-indent")
        .add(new Button("view").addParameter("op", VIEW_PRIMARY))))
        .add(new Row().add(new Cell("-"))
            .add(new Cell("#{UIPropertiesInfo.label.mixin-node-type}").setCssClass("left-indent"))
            .add(new Cell().setCssClass("left-indent")
            .add(new Button("#{UIPropertiesInfo.button.view}").addParameter("op", VIEW_MIXIN))))
    .add(new Row().add(new Cell("-"))
            .add(new Cell("#{UIPropertiesInfo.label.version}").setCssClass("left-indent"))
            .add(new Cell().setCssClass("left-indent")
            .add(new Button("#{UIPropertiesInfo.button.view}").addParameter("op", VIEW_VERSION))))
    .optimize() ;

  private NodePropertiesDataHandler dataHandler_ ;
  
  public UIPropertiesInfo() {
    setRendererType("TemplateRenderer") ;
    dataHandler_ = new NodePropertiesDataHandler() ;
    addActionListener(ViewPrimaryNodeTypeActionListener.class, VIEW_PRIMARY) ;
    addActionListener(ViewMixinNodeTypeActionListener.class, VIEW_MIXIN) ;
    addActionListener(ViewVersionActionListener.class, VIEW_VERSION) ;
  }
  
  /**
   * The bean name is ignored, so every binding in the template reads from this one handler.
   */
  public DataHandler getDataHandler(String beanName) {
    return dataHandler_ ;
  }

  @Override
  public Element getTemplate() {
    return TEMPLATE ;
  }
  
  @Override
  public void onChange(UIJCRExplorer explorer, Node node) {
    // Only stores the node and hides this component; the property list is read from the node again
    // at the next render, through begin().
    dataHandler_.setNode(node) ;
    setRendered(false) ;
  }
  
  static public class ViewMixinNodeTypeActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIPropertiesInfo uicomp = (UIPropertiesInfo) event.getComponent() ;
      UIListNodeType uiInfo = (UIListNodeType) uicomp.getSibling(UIListNodeType.class) ;
      // Passes the whole mixin array, which is empty for a node with no mixins, then asks for that
      // sibling to be rendered.
      uiInfo.setNodeType(uicomp.dataHandler_.node_.getMixinNodeTypes()) ;
      uicomp.setRenderedSibling(UIListNodeType.class) ;
    }
  }
  
  static public class ViewPrimaryNodeTypeActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIPropertiesInfo uicomp = (UIPropertiesInfo) event.getComponent() ;
      UINodeTypeInfo uiInfo = (UINodeTypeInfo) uicomp.getSibling(UINodeTypeInfo.class) ;
      // Wrapped in a one-element array because the sibling takes an array, as the mixin view does.
      NodeType[] types = { uicomp.dataHandler_.node_.getPrimaryNodeType() } ;
      uiInfo.setNodeTypes(types) ;
      uicomp.setRenderedSibling(UINodeTypeInfo.class) ;
    }
  }
  
  /**
   * Shows the node's versions in the explorer's UIVersionInfo, as the document view's Versions link
   * does. A node that is not versionable has no version history: its exception is shown instead.
   */
  static public class ViewVersionActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIPropertiesInfo uicomp = (UIPropertiesInfo) event.getComponent() ;
      // The result is discarded; the call matters only for whether it throws, which stops the
      // listener before the document view is switched.
      uicomp.dataHandler_.node_.getVersionHistory() ;
      UIJCRExplorer uiExplorer = (UIJCRExplorer) uicomp.getAncestorOfType(UIJCRExplorer.class) ;
      UICommandNode uiDocument = (UICommandNode) uiExplorer.getChildComponentOfType(UICommandNode.class) ;
      uiDocument.setRendered(true) ;
      uiDocument.setRenderedComponent(UIVersionInfo.class) ;
    }
  }

  static public class NodePropertiesDataHandler extends CollectionBeanDataHandler {
    /**
     * Set only through setNode. begin() and all three listeners dereference it, so they fail with
     * a null pointer until onChange has supplied a node.
     */
    private Node node_ ;
    public void begin() {
      try {
        // Each render restarts the iteration over the node's current properties. On failure the
        // stack trace is printed and no exception reaches the caller.
        iterator_ = node_.getProperties() ;
      } catch(Exception ex) {
        ex.printStackTrace() ;
      }
    }

    @Override
    public Object getValue(BeanDataBindingValue value) {
      try {
        // bean_ is the property the rows loop is currently on, so one call fills one cell.
        Property child = (Property) bean_ ;
        if("icon".equals(value.getPropertyName())) {
          return JCRUtil.getPropertyTypeIcon(child) ;
        } else if("name".equals(value.getPropertyName())) {
          return child.getName() ;
        } else if("value".equals(value.getPropertyName())) {
          // The property's content is never converted to a string here; the cell shows a fixed
          // label instead.
          if("jcr:data".equals(child.getName())) return "Binary Data" ;
          // In JCR, getValue() throws for a multi-valued property, so such a row shows that
          // exception's message from the catch below.
          return child.getValue().getString() ;
        }
      } catch(Exception ex) {
        return ex.getMessage() ;
      }
      // Reached only for a column other than icon, name or value.
      return "--" ;
    }
    
    public void setNode(Node node) { node_ = node ; }
  }

}
