/*
 * Drives of the content admin portlet are exercised over HTTP as the admin user. Each test reaches
 * the drive list and fills uiDriveForm, along with its path, group, view and icon pickers. It then
 * checks the returned HTML and, through ManageDriveService, what was stored. drives() opens the
 * tab whose links the later steps click. addDrive() posts a full set of base fields so a test
 * varies only the ones it cares about. drive() reads the stored result back.
 */
package org.welvelix.portlets.content.admin.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.welvelix.container.PortalContainer;
import org.welvelix.portal.PortalClient;
import org.welvelix.services.cms.drives.DriveData;
import org.welvelix.services.cms.drives.ManageDriveService;

public class UIECMAdminPortletTest {

  /**
   * Start of the drive form; a refused save is recognised by its error text together with this,
   * showing that the form came back instead of the list.
   */
  static final String FORM = "<form id=\"uiDriveForm\"" ;

  /**
   * Logs in, loads the portlet and clicks the Drives tab in that order, since the client only
   * clicks links on the page it loaded last.
   */
  private PortalClient drives() throws Exception {
    PortalClient client = new PortalClient("admin", "admin") ;
    client.get("/portal/faces/ecm-admin") ;
    client.click("Drives") ;
    return client ;
  }

  /**
   * Opens a blank form and posts the base pairs followed by the given ones, then returns the page
   * the submit answers with. For example, addDrive(client, "gone", "op", "save") posts name=gone,
   * workspace=collaboration, views=list-view, userOrGroup=admin, op=save.
   */
  private String addDrive(PortalClient client, String name, String... fields) throws Exception {
    client.click("Add drive") ;
    String[] base = { "name", name, "workspace", "collaboration", "views", "list-view", "userOrGroup", "admin" } ;
    return client.submit("uiDriveForm", java.util.stream.Stream.concat(java.util.Arrays.stream(base), java.util.Arrays.stream(fields)).toArray(String[]::new)) ;
  }

  /**
   * Reads the drive straight from the service rather than from a page; the tests expect null once
   * no drive has the name.
   */
  private DriveData drive(String name) throws Exception {
    return ((ManageDriveService) PortalContainer.getComponent(ManageDriveService.class)).getDriveByName(name) ;
  }

  @Test
  public void showsTheSummary() throws Exception {
    PortalClient client = new PortalClient("admin", "admin") ;
    String page = client.get("/portal/faces/ecm-admin") ;
    // All three admin sections must be linked from the summary.
    assertTrue(page.contains(">Drives</a>") && page.contains(">Namespaces</a>") && page.contains(">Node types</a>")) ;
    assertTrue(client.click("Namespaces").contains("<div class=\"UINamespaceRegistry\">")) ;
  }

  @Test
  public void addsDrivesPickedWithTheBrowsersAndListsTheirIcons() throws Exception {
    PortalClient client = drives() ;
    client.click("Add drive") ;
    // The op value chooses which picker the form opens. The objectId values are URL-encoded paths,
    // with %2F as a slash, so these steps walk into /cms and select /cms/publications as the home
    // path.
    client.submit("uiDriveForm", "name", "docs", "workspace", "collaboration", "op", "selectPath") ;
    client.follow("op=changeNode&amp;objectId=%2Fcms") ;
    client.follow("op=select&amp;objectId=%2Fcms%2Fpublications") ;
    // The permission is picked through the group search, here as the user admin.
    client.submit("uiDriveForm", "op", "searchGroup") ;
    client.follow("op=selectUser&amp;objectId=admin") ;
    client.submit("uiDriveForm", "op", "selectView") ;
    // Both ticked views are saved and later listed joined by a comma and a space.
    client.submit("uiViewList", "list-view", "true", "icon-view", "true", "op", "save") ;
    client.submit("uiDriveForm", "op", "save") ;
    client.click("Add drive") ;
    // The second drive sets no path, so its row shows / as the path; its icon comes from the icon
    // picker and its permission is the group pluto.
    client.submit("uiDriveForm", "name", "media", "workspace", "digital-assets", "views", "admin-view", "op", "selectIcon") ;
    client.follow("op=changeNode&amp;objectId=%2Ficons") ;
    client.follow("op=select&amp;objectId=%2Ficons%2Fmedia.svg") ;
    client.submit("uiDriveForm", "op", "searchGroup") ;
    client.follow("op=selectGroup&amp;objectId=pluto") ;
    String page = client.submit("uiDriveForm", "op", "save") ;
    // A drive without an icon is listed with an image whose alt text is its workspace.
    assertTrue(page.contains("alt=\"collaboration\"/></td><td>docs</td><td>collaboration</td><td>/cms/publications</td><td>list-view, icon-view</td><td>admin</td>")) ;
    // The icon is served from the icon node's jcr:content in the drive's workspace, and fetching
    // that URL must yield the SVG itself.
    String icon = "/portal/jcr?workspace=digital-assets&path=/icons/media.svg&relativePath=jcr:content" ;
    assertTrue(page.contains("<img src=\"" + icon + "\" width=\"16\" height=\"16\" /></td><td>media</td><td>digital-assets</td><td>/</td><td>admin-view</td><td>pluto</td>")) ;
    assertTrue(client.get(icon).startsWith("<svg")) ;
  }

