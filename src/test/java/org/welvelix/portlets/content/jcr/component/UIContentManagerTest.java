/*
 * The explorer's node browser is driven over HTTP through its action links. Each test builds and
 * checks its own nodes directly in the explorer's workspace through a system session. explorerOn()
 * makes the tree and opens the explorer on it. link() and follow() find and request the action
 * link for an object on the current page, and listed() tells whether a node is shown. Tests read
 * the rendered page, then reopen a session to confirm that an action reached the repository.
 */
package org.welvelix.portlets.content.jcr.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jcr.Node;
import javax.jcr.Session;

import org.apache.jackrabbit.commons.cnd.CndImporter;
import org.junit.Test;
import org.welvelix.container.PortalContainer;
import org.welvelix.portal.PortalClient;
import org.welvelix.portal.PortalTestServer;
import org.welvelix.services.cms.CmsConfigurationService;
import org.welvelix.services.jcr.RepositoryService;

/** The explorer's browser of a node's children, tried over HTTP on a tree made for each test. */
public class UIContentManagerTest {

  /** A system session of the explorer's workspace. */
  static Session system() throws Exception {
    // The workspace is the one configured for the CMS, so these are the nodes the explorer shows;
    // callers log the session out.
    PortalTestServer.url("/") ;
    String workspace = ((CmsConfigurationService) PortalContainer.getComponent(CmsConfigurationService.class)).getWorkspace() ;
    return ((RepositoryService) PortalContainer.getComponent(RepositoryService.class)).getRepository().getSystemSession(workspace) ;
  }

  /** Makes /root with children of the type, then opens the explorer on /root. */
  static PortalClient explorerOn(String root, String type, String... children) throws Exception {
    Session session = system() ;
    Node node = session.getRootNode().addNode(root, "nt:unstructured") ;
    session.save() ;
    // Each child is saved on its own, 5 ms after the last, so types that record jcr:created get
    // increasing times in the given order; sortsByNameAndByDate depends on this.
    for(String child : children) {
      node.addNode(child, type) ;
      session.save() ;
      Thread.sleep(5) ;
    }
    // Logged out only after every change is saved, before the client loads any page.
    session.logout() ;
    PortalClient client = new PortalClient("admin", "admin") ;
    client.get("/portal/faces/explorer") ;
    // The explorer is moved to /<root> through its changeNode link, so root must be a single name
    // without a slash.
    follow(client, "changeNode", "/" + root) ;
    return client ;
  }

  /** The link of the page that asks for the action on the object. */
  static String link(PortalClient client, String op, String objectId) {
    // Matches a single-quoted href ending in &amp;op=<op>&amp;objectId=<objectId>. objectId is
    // quoted so characters such as ; or . match literally, but op is read as a pattern. For op
    // copy and object /a, ...&amp;op=copy&amp;objectId=/a is returned as ...&op=copy&objectId=/a.
    Matcher m = Pattern.compile("href='([^']*&amp;op=" + op + "&amp;objectId=" + Pattern.quote(objectId) + ")'").matcher(client.getPage()) ;
    // A missing link fails the test with the whole page in the message.
    if(!m.find()) throw new AssertionError("No " + op + " of " + objectId + " in " + client.getPage()) ;
    return m.group(1).replace("&amp;", "&") ;
  }

  static String follow(PortalClient client, String op, String objectId) throws Exception {
    return client.get(link(client, op, objectId)) ;
  }

  /**
   * The closing quote stops a prefix from matching: /paging/p2 does not count as listed because
   * /paging/p20 is.
   */
  static boolean listed(String page, String path) { return page.contains("op=changeNode&amp;objectId=" + path + "'") ; }

  @Test
  public void listsTwentyChildrenAPage() throws Exception {
    // Two-digit names p01 to p25 keep name order equal to number order. The first 20 are expected
    // on page 1 and p21 to p25 on page 2.
    String[] names = new String[25] ;
    for(int i = 0; i < 25; i++) names[i] = String.format("p%02d", i + 1) ;
    PortalClient client = explorerOn("paging", "nt:unstructured", names) ;
    String page = client.getPage() ;
    assertTrue(listed(page, "/paging/p01") && listed(page, "/paging/p20")) ;
    assertFalse(listed(page, "/paging/p21")) ;
    page = client.click("2") ;
    assertTrue(listed(page, "/paging/p21") && listed(page, "/paging/p25")) ;
    assertFalse(listed(page, "/paging/p20")) ;
  }

  @Test
  public void listsChildrenWhoseNamesAndPlacesWouldMakeTheSameKey() throws Exception {
    // x1 is the first child and x the eleventh. Joining a name with its zero-based place gives x10
    // for both, and both must still be listed.
    PortalClient client = explorerOn("keys", "nt:unstructured", "x1", "a", "b", "c", "d", "e", "f", "g", "h", "i", "x") ;
    assertTrue(listed(client.getPage(), "/keys/x1") && listed(client.getPage(), "/keys/x")) ;
  }

