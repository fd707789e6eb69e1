/*
 * Holds an array of node types for a Velocity template to render; the array starts empty and is
 * replaced as a whole by setNodeType.
 */
package org.welvelix.portlets.content.jcr.component;

import javax.jcr.nodetype.NodeType;

import org.welvelix.faces.core.component.UIExoCommand;

/**
 * A list of node types by name.
 */
public class UIListNodeType extends UIExoCommand {

  /**
   * Starts empty rather than null, so the template can iterate before any types are set.
   */
  private NodeType[] nodeTypes_ = new NodeType[0] ;

  public UIListNodeType() {
    setRendererType("VelocityRenderer") ;
  }

  public NodeType[] getNodeTypes() { return nodeTypes_ ; }

  public void setNodeType(NodeType[] nodeTypes) { nodeTypes_ = nodeTypes ; }
}
