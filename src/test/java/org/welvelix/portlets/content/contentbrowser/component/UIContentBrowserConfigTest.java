/*
 * Settings of the content browser's Document use case are tested over HTTP as admin. Each test
 * first writes the stored preferences directly, then loads the config page. It checks that the
 * page shows those settings locked, and that Edit unlocks a form whose save, cancel or refusal
 * decides what stays stored. It also checks that the New configuration wizard opens the form of
 * the chosen use case. preferences() is the shared way to read and write the stored data, so
 * assertions compare the page with what the portlet reads.
 */
package org.welvelix.portlets.content.contentbrowser.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.jcr.Node;
import javax.jcr.Session;
import javax.portlet.PortletPreferences;

import org.junit.Test;
import org.welvelix.container.PortalContainer;
import org.welvelix.portal.PortalClient;
import org.welvelix.portal.PortalTestServer;
import org.welvelix.portal.config.ExoPortletPreferences;
import org.welvelix.portal.config.ExoPortletPreferencesPersister;
import org.welvelix.services.jcr.RepositoryService;

public class UIContentBrowserConfigTest {

  static final String PORTLET = "/portal/faces/content-browser-config" ;
  static final String SAVE_BUTTON = "value=\"save\"" ;

  /** The stored settings, read or written as the portal keeps them. */
  private static PortletPreferences preferences() throws Exception {
    // The test server is reached before the container is asked for components, as in every
    // container lookup here.
    PortalTestServer.url("/") ;
    ExoPortletPreferencesPersister persister =
      (ExoPortletPreferencesPersister) PortalContainer.getComponent(ExoPortletPreferencesPersister.class) ;
    // Wraps the data stored for content-browser-config; storeDocumentConfig changes that stored
    // data through setValue and store on the result.
    return new ExoPortletPreferences(persister, persister.getPortletPreferencesData("content-browser-config"), "test") ;
  }

  /** Stores a document configuration of the path and document name. */
  private static void storeDocumentConfig(String path, String documentName) throws Exception {
    PortletPreferences prefs = preferences() ;
    // Flat key/value pairs read two at a time. Its 14 entries give 7 settings, among them 3 items
    // a page, the toolbar off and the detail maximized, the last two of which assertShowsSaved
    // checks.
    String[] kv = { CBUtils.USECASE, CBUtils.USE_DOCUMENT, CBUtils.WORKSPACE, "collaboration", CBUtils.JCR_PATH, path,
                    CBUtils.DOCUMENT_NAME, documentName, CBUtils.NB_PER_PAGE, "3", CBUtils.VIEW_TOOLBAR, "false",
                    CBUtils.DETAIL_MAXIMIZED, "true" } ;
    for(int i = 0; i < kv.length; i += 2) prefs.setValue(kv[i], kv[i + 1]) ;
    // The stored settings change only once store() runs.
    prefs.store() ;
  }

  /** A folder of the content workspace holding a file, nt:file having templates: a document. */
  private static String folderWithDocument(String name) throws Exception {
    PortalTestServer.url("/") ;
    Session session = ((RepositoryService) PortalContainer.getComponent(RepositoryService.class)).getRepository().getSystemSession("collaboration") ;
    Node templates = (Node) session.getItem("/cms/templates") ;
    if(!templates.hasNode("nt:file")) templates.addNode("nt:file", "nt:unstructured") ;
    Node folder = session.getRootNode().addNode(name, "nt:folder") ;
    Node content = folder.addNode("doc", "nt:file").addNode("jcr:content", "nt:resource") ;
    content.setProperty("jcr:mimeType", "text/plain") ;
    content.setProperty("jcr:data", session.getValueFactory().createBinary(new ByteArrayInputStream(new byte[] { 'x' }))) ;
    session.save() ;
    session.logout() ;
    return "/" + name ;
  }

  private static PortalClient admin() throws Exception {
    PortalClient client = new PortalClient("admin", "admin") ;
    client.get(PORTLET) ;
    return client ;
  }

  /**
   * Checks the locked view of stored settings: the path is read-only and collaboration is
   * selected. Detail maximized shows ticked and the toolbar unticked, both disabled, and there is
   * no save button. The first assertion carries the page as its message, so a failure shows what
   * was rendered.
   */
  private static void assertShowsSaved(String page, String path) {
    assertTrue(page, page.contains("name=\"path\" value=\"" + path + "\" readonly=\"readonly\"")) ;
    assertTrue(page.contains("<option value=\"collaboration\" selected=\"selected\">")) ;
    assertTrue(page.contains("name=\"detailMaximized\" value=\"true\" checked=\"checked\" disabled")) ;
    assertTrue(page.contains("name=\"viewToolbar\" value=\"true\" disabled")) ;
    assertFalse(page.contains(SAVE_BUTTON)) ;
  }