  @Test
  public void changesIntoANodeAndGoesUp() throws Exception {
    PortalClient client = explorerOn("walk", "nt:unstructured", "inner") ;
    String page = follow(client, "changeNode", "/walk/inner") ;
    assertTrue(page.contains("<tr><td>Path</td><td>/walk/inner</td></tr>")) ;
    // ../ is passed as the object id to go up one level.
    page = follow(client, "changeNode", "../") ;
    assertTrue(page.contains("<tr><td>Path</td><td>/walk</td></tr>") && listed(page, "/walk/inner")) ;
  }

  @Test
  public void sortsByNameAndByDate() throws Exception {
    // Created in the order b, a, c. Alphabetic descending gives c, b, a, while descending by
    // jcr:created gives c, a, b, so the two sorts can be told apart.
    PortalClient client = explorerOn("sorting", "nt:folder", "b-older", "a-newer", "c-newest") ;
    String page = follow(client, "sort", "Alphabetic;Descending") ;
    assertTrue(page.indexOf("/sorting/c-newest'") < page.indexOf("/sorting/b-older'")) ;
    assertTrue(page.indexOf("/sorting/b-older'") < page.indexOf("/sorting/a-newer'")) ;
    page = follow(client, "sort", "Property;jcr:created;Descending") ;
    assertTrue(page.indexOf("/sorting/c-newest'") < page.indexOf("/sorting/a-newer'")) ;
    assertTrue(page.indexOf("/sorting/a-newer'") < page.indexOf("/sorting/b-older'")) ;
  }

  @Test
  public void sortsByPropertyChildrenWhoseValueOrDefinitionDoesNotFit() throws Exception {
    Session session = system() ;
    // exo:tagged declares exo:tags as a multi-valued string.
    CndImporter.registerNodeTypes(new StringReader("<exo='http://www.welvelix.org/jcr/exo/1.0'> [exo:tagged] > nt:unstructured - exo:tags (string) multiple"), session, true) ;
    PortalClient client = explorerOn("tagging", "exo:tagged", "a") ;
    Node root = (Node) session.getItem("/tagging") ;
    // a holds two values, while b is an nt:unstructured node with a single value under a type that
    // does not declare exo:tags. Both must stay listed after a sort on exo:tags.
    root.getNode("a").setProperty("exo:tags", new String[] {"x", "y"}) ;
    root.addNode("b", "nt:unstructured").setProperty("exo:tags", "z") ;
    session.save() ;
    session.logout() ;
    // No sort link for exo:tags is offered, so the jcr:created one is rewritten.
    String page = client.get(link(client, "sort", "Property;jcr:created;Descending").replace("jcr:created", "exo:tags")) ;
    assertTrue(listed(page, "/tagging/a") && listed(page, "/tagging/b")) ;
  }

  @Test
  public void renamesANode() throws Exception {
    PortalClient client = explorerOn("renaming", "nt:unstructured", "before") ;
    follow(client, "rename", "/renaming/before") ;
    String page = client.submit("renameForm", "name", "after", "op", "save") ;
    assertTrue(listed(page, "/renaming/after") && !listed(page, "/renaming/before")) ;
    Session session = system() ;
    assertTrue(session.itemExists("/renaming/after") && !session.itemExists("/renaming/before")) ;
    session.logout() ;
  }

  @Test
  public void copiesAndCutsIntoTheClipboard() throws Exception {
    PortalClient client = explorerOn("clipping", "nt:unstructured", "one", "two") ;
    assertTrue(follow(client, "copy", "/clipping/one").contains("Node /clipping/one copied to the clipboard.")) ;
    String page = follow(client, "cut", "/clipping/two") ;
    assertTrue(page.contains("Node /clipping/two cut to the clipboard.")) ;
    // Cutting /clipping/one after copying it leaves a single entry for it, marked cut and placed
    // after /clipping/two.
    page = follow(client, "cut", "/clipping/one") ;
    assertTrue(page.contains("Clipboard: <span class=\"cut\">/clipping/two</span> <span class=\"cut\">/clipping/one</span>")) ;
  }

