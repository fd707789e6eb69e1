package org.welvelix.container;

/**
 * The portal's name, which is also the path of its web application.
 */
public class PortalContainerInfo {

  private String containerName_ ;

  public PortalContainerInfo(String containerName) {
    containerName_ = containerName ;
  }

  public String getContainerName() { return containerName_ ; }
}
