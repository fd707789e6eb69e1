package org.welvelix.services.cms;

import java.io.InputStream;
import java.util.Properties;

import javax.jcr.Node;
import javax.jcr.Session;

import org.welvelix.services.jcr.RepositoryService;

/**
 * The content services' settings (<code>conf/cms-configuration.properties</code>): the workspace
 * of the content and the paths that the code names by alias. The node of each path is made at
 * start where it is missing.
 */
public class CmsConfigurationService {

  private Properties settings_ = new Properties() ;

  public CmsConfigurationService(RepositoryService repositoryService) throws Exception {
    try (InputStream in = getClass().getResourceAsStream("/conf/cms-configuration.properties")) { settings_.load(in) ; }
    Session session = repositoryService.getRepository().getSystemSession(getWorkspace()) ;
    try {
      for(String key : settings_.stringPropertyNames()) {
        if(!key.startsWith("path.")) continue ;
        Node node = session.getRootNode() ;
        for(String name : settings_.getProperty(key).substring(1).split("/")) {
          node = node.hasNode(name) ? node.getNode(name) : node.addNode(name, "nt:unstructured") ;
        }
      }
      session.save() ;
    } finally {
      session.logout() ;
    }
  }

  public String getWorkspace() { return settings_.getProperty("workspace") ; }

  public String getJcrPath(String alias) { return settings_.getProperty("path." + alias) ; }
}
