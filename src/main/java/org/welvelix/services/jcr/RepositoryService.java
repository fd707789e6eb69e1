/*
 * Starts an embedded Jackrabbit repository in the data directory's "repository" folder, using
 * repository.xml from the class path. On one system session it then creates each listed workspace
 * that is absent and registers every node-type file. The inner Repository class reaches Jackrabbit
 * through jackrabbit_ and wraps every session with ExtendedItems. User logins take the signed-in
 * user from SessionContainer, and system logins take SYSTEM_USER.
 */
package org.welvelix.services.jcr;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.jcr.Credentials;
import javax.jcr.NamespaceRegistry;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;
import javax.jcr.Value;
import javax.jcr.nodetype.NodeTypeManager;

import org.apache.jackrabbit.commons.cnd.CndImporter;
import org.apache.jackrabbit.core.RepositoryImpl;
import org.apache.jackrabbit.core.config.RepositoryConfig;
import org.welvelix.container.PortalContainer;
import org.welvelix.container.SessionContainer;
import org.welvelix.services.jcr.core.ExtendedItems;
import org.welvelix.services.jcr.core.ManageableRepository;

/**
 * The portal's content repository: one Jackrabbit repository in the data folder, with the
 * workspaces of <code>conf/repository.properties</code> and the node types of every
 * <code>conf/nodetypes/*.cnd</code>. Its sessions hand out {@link org.welvelix.services.jcr.core.ExtendedNode}s.
 */
public class RepositoryService implements AutoCloseable {

  /**
   * The user name of system sessions, and of logins made when no remote user is signed in.
   */
  public static final String SYSTEM_USER = "system" ;

  private RepositoryImpl jackrabbit_ ;
  private ManageableRepository repository_ ;

  public RepositoryService() throws Exception {
    File home = new File(PortalContainer.getInstance().getDataDirectory(), "repository") ;
    // mkdirs creates the folder and its parents on first start; its result is ignored, as an
    // existing folder is fine.
    home.mkdirs() ;
    Properties settings = new Properties() ;
    // Read before Jackrabbit starts; a missing resource or a missing workspaces key makes the
    // constructor throw.
    try (InputStream in = getClass().getResourceAsStream("/conf/repository.properties")) { settings.load(in) ; }
    try (InputStream in = getClass().getResourceAsStream("/conf/repository.xml")) {
      // jackrabbit_ must be set before Repository is made, since every login through it goes
      // through this field.
      jackrabbit_ = RepositoryImpl.create(RepositoryConfig.create(in, home.getAbsolutePath())) ;
    }
    repository_ = new Repository() ;
    // The set-up runs as the system user, so start-up doesn't depend on who is signed in.
    Session session = repository_.getSystemSession(null) ;
    try {
      List<String> existing = Arrays.asList(session.getWorkspace().getAccessibleWorkspaceNames()) ;
      // Names are comma-separated and trimmed, e.g. "default, archive" gives "default" and
      // "archive". Only names missing from the accessible list are created, so a restart doesn't
      // fail on existing workspaces.
      for(String name : settings.getProperty("workspaces").split(",")) {
        if(!existing.contains(name.trim())) session.getWorkspace().createWorkspace(name.trim()) ;
      }
      // Every .cnd resource under conf/nodetypes is imported. Passing true re-registers types that
      // already exist, so changed files take effect on restart.
      for(URL url : PortalContainer.getResources("conf/nodetypes", ".cnd")) {
        try (Reader cnd = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
          CndImporter.registerNodeTypes(cnd, session, true) ;
        }
      }
    } finally {
      // The set-up session is logged out even when a workspace or node-type step throws.
      session.logout() ;
    }
  }

  public ManageableRepository getRepository() { return repository_ ; }

  /**
   * Stops Jackrabbit, which every session from getRepository() goes through.
   */
  public void close() {
    jackrabbit_.shutdown() ;
  }

  private static Credentials credentials(String user) {
    return new SimpleCredentials(user == null ? SYSTEM_USER : user, new char[0]) ;
  }

  /**
   * Non-static, so each method reaches the enclosing jackrabbit_.
   */
  private class Repository implements ManageableRepository {

    public String[] getWorkspaceNames() throws RepositoryException {
      // Opens a system session on the default workspace (null) only to list the names, and logs it
      // out in finally.
      Session session = getSystemSession(null) ;
      try {
        return session.getWorkspace().getAccessibleWorkspaceNames() ;
      } finally {
        session.logout() ;
      }
    }

    public Session getSystemSession(String workspace) throws RepositoryException {
      return ExtendedItems.wrap(jackrabbit_.login(credentials(SYSTEM_USER), workspace)) ;
    }

    public NamespaceRegistry getNamespaceRegistry() throws RepositoryException {
      return getSystemSession(null).getWorkspace().getNamespaceRegistry() ;
    }

    public NodeTypeManager getNodeTypeManager() throws RepositoryException {
      return getSystemSession(null).getWorkspace().getNodeTypeManager() ;
    }

    public Session login(String workspace) throws RepositoryException {
      // The signed-in user becomes the session user; with no remote user, credentials() falls back
      // to SYSTEM_USER. A null workspace selects the default one.
      return ExtendedItems.wrap(jackrabbit_.login(credentials(SessionContainer.getInstance().getRemoteUser()), workspace)) ;
    }

    /**
     * The cast picks login(String) over login(Credentials), which a bare null would make
     * ambiguous.
     */
    public Session login() throws RepositoryException { return login((String) null) ; }

    /**
     * Explicit credentials bypass the signed-in user.
     */
    public Session login(Credentials credentials) throws RepositoryException { return ExtendedItems.wrap(jackrabbit_.login(credentials)) ; }

    public Session login(Credentials credentials, String workspace) throws RepositoryException {
      return ExtendedItems.wrap(jackrabbit_.login(credentials, workspace)) ;
    }

    /**
     * Descriptor calls go straight to Jackrabbit without a session.
     */
    public String[] getDescriptorKeys() { return jackrabbit_.getDescriptorKeys() ; }

    public boolean isStandardDescriptor(String key) { return jackrabbit_.isStandardDescriptor(key) ; }

    public boolean isSingleValueDescriptor(String key) { return jackrabbit_.isSingleValueDescriptor(key) ; }

    public Value getDescriptorValue(String key) { return jackrabbit_.getDescriptorValue(key) ; }

    public Value[] getDescriptorValues(String key) { return jackrabbit_.getDescriptorValues(key) ; }

    public String getDescriptor(String key) { return jackrabbit_.getDescriptor(key) ; }
  }
}
