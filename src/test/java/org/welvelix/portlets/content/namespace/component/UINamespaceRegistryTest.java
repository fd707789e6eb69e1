/*
 * Opens the namespace form of the ecm-admin portlet as admin, registers a prefix and checks both
 * the listing and the repository, then checks that an already registered prefix is refused and the
 * form shown again. The first test reads the new namespace back through a system session taken
 * from the portal container and creates a node under the prefix to prove the repository accepts
 * it.
 */
package org.welvelix.portlets.content.namespace.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.jcr.Session;

import org.junit.Test;
import org.welvelix.container.PortalContainer;
import org.welvelix.portal.PortalClient;
import org.welvelix.services.jcr.RepositoryService;

public class UINamespaceRegistryTest {

  /**
   * Leaves the client on the empty add-namespace form that both tests submit.
   */
  private PortalClient registerForm() throws Exception {
    PortalClient client = new PortalClient("admin", "admin") ;
    client.get("/portal/faces/ecm-admin") ;
    client.click("Namespaces") ;
    client.click("Add namespace") ;
    return client ;
  }

  @Test
  public void registersANamespace() throws Exception {
    PortalClient client = registerForm() ;
    String page = client.submit("namespaceRegistryForm", "prefix", "acme", "uri", "http://acme.example/ns", "op", "save") ;
    assertTrue(page.contains("The namespace acme is registered.")) ;
    // The list may be paged; when acme is not on the first page the test moves to page 2 before
    // checking its row.
    if(!page.contains("<td>acme</td>")) page = client.click("2") ;
    assertTrue(page.contains("<td>acme</td><td>http://acme.example/ns</td>")) ;
    Session session = ((RepositoryService) PortalContainer.getComponent(RepositoryService.class)).getRepository().getSystemSession(null) ;
    try {
      session.getRootNode().addNode("acme:thing", "nt:unstructured") ;
      session.save() ;
      assertEquals("http://acme.example/ns", session.getNamespaceURI("acme")) ;
      assertTrue(session.getRootNode().hasNode("acme:thing")) ;
    } finally {
      session.logout() ;
    }
  }

  @Test
  public void refusesARegisteredPrefix() throws Exception {
    PortalClient client = registerForm() ;
    String page = client.submit("namespaceRegistryForm", "prefix", "nt", "uri", "http://other.example/nt", "op", "save") ;
    assertTrue(page.contains("<div class=\"error\">The namespace cannot be registered:")) ;
    assertTrue(page.contains("<form id=\"namespaceRegistryForm\"")) ;
  }
}
