/*
 * Writes and restores repository backups as zip archives in backup/services and backup/users under
 * the portal data folder. Export reads a subtree's system view through a system session into
 * memory, then writes the archive with a metadata.xml entry and the view under DATA_ENTRY. Import
 * parses that entry, picks the node elements to restore, removes each same-named node under the
 * target parent, imports each element, and saves once. The archive's base name links the two
 * directions: it is the workspace name for service data and the user name for user data.
 */
package org.welvelix.services.backup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.jcr.ImportUUIDBehavior;
import javax.jcr.Node;
import javax.jcr.Session;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.welvelix.commons.utils.io.ZipUtil;
import org.welvelix.container.PortalContainer;
import org.welvelix.services.cms.CmsConfigurationService;
import org.welvelix.services.jcr.RepositoryService;
import org.welvelix.xml.object.XMLObject;

/**
 * Backups of the repository, as archives in two folders of the data folder: <code>&lt;workspace&gt;.zip</code>
 * in the service data folder holds the system view of a whole workspace, <code>&lt;user&gt;.zip</code>
 * in the user data folder the system view of the user's node (under the path <code>usersPath</code>
 * of the CMS workspace); each archive also holds a <code>metadata.xml</code>.
 */
public class ImportExportService {

  /**
   * Name of the archive entry that holds the system view; import fails with an IOException when
   * the entry is absent.
   */
  public static final String DATA_ENTRY = "data.xml" ;
  /**
   * JCR system-view namespace; its "name" attribute gives each node element's name.
   */
  static final String SV = "http://www.jcp.org/jcr/sv/1.0" ;

  private RepositoryService repositoryService_ ;
  private CmsConfigurationService cmsConfiguration_ ;
  private File serviceDir_ ;
  private File userDir_ ;

  public ImportExportService(RepositoryService repositoryService, CmsConfigurationService cmsConfiguration) {
    repositoryService_ = repositoryService ;
    cmsConfiguration_ = cmsConfiguration ;
    // Both folders are created at construction, so listing and writing need not check for them.
    File backup = new File(PortalContainer.getInstance().getDataDirectory(), "backup") ;
    serviceDir_ = new File(backup, "services") ;
    userDir_ = new File(backup, "users") ;
    serviceDir_.mkdirs() ;
    userDir_.mkdirs() ;
  }

  public String getServiceDataDirectory() { return serviceDir_.getAbsolutePath() ; }

  public String getUserDataDirectory() { return userDir_.getAbsolutePath() ; }

  public void exportServiceData(String workspace) throws Exception {
    // Path "/" exports the whole workspace, and the archive is named after the workspace so
    // importServiceData can use the name as the workspace.
    export(workspace, "/", new File(serviceDir_, workspace + ".zip"),
           new Metadata(workspace, "data of the workspace " + workspace, "service")) ;
  }

  public void exportUserData(String userName) throws Exception {
    // Exports only the user's node under the users path of the CMS workspace, and restores it back
    // under that path.
    export(cmsConfiguration_.getWorkspace(), getUsersPath() + "/" + userName, new File(userDir_, userName + ".zip"),
           new Metadata(userName, "data of the user " + userName, "user")) ;
  }

  public void importServiceData(String serviceName) throws Exception {
    importData(new File(serviceDir_, serviceName + ".zip"), serviceName, "/") ;
  }

  public void importServiceData() throws Exception {
    // Restores every .zip in the service folder, each into the workspace of its base name.
    for(String name : getArchiveNames(serviceDir_)) importServiceData(name) ;
  }

  public void importUserData(String userName) throws Exception {
    importData(new File(userDir_, userName + ".zip"), cmsConfiguration_.getWorkspace(), getUsersPath()) ;
  }

  public void importUserData() throws Exception {
    for(String name : getArchiveNames(userDir_)) importUserData(name) ;
  }

  private String getUsersPath() { return cmsConfiguration_.getJcrPath("usersPath") ; }

  private List<String> getArchiveNames(File dir) {
    List<String> names = new ArrayList<String>() ;
    for(File file : dir.listFiles()) {
      // Strips the four characters of ".zip", for example "collaboration.zip" becomes
      // "collaboration"; entries that are not files are skipped.
      if(file.isFile() && file.getName().endsWith(".zip")) names.add(file.getName().substring(0, file.getName().length() - 4)) ;
    }
    return names ;
  }

