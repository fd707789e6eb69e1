/*
 * These tests add nodes through repository system sessions and export them with
 * ImportExportService into archive files. They then use the backup portlet as admin or demo to
 * list, refresh, view, download, delete and import those archives. The page holds two lists,
 * workspace archives (SERVICES) and per-user archives (USERS), and the follow and count helpers
 * find links by that uicomponent value and an op. The archive helpers return their sessions still
 * open, so a test can remove nodes, import, check the nodes again, and then log out. Each test
 * uses its own node and user names, so tests sharing the server data do not disturb each other.
 */
package org.welvelix.portlets.backup.component;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.jcr.Session;

import org.junit.Test;
import org.welvelix.container.PortalContainer;
import org.welvelix.portal.PortalClient;
import org.welvelix.portal.PortalTestServer;
import org.welvelix.services.backup.ImportExportService;
import org.welvelix.services.jcr.RepositoryService;

public class UIBackupPortletTest {

  /**
   * SERVICES and USERS are the uicomponent values that tell apart the links of the two lists.
   */
  static final String PORTLET = "/portal/faces/backup", SERVICES = "0-0", USERS = "0-1" ;

  private PortalClient open(String user) throws Exception {
    PortalClient client = new PortalClient(user, user) ;
    client.get(PORTLET) ;
    return client ;
  }

  private ImportExportService service() throws Exception {
    // url starts the shared server if needed, so the container can return the service.
    PortalTestServer.url("/") ;
    return (ImportExportService) PortalContainer.getComponent(ImportExportService.class) ;
  }

  private Session session(String workspace) throws Exception {
    PortalTestServer.url("/") ;
    return ((RepositoryService) PortalContainer.getComponent(RepositoryService.class)).getRepository().getSystemSession(workspace) ;
  }

  /** Makes the user's node with a child "notes", and the user's archive. */
  private Session userArchive(String user) throws Exception {
    Session session = session("collaboration") ;
    // Adds the user node and its "notes" child under an existing /users node, in the collaboration
    // workspace.
    session.getNode("/users").addNode(user, "nt:unstructured").addNode("notes", "nt:unstructured") ;
    session.save() ;
    // The export runs after save, so the archive holds the notes node that the import tests later
    // restore.
    service().exportUserData(user) ;
    return session ;
  }

  /** Makes a node at the root of the workspace, and the workspace's archive. */
  private Session serviceArchive(String workspace, String node) throws Exception {
    Session session = session(workspace) ;
    session.getRootNode().addNode(node, "nt:unstructured") ;
    session.save() ;
    service().exportServiceData(workspace) ;
    return session ;
  }

  private static void remove(Session session, String path) throws Exception {
    session.getNode(path).remove() ;
    session.save() ;
  }

  private static String follow(PortalClient client, String list, String op, String objectId) throws Exception {
    // Builds the fragment as it is escaped in the HTML, e.g. list "0-1", op "viewData", id "a.zip"
    // give "uicomponent=0-1&amp;op=viewData&amp;objectId=a.zip". With a null id the fragment ends
    // after the op.
    String link = "uicomponent=" + list + "&amp;op=" + op + (objectId == null ? "" : "&amp;objectId=" + objectId) ;
    // Pattern.quote keeps dots and other regex characters in the fragment literal. The group
    // captures the whole single-quoted href that ends with it.
    Matcher m = Pattern.compile("href='([^']*" + Pattern.quote(link) + ")'").matcher(client.getPage()) ;
    assertTrue("No link " + link, m.find()) ;
    // The link is unescaped before the request, because the server expects plain & separators.
    return client.get(m.group(1).replace("&amp;", "&")) ;
  }

  private static int count(String page, String list) {
    // The split limit of -1 keeps trailing empty pieces, so a marker at the very end still counts.
    // Three markers give four pieces, which returns 3.
    return page.split(Pattern.quote("uicomponent=" + list + "&amp;op=viewData"), -1).length - 1 ;
  }

