/*
 * Keeps the drive definitions as nodes of the content workspace named by the configuration, and on
 * construction copies the bundled SVG drive icons into the icons workspace. Each public method
 * opens its own system session, reads or writes, saves only after a change, and logs out in a
 * finally block, so no session outlives a call. addDrive writes nine properties that toDrive reads
 * back together with the node name, so the two must stay in step when a property is added or
 * renamed.
 */
package org.welvelix.services.cms.drives;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Session;

import org.welvelix.container.PortalContainer;
import org.welvelix.services.cms.CmsConfigurationService;
import org.welvelix.services.jcr.RepositoryService;

/**
 * The drives, kept as nodes under the <code>drivesPath</code> node of the content workspace, one
 * per drive, named after it. At start the icons of <code>conf/drive-icons</code> are put as files
 * in the folder <code>/icons</code> of the <code>digital-assets</code> workspace where missing.
 */
public class ManageDriveService {

  /**
   * The icons live in this fixed workspace, while drives live in the workspace that
   * CmsConfigurationService names.
   */
  public static final String ICONS_WORKSPACE = "digital-assets" ;

  private RepositoryService repositoryService_ ;
  private CmsConfigurationService cmsConfig_ ;

  public ManageDriveService(RepositoryService repositoryService, CmsConfigurationService cmsConfig) throws Exception {
    repositoryService_ = repositoryService ;
    cmsConfig_ = cmsConfig ;
    Session session = repositoryService.getRepository().getSystemSession(ICONS_WORKSPACE) ;
    try {
      Node root = session.getRootNode() ;
      // Reusing an existing folder lets the constructor run on every start without failing on an
      // existing child.
      Node icons = root.hasNode("icons") ? root.getNode("icons") : root.addNode("icons", "nt:folder") ;
      for(URL url : PortalContainer.getResources("conf/drive-icons", ".svg")) {
        // The node name is the last segment of the resource path, so
        // ".../conf/drive-icons/home.svg" becomes "home.svg".
        String name = url.getPath().substring(url.getPath().lastIndexOf('/') + 1) ;
        // Icons already in the repository are left alone, so a bundled file that changed later is
        // not copied again.
        if(icons.hasNode(name)) continue ;
        Node content = icons.addNode(name, "nt:file").addNode("jcr:content", "nt:resource") ;
        content.setProperty("jcr:mimeType", "image/svg+xml") ;
        content.setProperty("jcr:lastModified", Calendar.getInstance()) ;
        try (InputStream in = url.openStream()) {
          content.setProperty("jcr:data", session.getValueFactory().createBinary(in)) ;
        }
      }
      // A single save commits all new icons together; if an earlier step throws, logout discards
      // the unsaved ones.
      session.save() ;
    } finally {
      session.logout() ;
    }
  }

  public DriveData getDriveByName(String name) throws Exception {
    Session session = systemSession() ;
    try {
      Node home = (Node) session.getItem(cmsConfig_.getJcrPath("drivesPath")) ;
      // The name is looked up as a child of the drives node; an unknown name gives null instead of
      // an exception.
      return home.hasNode(name) ? toDrive(home.getNode(name)) : null ;
    } finally {
      session.logout() ;
    }
  }

  /**
   * Drives come back in the repository's child order, one DriveData per child node.
   */
  public List getAllDrives() throws Exception {
    List<DriveData> drives = new ArrayList<DriveData>() ;
    Session session = systemSession() ;
    try {
      for(NodeIterator i = ((Node) session.getItem(cmsConfig_.getJcrPath("drivesPath"))).getNodes(); i.hasNext();) {
        drives.add(toDrive(i.nextNode())) ;
      }
    } finally {
      session.logout() ;
    }
    return drives ;
  }

  /** Stores the drive; a drive of the same name is replaced. */
  public void addDrive(String name, String workspace, String permissions, String homePath, String views, String icon,
                       boolean viewPreferences, boolean viewNonDocument, boolean viewExplorer, boolean viewClipboard) throws Exception {
    Session session = systemSession() ;
    try {
      Node home = (Node) session.getItem(cmsConfig_.getJcrPath("drivesPath")) ;
      // Reusing an existing node is what makes a second add with the same name overwrite the
      // earlier values.
      Node drive = home.hasNode(name) ? home.getNode(name) : home.addNode(name, "nt:unstructured") ;
      drive.setProperty("exo:workspace", workspace) ;
      drive.setProperty("exo:accessPermissions", permissions) ;
      drive.setProperty("exo:path", homePath) ;
      drive.setProperty("exo:views", views) ;
      drive.setProperty("exo:icon", icon) ;
      drive.setProperty("exo:viewPreferences", viewPreferences) ;
      drive.setProperty("exo:viewNonDocument", viewNonDocument) ;
      drive.setProperty("exo:viewExplorer", viewExplorer) ;
      drive.setProperty("exo:viewClipboard", viewClipboard) ;
      session.save() ;
    } finally {
      session.logout() ;
    }
  }

  public void removeDrive(String name) throws Exception {
    Session session = systemSession() ;
    try {
      Node home = (Node) session.getItem(cmsConfig_.getJcrPath("drivesPath")) ;
      // An unknown name is ignored, and the save still runs with nothing to commit.
      if(home.hasNode(name)) home.getNode(name).remove() ;
      session.save() ;
    } finally {
      session.logout() ;
    }
  }

  /**
   * Each call gets a fresh session on the configured workspace, which the caller must log out.
   */
  private Session systemSession() throws Exception {
    return repositoryService_.getRepository().getSystemSession(cmsConfig_.getWorkspace()) ;
  }

  /**
   * JCR getProperty throws when a property is absent, so a drive node lacking any of the nine
   * properties makes this throw.
   */
  private static DriveData toDrive(Node node) throws Exception {
    return new DriveData(node.getName(), node.getProperty("exo:workspace").getString(),
                         node.getProperty("exo:accessPermissions").getString(), node.getProperty("exo:path").getString(),
                         node.getProperty("exo:views").getString(), node.getProperty("exo:icon").getString(),
                         node.getProperty("exo:viewPreferences").getBoolean(), node.getProperty("exo:viewNonDocument").getBoolean(),
                         node.getProperty("exo:viewExplorer").getBoolean(), node.getProperty("exo:viewClipboard").getBoolean()) ;
  }
}