  private void export(String workspace, String path, File archive, Metadata metadata) throws Exception {
    ByteArrayOutputStream data = new ByteArrayOutputStream() ;
    Session session = repositoryService_.getRepository().getSystemSession(workspace) ;
    try {
      // Both flags false export binaries and the full subtree; the logout in finally releases the
      // session even when the export throws.
      session.exportSystemView(path, data, false, false) ;
    } finally {
      session.logout() ;
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream() ;
    ZipUtil util = new ZipUtil() ;
    // The zip stream is closed before its bytes are read, so the finished archive, including its
    // trailing directory, is what gets written.
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      util.addToArchive(zip, new XMLObject(metadata).toByteArray(), "metadata.xml") ;
      util.addToArchive(zip, data.toByteArray(), DATA_ENTRY) ;
    }
    // Overwrites any earlier archive of the same name in one write.
    Files.write(archive.toPath(), bytes.toByteArray()) ;
  }

  /**
   * Imports the nodes of the archive under the parent path, each one replacing the node of its
   * name: the archived node, or the children of an archived workspace root but its jcr:system.
   */
  private void importData(File archive, String workspace, String parentPath) throws Exception {
    Element root ;
    try (ZipFile zip = new ZipFile(archive)) {
      ZipEntry entry = zip.getEntry(DATA_ENTRY) ;
      if(entry == null) throw new IOException("No " + DATA_ENTRY + " in " + archive.getName()) ;
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance() ;
      // Namespace awareness is needed for getAttributeNS and getLocalName to match the system-view
      // names.
      factory.setNamespaceAware(true) ;
      root = factory.newDocumentBuilder().parse(zip.getInputStream(entry)).getDocumentElement() ;
    }
    List<Element> nodes = new ArrayList<Element>() ;
    // A workspace export's root element is named jcr:root; its child node elements are restored
    // one by one, skipping jcr:system. Any other root element, such as a user's node, is restored
    // as is.
    if(!"jcr:root".equals(root.getAttributeNS(SV, "name"))) nodes.add(root) ;
    else for(org.w3c.dom.Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
      if(n instanceof Element && "node".equals(n.getLocalName()) && !"jcr:system".equals(((Element) n).getAttributeNS(SV, "name"))) {
        nodes.add((Element) n) ;
      }
    }
    Session session = repositoryService_.getRepository().getSystemSession(workspace) ;
    try {
      // Root "/" for service data, or the users path for user data.
      Node parent = (Node) session.getItem(parentPath) ;
      for(Element node : nodes) {
        String name = node.getAttributeNS(SV, "name") ;
        // Removing the same-named node first makes the import replace it rather than add another
        // child beside it.
        if(parent.hasNode(name)) parent.getNode(name).remove() ;
        // This behavior also removes any existing node elsewhere that carries the same identifier
        // as an imported one.
        session.importXML(parentPath, new ByteArrayInputStream(toByteArray(node, root)), ImportUUIDBehavior.IMPORT_UUID_COLLISION_REMOVE_EXISTING) ;
      }
      // Nothing is saved until every element has been imported; if one fails, the unsaved changes
      // are dropped when the session logs out.
      session.save() ;
    } finally {
      session.logout() ;
    }
  }

  /** The element as a document of its own, with the namespaces declared on the root. */
  private static byte[] toByteArray(Element node, Element root) throws Exception {
    // Copies the root's xmlns declarations onto the element, so the serialized fragment declares
    // the prefixes it uses; this changes the element in the parsed DOM.
    NamedNodeMap attributes = root.getAttributes() ;
    for(int i = 0; i < attributes.getLength(); i++) {
      Attr a = (Attr) attributes.item(i) ;
      if("http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI())) node.setAttributeNS(a.getNamespaceURI(), a.getName(), a.getValue()) ;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream() ;
    // The default transformer is an identity copy that serializes the element as a standalone
    // document.
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node), new StreamResult(out)) ;
    return out.toByteArray() ;
  }
}
