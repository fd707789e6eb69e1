/*
 * These tests sign in through Pluto as demo and call resource URLs that the app's page publishes
 * under named keys, comparing their trimmed text or JSON answers. A setup that runs once for the
 * class adds the spaces sales and support under the configured spaces path, so the space lists
 * have known members. A new plutoSignIn comes before each call, and call reads its URL from the
 * page the client then holds. The hide and show state is checked across a server restart, which
 * reuses the same data folder.
 */
package org.welvelix.portlets.activityComposerConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.jcr.Node;
import javax.jcr.Session;

import org.junit.BeforeClass;
import org.junit.Test;
import org.welvelix.container.PortalContainer;
import org.welvelix.portal.PortalClient;
import org.welvelix.portal.PortalTestServer;
import org.welvelix.services.cms.CmsConfigurationService;
import org.welvelix.services.jcr.RepositoryService;

public class ActivityComposerConfigurationTest {

  @BeforeClass
  public static void makeSpaces() throws Exception {
    // Starts the shared server if it is not running yet, so that PortalContainer can hand out its
    // components.
    PortalTestServer.url("/") ;
    CmsConfigurationService config = (CmsConfigurationService) PortalContainer.getComponent(CmsConfigurationService.class) ;
    Session session = ((RepositoryService) PortalContainer.getComponent(RepositoryService.class)).getRepository().getSystemSession(config.getWorkspace()) ;
    Node spaces = (Node) session.getItem(config.getJcrPath("spacesPath")) ;
    // The hasNode check lets this setup run when the spaces already exist, without adding nodes a
    // second time.
    for(String name : new String[] { "sales", "support" }) if(!spaces.hasNode(name)) spaces.addNode(name, "nt:unstructured") ;
    session.save() ;
    session.logout() ;
  }

  /** Signs in to Pluto and calls the resource URL that the app's page names by key, with a value. */
  private static String call(PortalClient client, String key, String value) throws Exception {
    // Takes the quoted text after the key, e.g. "state: '/r?a'" gives "/r?a"; if the key is
    // missing, index [1] throws ArrayIndexOutOfBoundsException.
    String url = client.getPage().split(key + ": '")[1].split("'")[0] ;
    // Only the literal SPACES in the URL is replaced. trim removes the whitespace around the
    // answer so that it can be compared with "true" or a JSON array.
    return client.get(value == null ? url : url.replace("SPACES", value)).trim() ;
  }

  private static PortalClient demo() throws Exception {
    PortalClient client = new PortalClient(null, null) ;
    client.plutoSignIn("demo", "demo") ;
    return client ;
  }

  @Test
  public void showsTheApp() throws Exception {
    String page = demo().getPage() ;
    assertTrue(page, page.contains("class=\"ActivityComposerConfiguration\"") && !page.contains("Error rendering portlet")) ;
  }

  @Test
  public void hidesAndShowsTheUsersComposerAndKeepsIt() throws Exception {
    PortalClient client = demo() ;
    assertEquals("false", call(client, "state", null)) ;
    client.plutoSignIn("demo", "demo") ;
    assertEquals("true", call(client, "hideUser", null)) ;
    PortalTestServer.restart() ;
    client = demo() ;
    assertEquals("true", call(client, "state", null)) ;
    client.plutoSignIn("demo", "demo") ;
    assertEquals("false", call(client, "showUser", null)) ;
    client.plutoSignIn("demo", "demo") ;
    assertEquals("false", call(client, "state", null)) ;
  }

  @Test
  public void movesSpacesBetweenTheLists() throws Exception {
    PortalClient client = demo() ;
    assertEquals("[\"sales\",\"support\"]", call(client, "withSpaces", null)) ;
    client.plutoSignIn("demo", "demo") ;
    call(client, "hide", "sales") ;
    client.plutoSignIn("demo", "demo") ;
    assertEquals("[\"support\"]", call(client, "withSpaces", null)) ;
    client.plutoSignIn("demo", "demo") ;
    assertEquals("[\"sales\"]", call(client, "withoutSpaces", null)) ;
    client.plutoSignIn("demo", "demo") ;
    // An empty space name is sent here, and the next check expects the lists to be unchanged.
    call(client, "hide", "") ;
    client.plutoSignIn("demo", "demo") ;
    assertEquals("[\"sales\"]", call(client, "withoutSpaces", null)) ;
    client.plutoSignIn("demo", "demo") ;
    call(client, "show", "sales") ;
    client.plutoSignIn("demo", "demo") ;
    assertEquals("[]", call(client, "withoutSpaces", null)) ;
  }
}
