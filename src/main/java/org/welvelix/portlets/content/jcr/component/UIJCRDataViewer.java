package org.welvelix.portlets.content.jcr.component;

import javax.jcr.Node;

import org.welvelix.faces.cms.CMSUtils;
import org.welvelix.faces.core.component.UIExoCommand;

/**
 * The data of the explorer's selected node: the <code>jcr:data</code> of the node, or of its
 * <code>jcr:content</code>, as text.
 */
public class UIJCRDataViewer extends UIExoCommand {

  public UIJCRDataViewer() {
    setRendererType("VelocityRenderer") ;
  }

  /** The data as HTML; null when the node holds none. */
  public String getData() throws Exception {
    Node node = ((UIJCRExplorer) getAncestorOfType(UIJCRExplorer.class)).getSelectNode() ;
    if(node.hasNode("jcr:content")) node = node.getNode("jcr:content") ;
    return node.hasProperty("jcr:data") ? CMSUtils.toHTML(node.getProperty("jcr:data").getString()) : null ;
  }
}
