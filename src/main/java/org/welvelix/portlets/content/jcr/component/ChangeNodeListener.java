package org.welvelix.portlets.content.jcr.component;

import javax.jcr.Node;

/**
 * A part of the explorer told of each change of the selected node.
 */
public interface ChangeNodeListener {

  public void onChange(UIJCRExplorer explorer, Node node) throws Exception ;
}
