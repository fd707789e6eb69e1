/*
 * These tests use the cms-admin portlet as admin. A node added straight under the configured
 * publications path must show up in the portlet's list. Categories saved through categoryForm must
 * appear as rows and as child nodes that carry an exo:description property. Deleting one category
 * must leave the others, the tabs must switch, and a client without credentials must get a 401.
 */
package org.welvelix.portlets.content.admin.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.jcr.Node;
import javax.jcr.Session;

import org.junit.Test;
import org.welvelix.container.PortalContainer;
import org.welvelix.portal.PortalClient;
import org.welvelix.portal.PortalTestServer;
import org.welvelix.services.cms.CmsConfigurationService;
import org.welvelix.services.jcr.RepositoryService;

public class UICMSAdminPortletTest {

  static final String PORTLET = "/portal/faces/cms-admin" ;

  private PortalClient admin() throws Exception {
    PortalClient client = new PortalClient("admin", "admin") ;
    client.get(PORTLET) ;
    return client ;
  }

  @Test
  public void listsTheChildrenOfThePublicationsNode() throws Exception {
    // Starts the shared server if needed, so the container can hand out the configuration and
    // repository services.
    PortalTestServer.url("/") ;
    CmsConfigurationService config = (CmsConfigurationService) PortalContainer.getComponent(CmsConfigurationService.class) ;
    Session session = ((RepositoryService) PortalContainer.getComponent(RepositoryService.class)).getRepository().getSystemSession(config.getWorkspace()) ;
    ((Node) session.getItem(config.getJcrPath("cmsPublicationsPath"))).addNode("listed", "nt:unstructured") ;
    session.save() ;
    session.logout() ;
    assertTrue(admin().getPage().contains("<td>listed</td>")) ;
  }

  @Test
  public void addsCategoriesThroughTheForm() throws Exception {
    PortalClient client = admin() ;
    assertTrue(client.click("Add category").contains("<form id=\"categoryForm\"")) ;
    client.submit("categoryForm", "category", "addednews", "description", "About news", "op", "save") ;
    client.click("Add category") ;
    // The second category is saved with an empty description.
    String page = client.submit("categoryForm", "category", "addedsports", "description", "", "op", "save") ;
    assertFalse(page.contains("<form id=\"categoryForm\"")) ;
    assertTrue(page.contains("<td>addednews</td>") && page.contains("<td>addedsports</td>")) ;
    CmsConfigurationService config = (CmsConfigurationService) PortalContainer.getComponent(CmsConfigurationService.class) ;
    Session session = ((RepositoryService) PortalContainer.getComponent(RepositoryService.class)).getRepository().getSystemSession(config.getWorkspace()) ;
    Node news = (Node) session.getItem(config.getJcrPath("cmsPublicationsPath") + "/addednews") ;
    // Reads the node the form created under the publications path to check the stored description.
    assertEquals("About news", news.getProperty("exo:description").getString()) ;
    session.logout() ;
  }

  @Test
  public void deletesOneCategory() throws Exception {
    PortalClient client = admin() ;
    client.click("Add category") ;
    client.submit("categoryForm", "category", "gonenews", "op", "save") ;
    client.click("Add category") ;
    client.submit("categoryForm", "category", "keptsports", "op", "save") ;
    // Takes the URL of the first link in the cell after the gonenews cell, unescapes it and
    // requests it. The double space in "<a  href" must match the page exactly.
    String page = client.get(client.getPage().split("<td>gonenews</td><td><a  href='")[1].split("'")[0].replace("&amp;", "&")) ;
    assertFalse(page.contains("<td>gonenews</td>")) ;
    assertTrue(page.contains("<td>keptsports</td>")) ;
  }

  @Test
  public void switchesToTheTemplatesTab() throws Exception {
    PortalClient client = admin() ;
    String page = client.click("Templates") ;
    // The status is checked as well as the selected tab marker.
    assertEquals(200, client.getStatus()) ;
    assertTrue(page.contains("<span class=\"selected\">Templates</span>")) ;
    assertTrue(client.click("Categories").contains("<span class=\"selected\">Categories</span>")) ;
  }

  @Test
  public void asksToSignIn() throws Exception {
    PortalClient anonymous = new PortalClient(null, null) ;
    anonymous.get(PORTLET) ;
    // A client with no user name or password is expected to get status 401.
    assertEquals(401, anonymous.getStatus()) ;
  }
}
