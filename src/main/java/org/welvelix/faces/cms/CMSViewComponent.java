package org.welvelix.faces.cms;

import javax.jcr.Node;

/**
 * A component that shows a node through the view template of its type.
 */
public interface CMSViewComponent {

  public Node getNode() throws Exception ;

  public boolean isNodeTypeSupported() ;

  public String getTemplatePath() throws Exception ;
}
