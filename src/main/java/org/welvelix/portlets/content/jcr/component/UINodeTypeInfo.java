/*
 * Holds an array of node types for a Velocity template that shows their details. getTypeName turns
 * a JCR property type code into its name, so PropertyType.STRING gives "String".
 */
package org.welvelix.portlets.content.jcr.component;

import javax.jcr.PropertyType;
import javax.jcr.nodetype.NodeType;

import org.welvelix.faces.core.component.UIExoCommand;

/**
 * Node types in detail: supertypes, property and child node definitions.
 */
public class UINodeTypeInfo extends UIExoCommand {

  private NodeType[] nodeTypes_ = new NodeType[0] ;

  public UINodeTypeInfo() {
    setRendererType("VelocityRenderer") ;
  }

  public NodeType[] getNodeTypes() { return nodeTypes_ ; }

  /**
   * The array is replaced as a whole, and no copy is made.
   */
  public void setNodeTypes(NodeType[] nodeTypes) { nodeTypes_ = nodeTypes ; }

  public String getTypeName(int type) { return PropertyType.nameFromValue(type) ; }
}