  @Test
  public void editsADrive() throws Exception {
    PortalClient client = drives() ;
    addDrive(client, "editme", "viewClipboard", "true", "op", "save") ;
    String form = client.follow("op=edit&amp;objectId=editme") ;
    // The edit form keeps the name read-only and is filled from the stored drive, including the
    // ticked clipboard box.
    assertTrue(form.contains("name=\"name\" value=\"editme\" readonly") && form.contains("name=\"views\" value=\"list-view\"")) ;
    assertTrue(form.contains("name=\"viewClipboard\" value=\"true\" checked")) ;
    // Opening and cancelling the view list once must not add list-view a second time: split yields
    // exactly 2 pieces when the attribute occurs once, and 3 if it occurs twice.
    client.submit("uiDriveForm", "op", "selectView") ;
    client.submit("uiViewList", "op", "cancel") ;
    String views = client.submit("uiDriveForm", "op", "selectView") ;
    assertEquals(2, views.split("name=\"list-view\"").length) ;
    assertTrue(views.contains("name=\"list-view\" value=\"true\" checked")) ;
    // list-view is not posted, so only admin-view is saved; likewise the unposted viewClipboard
    // box is stored as false.
    client.submit("uiViewList", "admin-view", "true", "op", "save") ;
    client.submit("uiDriveForm", "op", "save") ;
    assertEquals("admin-view", drive("editme").getViews()) ;
    assertFalse(drive("editme").getViewClipboard()) ;
  }

  @Test
  public void deletesADrive() throws Exception {
    PortalClient client = drives() ;
    addDrive(client, "gone", "op", "save") ;
    addDrive(client, "kept", "op", "save") ;
    // Deleting one drive leaves the other listed and removes the deleted one from the service.
    String page = client.follow("op=delete&amp;objectId=gone") ;
    assertFalse(page.contains("<td>gone</td>")) ;
    assertTrue(page.contains("<td>kept</td>")) ;
    assertNull(drive("gone")) ;
  }

  @Test
  public void refusesADriveWithoutNameOrWithAnUnknownPermission() throws Exception {
    PortalClient client = drives() ;
    // An empty name is refused and the form is shown again.
    String page = addDrive(client, "", "op", "save") ;
    assertTrue(page.contains("The drive needs a name.") && page.contains(FORM)) ;
    // Posted on the re-shown form; of the comma-separated permissions, only the unknown one is
    // named in the error.
    page = client.submit("uiDriveForm", "name", "refused", "userOrGroup", "admin, nobody", "op", "save") ;
    assertTrue(page.contains("The permission nobody names no known user or group.") && page.contains(FORM)) ;
    assertNull(drive("refused")) ;
  }

  @Test
  public void checksPathViewsAndNameBeforeSaving() throws Exception {
    PortalClient client = drives() ;
    addDrive(client, "twice", "op", "save") ;
    // A second drive with an existing name is refused.
    assertTrue(addDrive(client, "twice", "op", "save").contains("A drive of this name exists already.")) ;
    // Each check is tried in turn on the re-shown form: a missing home path, then an unknown view
    // among list-view and nosuch. Neither attempt stores the drive.
    String page = client.submit("uiDriveForm", "name", "nowhere", "path", "/no/such", "op", "save") ;
    assertTrue(page.contains("The home path does not exist in this workspace.")) ;
    page = client.submit("uiDriveForm", "path", "/", "views", "list-view, nosuch", "op", "save") ;
    assertTrue(page.contains("The view nosuch does not exist.")) ;
    assertNull(drive("nowhere")) ;
  }

  @Test
  public void goesBackToTheSummary() throws Exception {
    PortalClient client = drives() ;
    client.click("Add drive") ;
    // Cancel leads from the form to the drive list, and Back leads from there to the summary.
    assertTrue(client.submit("uiDriveForm", "op", "cancel").contains("<div class=\"UIDriveList\">")) ;
    assertTrue(client.click("Back").contains("<div class=\"UIECMAdminSummary\">")) ;
  }
}
