/*
 * Drives the content explorer portlet through a PortalClient: each test builds a small JCR tree
 * with explorerOn, sometimes adds to it through a system session, then clicks panels and toolbar
 * buttons and checks the returned HTML. Changes made directly in the repository are saved and the
 * session logged out before the client navigates, so the portal's own session can read them. Two
 * tests also check the reverse: edits made in the explorer reach the repository only after its
 * Save session button, and a versionable child must be saved before it can be checked in.
 */
package org.welvelix.portlets.content.jcr.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.welvelix.portlets.content.jcr.component.UIContentManagerTest.explorerOn;
import static org.welvelix.portlets.content.jcr.component.UIContentManagerTest.follow;
import static org.welvelix.portlets.content.jcr.component.UIContentManagerTest.listed;
import static org.welvelix.portlets.content.jcr.component.UIContentManagerTest.system;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jcr.Node;
import javax.jcr.Session;

import org.junit.Test;
import org.welvelix.portal.PortalClient;

/** The explorer's node panels and toolbar actions, tried over HTTP on a tree made for each test. */
public class UIViewControllerTest {

  /** Follows the link of the page that asks for the action. */
  static String op(PortalClient client, String op) throws Exception {
    // Matches a single-quoted href whose URL ends with the escaped &amp;op= parameter; op goes
    // into the regex unescaped, so it must hold only plain letters, as every caller here passes.
    Matcher m = Pattern.compile("href='([^']*&amp;op=" + op + ")'").matcher(client.getPage()) ;
    // With no such link the test fails with the whole page in the message, which shows what the
    // panel rendered instead.
    if(!m.find()) throw new AssertionError("No " + op + " in " + client.getPage()) ;
    // The page escapes & as &amp;, so it is turned back before the GET; for example
    // ...&amp;op=viewMixin becomes ...&op=viewMixin.
    return client.get(m.group(1).replace("&amp;", "&")) ;
  }

  @Test
  public void showsTheChildrenDataPropertiesAndTypesOfTheNode() throws Exception {
    PortalClient client = explorerOn("panels", "nt:unstructured", "doc") ;
    Session session = system() ;
    Node doc = (Node) session.getItem("/panels/doc") ;
    // The mixin is what the viewMixin link must list at the end of this test.
    doc.addMixin("mix:referenceable") ;
    doc.setProperty("title", "Hello") ;
    // The angle brackets check that the Data panel escapes the value: it must show as
    // &lt;text&gt;.
    doc.setProperty("jcr:data", "Body <text>") ;
    doc.addNode("part", "nt:unstructured") ;
    // Items added through JCR stay transient until save, so without it the explorer would not see
    // the child, the mixin or the properties.
    session.save() ;
    session.logout() ;
    follow(client, "changeNode", "/panels/doc") ;
    assertTrue(client.click("Children").contains("<tr><td>part</td><td>nt:unstructured</td><td>/panels/doc/part</td></tr>")) ;
    assertTrue(client.click("Data").contains("<div class=\"UIJCRDataViewer\">Body &lt;text&gt;</div>")) ;
    String page = client.click("Properties") ;
    assertTrue(page.contains("<tr><td>String</td><td class=\"left-indent\">title</td><td class=\"left-indent\">Hello</td></tr>")) ;
    assertTrue(page.contains("<tr><td>Name</td><td class=\"left-indent\">jcr:primaryType</td><td class=\"left-indent\">nt:unstructured</td></tr>")) ;
    assertTrue(op(client, "viewPrimary").contains("<h4>nt:unstructured</h4>")) ;
    // op reads links from the page last loaded, so Properties is opened again to return to the
    // panel that carried viewPrimary before looking for viewMixin.
    client.click("Properties") ;
    assertTrue(op(client, "viewMixin").contains("<ul class=\"UIListNodeType\"><li>mix:referenceable</li></ul>")) ;
  }

  @Test
  public void propertiesVersionButtonListsTheVersionsOfTheNode() throws Exception {
    PortalClient client = explorerOn("history", "nt:unstructured", "doc") ;
    Session session = system() ;
    Node doc = (Node) session.getItem("/history/doc") ;
    // The mixin is saved before the check-in, which refuses a node with pending changes.
    doc.addMixin("mix:versionable") ;
    session.save() ;
    // Two check-ins with a checkout between them give the versions 1.0 and 1.1 that the version
    // list must link.
    doc.checkin() ;
    doc.checkout() ;
    doc.checkin() ;
    session.logout() ;
    follow(client, "changeNode", "/history/doc") ;
    client.click("Properties") ;
    String page = op(client, "viewVersion") ;
    assertTrue(page.contains("class=\"UIVersionInfo\"") && page.contains(">1.0</a>") && page.contains(">1.1</a>")) ;
    assertTrue(client.click("1.1").contains("class=\"UIViewVersion\"")) ;
  }

  @Test
  public void searchesANodeByName() throws Exception {
    PortalClient client = explorerOn("searching", "nt:unstructured", "needle-in-hay", "straw") ;
    client.click("Search") ;
    // The text is only the start of a name; the result list must hold exactly one item, so straw
    // must not match.
    String page = client.submit("searchForm", "text", "needle-in", "op", "search") ;
    assertTrue(page.contains("<ul class=\"SearchResults\"><li>/searching/needle-in-hay</li></ul>")) ;
  }