  @Test
  public void pastesCopiesAndCutsUnderTheSelectedFolderOnly() throws Exception {
    PortalClient client = explorerOn("copying", "nt:unstructured", "a", "b") ;
    Session session = system() ;
    Node a = (Node) session.getItem("/copying/a") ;
    // x has a title so that copying its properties can be checked, and b gets an exo:article child
    // to try pasting under a document.
    a.addNode("x", "nt:unstructured").setProperty("title", "X") ;
    a.addNode("y", "nt:unstructured") ;
    ((Node) session.getItem("/copying/b")).addNode("doc", "exo:article") ;
    session.save() ;
    // Copy and cut are taken inside /copying/a, then the client goes up and into /copying/b before
    // pasting.
    follow(client, "changeNode", "/copying/a") ;
    follow(client, "copy", "/copying/a/x") ;
    follow(client, "cut", "/copying/a/y") ;
    follow(client, "changeNode", "../") ;
    follow(client, "changeNode", "/copying/b") ;
    String page = client.click("Paste") ;
    assertTrue(page.contains("Node /copying/a/x pasted under /copying/b.") && listed(page, "/copying/b/x") && listed(page, "/copying/b/y")) ;
    // The copied node stays in the clipboard, while the cut one has left it.
    assertTrue(page.contains("Clipboard: <span class=\"copy\">/copying/a/x</span> <a")) ;
    // refresh(false) discards pending changes, of which there are none after the save, and lets
    // this session see what the portal saved.
    session.refresh(false) ;
    assertEquals("X", ((Node) session.getItem("/copying/b/x")).getProperty("title").getString()) ;
    // A copy leaves its source in place; a cut moves it.
    assertTrue(session.itemExists("/copying/a/x") && !session.itemExists("/copying/a/y")) ;
    // A second paste of x is refused because of its name, and no same-name sibling x[2] is made.
    assertTrue(client.click("Paste").contains("/copying/b already holds a node named x: /copying/a/x is not pasted.")) ;
    session.refresh(false) ;
    assertFalse(session.itemExists("/copying/b/x[2]")) ;
    session.logout() ;
    // An exo:article node is not offered as a paste target.
    assertFalse(follow(client, "changeNode", "/copying/b/doc").contains(">Paste</a>")) ;
  }

  @Test
  public void locksAndUnlocks() throws Exception {
    PortalClient client = explorerOn("locking", "nt:unstructured", "door") ;
    // Lock state is checked both in the Flag cell and in the repository.
    assertTrue(follow(client, "lock", "/locking/door").contains("<td class=\"Flag\">locked</td>")) ;
    Session session = system() ;
    assertTrue(((Node) session.getItem("/locking/door")).isLocked()) ;
    assertFalse(follow(client, "unlock", "/locking/door").contains("<td class=\"Flag\">locked</td>")) ;
    assertFalse(((Node) session.getItem("/locking/door")).isLocked()) ;
    session.logout() ;
  }

  @Test
  public void checksAVersionableNodeInAndOut() throws Exception {
    // Built by hand rather than with explorerOn because doc needs mix:versionable before it can be
    // checked in.
    Session session = system() ;
    session.getRootNode().addNode("versioning", "nt:unstructured").addNode("doc", "nt:unstructured").addMixin("mix:versionable") ;
    session.save() ;
    PortalClient client = new PortalClient("admin", "admin") ;
    client.get("/portal/faces/explorer") ;
    follow(client, "changeNode", "/versioning") ;
    String page = follow(client, "checkin", "/versioning/doc") ;
    // After check-in the Flag reads checked-in with version 1.0; after check-out the Flag is empty
    // and the version stays 1.0.
    assertTrue(page.contains("<td class=\"Flag\">checked-in</td><td>1.0</td>")) ;
    assertFalse(((Node) session.getItem("/versioning/doc")).isCheckedOut()) ;
    assertTrue(follow(client, "checkout", "/versioning/doc").contains("<td class=\"Flag\"></td><td>1.0</td>")) ;
    assertTrue(((Node) session.getItem("/versioning/doc")).isCheckedOut()) ;
    session.logout() ;
  }

  @Test
  public void savesAPendingChangeOfANode() throws Exception {
    PortalClient client = explorerOn("saving", "nt:unstructured", "doc") ;
    follow(client, "changeNode", "/saving/doc") ;
    client.click("Edit node") ;
    // Saving the node form keeps the new property pending in the explorer, so the repository has
    // no title until saveNode.
    client.submit("nodeForm", "newProperty", "title", "newValue", "Kept", "op", "save") ;
    Session session = system() ;
    assertFalse(((Node) session.getItem("/saving/doc")).hasProperty("title")) ;
    // saveNode is offered on the parent's listing, so the client goes up first.
    follow(client, "changeNode", "../") ;
    assertTrue(follow(client, "saveNode", "/saving/doc").contains("Node /saving/doc saved.")) ;
    assertEquals("Kept", ((Node) session.getItem("/saving/doc")).getProperty("title").getString()) ;
    session.logout() ;
  }

  @Test
  public void removesANodeButNotTheRoot() throws Exception {
    PortalClient client = explorerOn("removing", "nt:unstructured", "gone", "kept") ;
    String page = follow(client, "removeNode", "/removing/gone") ;
    assertTrue(page.contains("Node /removing/gone removed.") && !listed(page, "/removing/gone") && listed(page, "/removing/kept")) ;
    Session session = system() ;
    assertFalse(session.itemExists("/removing/gone")) ;
    session.logout() ;
    // The root cannot be removed through the listing, so the removeNode request is built by
    // swapping the op of the changeNode link to /.
    assertTrue(client.get(link(client, "changeNode", "/").replace("op=changeNode", "op=removeNode")).contains("The root node cannot be removed.")) ;
  }
}
