/*
 * Builds a Velocity resource manager on its own runtime, configured from conf/velocity.properties
 * on the classpath, and supplies a Loader for templates named jcr:<path>. The Loader opens a
 * system session on the workspace that the CMS configuration names. It reads the node's
 * exo:templateFile property as a string, hands it back as UTF-8 bytes and logs the session out. It
 * reports every resource as modified, so templates are read again whenever Velocity checks them.
 */
package org.welvelix.velocity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.jcr.Node;
import javax.jcr.Session;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.RuntimeInstance;
import org.apache.velocity.runtime.resource.Resource;
import org.apache.velocity.runtime.resource.ResourceManagerImpl;
import org.apache.velocity.runtime.resource.loader.ResourceLoader;
import org.welvelix.container.PortalContainer;
import org.welvelix.services.cms.CmsConfigurationService;
import org.welvelix.services.jcr.RepositoryService;

/**
 * The Velocity templates kept in the repository: <code>jcr:&lt;path&gt;</code> names the node of
 * the content workspace whose <code>exo:templateFile</code> holds the template. They run with the
 * settings and directives of <code>conf/velocity.properties</code>, and are read anew each time.
 */
public class JCRResourceManager extends ResourceManagerImpl {

  public JCRResourceManager() throws Exception {
    Properties settings = new Properties() ;
    // When the properties file is absent, getResourceAsStream returns null, load throws, and
    // construction fails.
    try (InputStream in = getClass().getResourceAsStream("/conf/velocity.properties")) { settings.load(in) ; }
    RuntimeInstance runtime = new RuntimeInstance() ;
    runtime.init(settings) ;
    initialize(runtime) ;
  }

  public static class Loader extends ResourceLoader {

    public void init(ExtendedProperties configuration) {
    }

    public InputStream getResourceStream(String name) throws ResourceNotFoundException {
      // Names without the prefix are reported as not found; substring(4) then strips exactly
      // "jcr:", so "jcr:/templates/list" reads the node at "/templates/list".
      if(!name.startsWith("jcr:")) throw new ResourceNotFoundException(name) ;
      try {
        CmsConfigurationService config = (CmsConfigurationService) PortalContainer.getComponent(CmsConfigurationService.class) ;
        Session session = ((RepositoryService) PortalContainer.getComponent(RepositoryService.class)).getRepository().getSystemSession(config.getWorkspace()) ;
        try {
          Node node = (Node) session.getItem(name.substring(4)) ;
          // The template is copied into memory before the finally block logs the session out.
          return new ByteArrayInputStream(node.getProperty("exo:templateFile").getString().getBytes(StandardCharsets.UTF_8)) ;
        } finally {
          session.logout() ;
        }
      } catch(Exception ex) {
        // Every failure, a missing node or property included, becomes ResourceNotFoundException
        // carrying the name and the cause's text.
        throw new ResourceNotFoundException(name + ": " + ex) ;
      }
    }

    /**
     * Always true, with the current time as the last change, so a cached template is never taken
     * as current.
     */
    public boolean isSourceModified(Resource resource) { return true ; }

    public long getLastModified(Resource resource) { return System.currentTimeMillis() ; }
  }
}