  @Test
  public void exportsTheNodeAsXmlAndImportsItBack() throws Exception {
    PortalClient client = explorerOn("exporting", "nt:unstructured", "source", "target") ;
    follow(client, "changeNode", "/exporting/source") ;
    client.click("Export") ;
    client.click("Export as XML") ;
    // Download returns the system view XML of the source node, which must name it in its sv:name
    // attribute.
    String xml = client.click("Download") ;
    assertTrue(xml.startsWith("<?xml") && xml.contains("sv:name=\"source\"")) ;
    // The last response is the XML itself, so the explorer page is loaded again before its node
    // links can be followed.
    client.get("/portal/faces/explorer") ;
    follow(client, "changeNode", "../") ;
    follow(client, "changeNode", "/exporting/target") ;
    client.click("Import") ;
    // The exported bytes go back as an upload named source.xml, and the node must appear again as
    // a child of target.
    String page = client.submitFile("importForm", "file", "source.xml", xml.getBytes(StandardCharsets.UTF_8), "op", "import") ;
    assertTrue(page.contains("source.xml imported under /exporting/target.") && listed(page, "/exporting/target/source")) ;
    client.click("Import") ;
    // An empty upload sent under a field other than file must be refused with a prompt to choose a
    // file.
    assertTrue(client.submitFile("importForm", "other", "x.xml", new byte[0], "op", "import").contains("Choose a file to import.")) ;
  }

  @Test
  public void addsAChildOfAChosenTypeAndEditsItsProperty() throws Exception {
    PortalClient client = explorerOn("adding", "nt:unstructured") ;
    client.click("Add child") ;
    assertTrue(client.getPage().contains("<option value=\"nt:folder\">----nt:folder</option>")) ;
    // Choosing the type reloads the form, which must then keep nt:unstructured selected.
    client.submit("UISelectTypeForm", "nt.name", "nt:unstructured", "op", "changeNodeType") ;
    assertTrue(client.getPage().contains("<option value=\"nt:unstructured\" selected=\"selected\">")) ;
    // One submit gives the child's name and a new property title=First; the child is listed right
    // after.
    String page = client.submit("nodeForm", "nodeName", "note", "newProperty", "title", "newValue", "First", "op", "save") ;
    assertTrue(listed(page, "/adding/note")) ;
    follow(client, "changeNode", "/adding/note") ;
    client.click("Edit node") ;
    // Only the edited property is sent; after save the new value is held in the explorer's
    // session.
    client.submit("nodeForm", "title", "Second", "op", "save") ;
    Session session = system() ;
    // A fresh system session cannot see the node yet, because the explorer has not saved its
    // session.
    assertFalse(session.itemExists("/adding/note")) ;
    assertTrue(client.click("Save session").contains("The session is saved.")) ;
    // Once Save session is clicked the same system session reads the node, with the edited value
    // Second rather than First.
    assertEquals("Second", ((Node) session.getItem("/adding/note")).getProperty("title").getString()) ;
    session.logout() ;
  }

  @Test
  public void listsAVersionableChildBeforeTheSessionIsSaved() throws Exception {
    PortalClient client = explorerOn("unsaved", "nt:unstructured") ;
    client.click("Add child") ;
    // This type brings the properties exo:title and exo:text that the node form then asks for.
    client.submit("UISelectTypeForm", "nt.name", "exo:versionableArticle", "op", "changeNodeType") ;
    String page = client.submit("nodeForm", "nodeName", "art1", "exo:title", "Title", "exo:text", "Text", "op", "save") ;
    // The unsaved versionable child is listed with a dash in the cell where, after the check-in
    // below, its row shows 1.0.
    assertTrue(listed(page, "/unsaved/art1") && page.contains("<td>-</td>")) ;
    follow(client, "changeNode", "/unsaved/art1") ;
    assertTrue(client.click("Versions").contains("class=\"UIDocumentInfo\"")) ;
    // The session is saved first, since a node with pending changes cannot be checked in.
    client.click("Save session") ;
    // The checkin link is looked for on the parent's listing, so the view moves up first.
    follow(client, "changeNode", "../") ;
    assertTrue(follow(client, "checkin", "/unsaved/art1").contains("<td>1.0</td>")) ;
    follow(client, "changeNode", "/unsaved/art1") ;
    assertTrue(client.click("Versions").contains(">1.0</a>")) ;
  }

  @Test
  public void removesTheSelectedNodeButNotTheRoot() throws Exception {
    PortalClient client = explorerOn("dropping", "nt:unstructured", "leaf") ;
    follow(client, "changeNode", "/dropping/leaf") ;
    String page = client.click("Remove node") ;
    // After removal the view moves to the parent, whose Path row shows /dropping.
    assertTrue(page.contains("Node /dropping/leaf removed.") && page.contains("<tr><td>Path</td><td>/dropping</td></tr>")) ;
    Session session = system() ;
    assertFalse(session.itemExists("/dropping/leaf")) ;
    session.logout() ;
    // From the root the same button must answer with a message instead of removing anything.
    follow(client, "changeNode", "/") ;
    assertTrue(client.click("Remove node").contains("The root node cannot be removed.")) ;
  }
}
