/*
 * These tests use a signed-in PortalClient to work the portal page and its portlet preferences
 * editor. Most tests first register a project manager through the pmanager portlet, so its path
 * shows up as a preference field in the edit view. Tests then restore a default, or cancel, and
 * check what the edit view and the pmanager page show. One test restarts the shared server on the
 * same data folder to check that the saved default is still there afterwards.
 */
package org.welvelix.portal.faces.component;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.welvelix.portal.PortalClient;
import org.welvelix.portal.PortalTestServer;

public class UIPortalTest {

  static final String PORTAL = "/portal/faces/portal" ;
  /**
   * Written with the HTML entity &amp;, as the link appears in the page source.
   */
  static final String EDIT = "op=edit&amp;objectId=pmanager" ;

  /** Registers a project manager in the project manager portlet and returns its path. */
  static String register(PortalClient client) throws Exception {
    client.get("/portal/faces/pmanager") ;
    client.click("Project managers") ;
    client.click("Register a project manager") ;
    // nanoTime gives each call its own path, so registrations from other tests on the same server
    // data do not clash.
    String path = "/pp" + System.nanoTime() ;
    client.submit("pmanagerForm", "uri", path, "name", "web", "description", "", "op", "save") ;
    // The path gets the submitted name "web" appended, e.g. "/pp42" gives "/pp42/web", and
    // assertions expect that exact string.
    return path + "/web" ;
  }

  /**
   * Tests compare this markup character for character against the edit view, so its spacing and
   * quoting must match the rendered textarea.
   */
  static String field(String name, String value) {
    return "<textarea name=\"" + name + "\">" + value + "</textarea>" ;
  }

  @Test
  public void listsThePortlets() throws Exception {
    PortalClient client = new PortalClient("admin", "admin") ;
    String page = client.get(PORTAL) ;
    assertTrue(page.contains(">cms-admin</a>") && page.contains(">calendar</a>")) ;
    // Matching ">portal</a>" checks link text only, so the page may still name the portal
    // elsewhere.
    assertFalse(page.contains(">portal</a>")) ;
    assertTrue(client.click("pmanager").contains("Project managers")) ;
  }

  @Test
  public void showsTheStoredPreferences() throws Exception {
    PortalClient client = new PortalClient("admin", "admin") ;
    String path = register(client) ;
    client.get(PORTAL) ;
    String page = client.follow(EDIT) ;
    assertTrue(page.contains(field(path, path)) && page.contains("<textarea name=\"default\">")) ;
    assertTrue(page.contains("Created by admin")) ;
  }

  @Test
  public void savesTheDefaultManager() throws Exception {
    PortalClient client = new PortalClient("admin", "admin") ;
    String path = register(client) ;
    client.get(PORTAL) ;
    client.follow(EDIT) ;
    assertTrue(client.submit("portletPreferencesForm", "default", path, "op", "restore").contains(">pmanager</a>")) ;
    assertTrue(client.get("/portal/faces/pmanager").contains("<h3>Projects of " + path + "</h3>")) ;
    // The restart reuses the same data folder, so the checks that follow can only pass if the
    // default was stored.
    PortalTestServer.restart() ;
    client = new PortalClient("admin", "admin") ;
    client.get(PORTAL) ;
    assertTrue(client.follow(EDIT).contains(field("default", path))) ;
    assertTrue(client.get("/portal/faces/pmanager").contains("<h3>Projects of " + path + "</h3>")) ;
  }

  @Test
  public void cancelKeepsThePreferences() throws Exception {
    PortalClient client = new PortalClient("admin", "admin") ;
    String path = register(client) ;
    client.get(PORTAL) ;
    client.follow(EDIT) ;
    String page = client.submit("portletPreferencesForm", path, "changed", "op", "cancel") ;
    assertTrue(page.contains(">pmanager</a>") && !page.contains("portletPreferencesForm")) ;
    assertTrue(client.follow(EDIT).contains(field(path, path))) ;
  }
}