  @Test
  public void showsTheStoredDocumentSettingsLocked() throws Exception {
    storeDocumentConfig("/shown-path", "shown-doc") ;
    String page = admin().getPage() ;
    assertTrue(page.contains("<form id=\"DocumentConfig\"")) ;
    assertShowsSaved(page, "/shown-path") ;
    assertTrue(page.contains("name=\"documentName\" value=\"shown-doc\" readonly")) ;
    assertTrue(page.contains("<select name=\"workspace\" disabled=\"disabled\">")) ;
    assertTrue(page.contains(">Edit</button>") && page.contains(">New configuration</button>")) ;
  }

  @Test
  public void savesTheUnlockedDocumentSettingsAndKeepsThemAfterARestart() throws Exception {
    String folder = folderWithDocument("saved-folder") ;
    storeDocumentConfig("/", "old") ;
    PortalClient client = admin() ;
    // Edit must unlock the form, which the save button appearing shows.
    assertTrue(client.submit("DocumentConfig", "op", "editConfig").contains(SAVE_BUTTON)) ;
    // Posts new settings; the result must confirm the save, return to the locked view with the new
    // path and store the document name.
    String page = client.submit("DocumentConfig", "workspace", "collaboration", "path", folder, "documentName", "doc",
                                "nbPerPage", "4", "boxTemplate", "detail-view", "detailMaximized", "true", "op", "save") ;
    assertTrue(page.contains("The settings are saved.")) ;
    assertShowsSaved(page, folder) ;
    assertEquals("doc", preferences().getValue(CBUtils.DOCUMENT_NAME, null)) ;
    // After a restart the page is built again from stored data, so the path and the chosen box
    // template must persist.
    PortalTestServer.restart() ;
    page = admin().getPage() ;
    assertShowsSaved(page, folder) ;
    assertTrue(page.contains("<option value=\"detail-view\" selected=\"selected\">")) ;
  }

  @Test
  public void refusesADocumentPathThatDoesNotExist() throws Exception {
    storeDocumentConfig("/kept-path", "kept-doc") ;
    PortalClient client = admin() ;
    client.submit("DocumentConfig", "op", "editConfig") ;
    // A path that does not exist is refused with the path in the error. The form stays unlocked
    // with its save button, and the stored path is left as it was.
    String page = client.submit("DocumentConfig", "workspace", "collaboration", "path", "/no-such-path",
                                "documentName", "doc", "op", "save") ;
    assertTrue(page.contains("<div class=\"error\">Nothing exists at /no-such-path.</div>")) ;
    assertTrue(page.contains(SAVE_BUTTON)) ;
    assertEquals("/kept-path", preferences().getValue(CBUtils.JCR_PATH, null)) ;
  }

  @Test
  public void cancelDropsUnsavedChanges() throws Exception {
    storeDocumentConfig("/cancel-path", "cancel-doc") ;
    PortalClient client = admin() ;
    client.submit("DocumentConfig", "op", "editConfig") ;
    // Cancel discards the typed path: the page shows the stored one again and storage is
    // untouched.
    String page = client.submit("DocumentConfig", "workspace", "collaboration", "path", "/typed-path", "op", "cancel") ;
    assertShowsSaved(page, "/cancel-path") ;
    assertEquals("/cancel-path", preferences().getValue(CBUtils.JCR_PATH, null)) ;
  }

  @Test
  public void theWizardOffersTheUseCasesAndNextOpensTheChosenForm() throws Exception {
    String folder = folderWithDocument("wizard-folder") ;
    storeDocumentConfig("/", "none") ;
    PortalClient client = admin() ;
    // The wizard lists each of the four use cases as an option.
    String page = client.submit("DocumentConfig", "op", "newConfig") ;
    for(String usecase : new String[] { "Path", "Query", "Script", "Document" }) {
      assertTrue(page.contains("<option value=\"" + usecase + "\">")) ;
    }
    // Choosing Query opens an editable QueryConfig form with the wizard's workspace preselected.
    page = client.submit("NewConfigForm", "workspace", "digital-assets", "usecase", "Query", "op", "save") ;
    assertTrue(page.contains("<form id=\"QueryConfig\"") && page.contains(SAVE_BUTTON)) ;
    assertTrue(page.contains("<option value=\"digital-assets\" selected=\"selected\">")) ;
    // Cancelling it must lead back to the wizard, since NewConfigForm is posted again next to
    // choose Document.
    client.submit("QueryConfig", "op", "cancel") ;
    page = client.submit("NewConfigForm", "workspace", "collaboration", "usecase", "Document", "op", "save") ;
    // The Document form reached from the wizard is editable, but its workspace select is disabled.
    assertTrue(page.contains("<select name=\"workspace\" disabled=\"disabled\">") && page.contains(SAVE_BUTTON)) ;
    // the locked workspace is not posted, and stays the one chosen in the wizard
    client.submit("DocumentConfig", "path", folder, "documentName", "doc", "op", "save") ;
    assertEquals("collaboration", preferences().getValue(CBUtils.WORKSPACE, null)) ;
    assertEquals(folder, preferences().getValue(CBUtils.JCR_PATH, null)) ;
  }
}