  private static List<String> entries(byte[] zip) throws Exception {
    List<String> names = new ArrayList<String>() ;
    try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
      for(ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) names.add(e.getName()) ;
    }
    return names ;
  }

  @Test
  public void listsTheArchivesOfBothFolders25PerPage() throws Exception {
    serviceArchive("digital-assets", "bklist1").logout() ;
    serviceArchive("system", "bklist2").logout() ;
    userArchive("bklistuser1").logout() ;
    userArchive("bklistuser2").logout() ;
    File users = new File(service().getUserDataDirectory()) ;
    List<File> copies = new ArrayList<File>() ;
    try {
      // With 25 copies added to the two user archives, the folder holds more than 25 files, so the
      // first page is full and a page 2 exists.
      for(int i = 0; i < 25; i++) {
        copies.add(Files.copy(new File(users, "bklistuser1.zip").toPath(), new File(users, "bkpage" + i + ".zip").toPath()).toFile()) ;
      }
      String page = open("admin").getPage() ;
      for(String name : new String[] { "digital-assets.zip", "system.zip" }) assertTrue(page.contains("uicomponent=0-0&amp;op=viewData&amp;objectId=" + name)) ;
      assertEquals(25, count(page, USERS)) ;
      // Counted after the copies are made. The second page is expected to list the remainder, e.g.
      // 30 files leave 5.
      int total = users.list().length ;
      PortalClient client = open("admin") ;
      assertEquals(total - 25, count(client.click("2"), USERS)) ;
    } finally {
      // The copies are deleted even when an assertion fails, so later listings do not see extra
      // archives.
      for(File copy : copies) copy.delete() ;
    }
  }

  @Test
  public void refreshShowsAnArchiveAddedSince() throws Exception {
    PortalClient client = open("admin") ;
    userArchive("bkrefresh").logout() ;
    // A plain reload does not list the new archive. Only the refreshData action is expected to
    // show it.
    assertFalse(client.get(PORTLET).contains("<td>bkrefresh.zip</td>")) ;
    assertTrue(follow(client, USERS, "refreshData", null).contains("<td>bkrefresh.zip</td>")) ;
  }

  @Test
  public void viewShowsTheMetadataAndGoesBack() throws Exception {
    userArchive("bkview").logout() ;
    PortalClient client = open("admin") ;
    String page = follow(client, USERS, "viewData", "bkview.zip") ;
    assertTrue(page.contains("<h3>bkview.zip</h3>") && page.contains("<td>name</td><td>bkview</td>")) ;
    // The metadata view holds no viewData links of the user list, so it has replaced the table.
    assertEquals(0, count(page, USERS)) ;
    assertTrue(client.click("Back").contains("<td>bkview.zip</td>")) ;
  }

  @Test
  public void downloadReturnsTheArchive() throws Exception {
    userArchive("bkdownload").logout() ;
    PortalClient client = open("admin") ;
    follow(client, USERS, "downloadData", "bkdownload.zip") ;
    // The download action answers with a Location header, and fetching that URL returns the file
    // itself.
    client.get(client.getHeader("Location")) ;
    assertEquals("attachment; filename=\"bkdownload.zip\"", client.getHeader("Content-Disposition")) ;
    // The body must match the archive on disk byte for byte.
    assertArrayEquals(Files.readAllBytes(new File(service().getUserDataDirectory(), "bkdownload.zip").toPath()), client.getBytes()) ;
  }

  @Test
  public void deleteRemovesTheFileAndTheLine() throws Exception {
    userArchive("bkdelete").logout() ;
    PortalClient client = open("admin") ;
    assertFalse(follow(client, USERS, "deleteData", "bkdelete.zip").contains("<td>bkdelete.zip</td>")) ;
    assertFalse(new File(service().getUserDataDirectory(), "bkdelete.zip").exists()) ;
  }

  @Test
  public void importRestoresTheNodesOfOneArchive() throws Exception {
    Session assets = serviceArchive("digital-assets", "bkimport") ;
    Session users = userArchive("bkimportuser") ;
    // The nodes are removed after the export, so only the import can bring them back.
    remove(assets, "/bkimport") ;
    remove(users, "/users/bkimportuser/notes") ;
    PortalClient client = open("admin") ;
    follow(client, SERVICES, "importData", "digital-assets.zip") ;
    follow(client, USERS, "importData", "bkimportuser.zip") ;
    assertTrue(assets.nodeExists("/bkimport")) ;
    assertTrue(users.nodeExists("/users/bkimportuser/notes")) ;
    assets.logout() ;
    users.logout() ;
  }

  @Test
  public void importAllRestoresEveryArchive() throws Exception {
    Session assets = serviceArchive("digital-assets", "bkall1") ;
    Session system = serviceArchive("system", "bkall2") ;
    Session users = userArchive("bkalluser1") ;
    userArchive("bkalluser2").logout() ;
    remove(assets, "/bkall1") ;
    remove(system, "/bkall2") ;
    // bkalluser1 loses its whole node and bkalluser2 only its notes child, so import-all is
    // checked on both cases.
    remove(users, "/users/bkalluser1") ;
    remove(users, "/users/bkalluser2/notes") ;
    PortalClient client = open("admin") ;
    follow(client, SERVICES, "importAllData", null) ;
    follow(client, USERS, "importAllData", null) ;
    assertTrue(assets.nodeExists("/bkall1") && system.nodeExists("/bkall2")) ;
    assertTrue(users.nodeExists("/users/bkalluser1/notes") && users.nodeExists("/users/bkalluser2/notes")) ;
    for(Session s : new Session[] { assets, system, users }) s.logout() ;
  }

  @Test
  public void downloadAllZipsTheFolderWithMetadata() throws Exception {
    serviceArchive("digital-assets", "bkzip").logout() ;
    userArchive("bkzipuser").logout() ;
    PortalClient client = open("admin") ;
    // Each row holds the list id, the expected download file name, and an archive the zip must
    // contain.
    String[][] lists = { { SERVICES, "services.zip", "digital-assets.zip" }, { USERS, "users.zip", "bkzipuser.zip" } } ;
    for(String[] list : lists) {
      // The portlet is reloaded before each round, because follow looks for the list's link on the
      // current page.
      client.get(PORTLET) ;
      follow(client, list[0], "downloadAllData", null) ;
      client.get(client.getHeader("Location")) ;
      assertEquals("attachment; filename=\"" + list[1] + "\"", client.getHeader("Content-Disposition")) ;
      List<String> names = entries(client.getBytes()) ;
      assertTrue(names.toString(), names.contains("metadata.xml") && names.contains(list[2])) ;
    }
  }

  @Test
  public void demoMayNotImportNorDownloadAll() throws Exception {
    Session users = userArchive("bkdemo") ;
    remove(users, "/users/bkdemo/notes") ;
    PortalClient demo = open("demo") ;
    assertFalse(demo.getPage().contains("op=importData")) ;
    // The URL is built by hand with raw & separators, since demo's page has no such link to
    // follow.
    demo.get(PORTLET + "?javax.faces.ViewState=1&uicomponent=0-1&op=importData&objectId=bkdemo.zip") ;
    assertTrue(demo.getPage().contains("This action needs the role admin.")) ;
    assertFalse(users.nodeExists("/users/bkdemo/notes")) ;
    assertFalse(demo.getPage().contains("op=deleteData")) ;
    demo.get(PORTLET + "?javax.faces.ViewState=1&uicomponent=0-1&op=deleteData&objectId=bkdemo.zip") ;
    assertTrue(demo.getPage().contains("This action needs the role admin.")) ;
    assertTrue(new File(service().getUserDataDirectory(), "bkdemo.zip").exists()) ;
    demo.get(PORTLET + "?javax.faces.ViewState=1&uicomponent=0-0&op=downloadAllData") ;
    // For demo, download-all answers 200 with no Location header, so no archive is handed out.
    assertEquals(200, demo.getStatus()) ;
    assertNull(demo.getHeader("Location")) ;
    users.logout() ;
  }
}
