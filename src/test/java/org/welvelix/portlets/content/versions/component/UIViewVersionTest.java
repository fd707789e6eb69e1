/*
 * Makes two versions of an article, 1.0 with title First and a part child, 1.1 with title Second
 * and no part, then opens 1.0 from the version list. Its view must show the label, the frozen
 * title and a browsable frozen child, and Back must return to the list, from which 1.1 shows no
 * part.
 */
package org.welvelix.portlets.content.versions.component;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.jcr.Node;
import javax.jcr.Session;

import org.junit.Test;
import org.welvelix.portal.PortalClient;
import org.welvelix.portlets.content.jcr.component.UIDocumentFormControllerTest;

/** A version of a versionable document, shown from its version list over HTTP. */
public class UIViewVersionTest {

  @Test
  public void showsVersionOneAndBrowsesItsFrozenChildren() throws Exception {
    PortalClient client = UIDocumentFormControllerTest.document("docVersions", "exo:versionableArticle", "doc", "First", "Text") ;
    Session session = UIDocumentFormControllerTest.system() ;
    Node doc = (Node) session.getItem("/documents/docVersions/doc") ;
    // The part/inner children are frozen into version 1.0 and browsed from its view below.
    doc.addNode("part", "nt:unstructured").addNode("inner", "nt:unstructured") ;
    session.save() ;
    client.follow("op=checkin&amp;objectId=/documents/docVersions/doc") ;
    client.follow("op=checkout&amp;objectId=/documents/docVersions/doc") ;
    // The title change and the removal of part go into version 1.1, so 1.1 must show no part link.
    doc.setProperty("exo:title", "Second") ;
    doc.getNode("part").remove() ;
    session.save() ;
    client.follow("op=checkin&amp;objectId=/documents/docVersions/doc") ;
    // Labels version 1.0 as approved, which the Labels cell of its view must show.
    doc.getVersionHistory().addVersionLabel("1.0", "approved", false) ;
    session.logout() ;
    client.follow("op=changeNode&amp;objectId=/documents/docVersions/doc") ;
    assertTrue(client.click("Versions").contains(">1.1</a>")) ;
    String page = client.click("1.0") ;
    assertTrue(page.contains("<td class=\"Labels\">approved </td>") && page.contains("<tr><td>exo:title</td><td>First</td></tr>")) ;
    assertTrue(page.contains("<h3 class=\"Title\">First</h3>")) ;
    // The frozen copy of part lies under the version's jcr:frozenNode, and its own child inner is
    // listed as a link.
    page = client.follow("/jcr:frozenNode/part") ;
    assertTrue(page.contains("/jcr:frozenNode/part <a") && page.contains(">inner</a>")) ;
    // Back must leave the version view and show the version list again.
    page = client.click("Back") ;
    assertTrue(page.contains("class=\"UIVersionInfo\"") && !page.contains("class=\"UIViewVersion\"")) ;
    assertFalse(client.click("1.1").contains(">part</a>")) ;
  }
}
