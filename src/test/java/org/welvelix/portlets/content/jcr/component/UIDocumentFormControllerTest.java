/*
 * Documents of the explorer are tested over HTTP as admin: made and edited through their dialog
 * form, shown through their view, given other languages and commented. document() sets up a new
 * folder under /documents and creates one document through the New document form, leaving the
 * client there for the test to carry on. stored() reads a property back through its own system
 * session, so that the page and the repository can be compared.
 */
package org.welvelix.portlets.content.jcr.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.welvelix.portlets.content.jcr.component.UIContentManagerTest.follow;

import java.io.ByteArrayInputStream;
import java.util.Locale;

import javax.jcr.Node;
import javax.jcr.Session;

import org.junit.Test;
import org.welvelix.portal.PortalClient;

/** The explorer's documents over HTTP: made and edited through their dialog, shown through their view, in languages, with comments. */
public class UIDocumentFormControllerTest {

  /** Opens the explorer on a new folder of /documents and makes there a document through the new-document form. */
  public static PortalClient document(String folder, String type, String name, String title, String text) throws Exception {
    // Makes /documents only if it is missing, plus one new folder per call, and saves both before
    // logout so the explorer sees them.
    Session session = system() ;
    Node home = session.getRootNode().hasNode("documents") ? session.getRootNode().getNode("documents") : session.getRootNode().addNode("documents") ;
    home.addNode(folder) ;
    session.save() ;
    session.logout() ;
    PortalClient client = new PortalClient("admin", "admin") ;
    client.get("/portal/faces/explorer") ;
    // The explorer is entered one level at a time, since follow needs a changeNode link shown on
    // the current page.
    follow(client, "changeNode", "/documents") ;
    follow(client, "changeNode", "/documents/" + folder) ;
    client.click("New document") ;
    // The type is chosen first, and the form posted next is then filled with the document's name,
    // title and text.
    client.submit("selectDocumentForm", "documentType", type, "op", "changeType") ;
    client.submit("documentForm", "docName", name, "title", title, "text", text, "op", "save") ;
    return client ;
  }

  /**
   * Uses the same workspace and session source as UIContentManagerTest, which also provides
   * follow().
   */
  public static Session system() throws Exception { return UIContentManagerTest.system() ; }

  /**
   * Returns the property as a string, or null if the node lacks it; a binary such as jcr:data
   * reads as its text. The session is logged out even when getItem throws on a missing path.
   */
  static String stored(String path, String property) throws Exception {
    Session session = system() ;
    try {
      Node node = (Node) session.getItem(path) ;
      return node.hasProperty(property) ? node.getProperty(property).getString() : null ;
    } finally {
      session.logout() ;
    }
  }

  @Test
  public void makesADocumentShownThroughItsView() throws Exception {
    // The dialog stores the title in exo:title and the text in exo:text, and the view renders
    // both.
    PortalClient client = document("docNew", "exo:article", "news", "Big news", "All of it") ;
    assertEquals("Big news", stored("/documents/docNew/news", "exo:title")) ;
    assertEquals("All of it", stored("/documents/docNew/news", "exo:text")) ;
    String page = follow(client, "changeNode", "/documents/docNew/news") ;
    assertTrue(page.contains("<h3 class=\"Title\">Big news</h3><div class=\"Text\">All of it</div>")) ;
  }

  @Test
  public void refusesANewDocumentWithoutNameOrWithTheNameOfAnother() throws Exception {
    // An empty text is accepted for the first document.
    PortalClient client = document("docNames", "exo:article", "one", "First", "") ;
    client.click("New document") ;
    // A name of only a space counts as no name, and a name already used in the folder is refused;
    // neither submission changes the first document.
    assertTrue(client.submit("documentForm", "docName", " ", "title", "x", "op", "save").contains("The document needs a name.")) ;
    assertTrue(client.submit("documentForm", "docName", "one", "title", "x", "op", "save").contains("There is already a node named one.")) ;
    assertEquals("First", stored("/documents/docNames/one", "exo:title")) ;
  }

  @Test
  public void editsADocumentFromItsFilledForm() throws Exception {
    PortalClient client = document("docEdit", "exo:article", "page", "Old title", "Old text") ;
    // The edit form comes filled with the stored title and text.
    String page = follow(client, "editDocument", "/documents/docEdit/page") ;
    assertTrue(page.contains("name=\"title\" value=\"Old title\"") && page.contains("<textarea name=\"text\">Old text</textarea>")) ;
    // The text is posted unchanged; only the title differs.
    client.submit("documentForm", "title", "New title", "text", "Old text", "op", "save") ;
    assertEquals("New title", stored("/documents/docEdit/page", "exo:title")) ;
  }

  /**
   * Adds an nt:file whose jcr:content holds the data's bytes in the platform charset with the
   * given MIME type; the caller saves.
   */
  private static void file(Node folder, String name, String mimeType, String data) throws Exception {
    Node content = folder.addNode(name, "nt:file").addNode("jcr:content", "nt:resource") ;
    content.setProperty("jcr:mimeType", mimeType) ;
    content.setProperty("jcr:data", folder.getSession().getValueFactory().createBinary(new ByteArrayInputStream(data.getBytes()))) ;
  }

  @Test
  public void editsTheTextOfAFileAlsoAfterOpeningABinaryOne() throws Exception {
    Session session = system() ;
    Node templates = (Node) session.getItem("/cms/templates") ;
    // nt:file gets a dialog1 whose template binds a textarea named content to the file's
    // jcr:content/jcr:data. It is added only when the type has no dialogs yet, so any dialog set
    // up earlier is kept.
    Node type = templates.hasNode("nt:file") ? templates.getNode("nt:file") : templates.addNode("nt:file", "nt:unstructured") ;
    if(!type.hasNode("dialogs")) type.addNode("dialogs", "nt:unstructured").addNode("dialog1", "nt:unstructured")
      .setProperty("exo:templateFile", "$!uicomponent.addJcrInput(\"content\", \"/node/jcr:content/jcr:data\", \"textarea\")") ;
    Node folder = session.getRootNode().addNode("docFiles") ;
    file(folder, "photo", "image/png", "PNG") ;
    file(folder, "note", "text/plain", "Old text") ;
    session.save() ;
    session.logout() ;
    PortalClient client = new PortalClient("admin", "admin") ;
    client.get("/portal/faces/explorer") ;
    follow(client, "changeNode", "/docFiles") ;
    // The text file is saved through the dialog, then the PNG is opened and cancelled, and the
    // text file must still save afterwards.
    follow(client, "editDocument", "/docFiles/note") ;
    client.submit("documentForm", "content", "New text", "op", "save") ;
    assertEquals("New text", stored("/docFiles/note/jcr:content", "jcr:data")) ;
    follow(client, "editDocument", "/docFiles/photo") ;
    client.submit("documentForm", "op", "cancel") ;
    follow(client, "editDocument", "/docFiles/note") ;
    client.submit("documentForm", "content", "Last text", "op", "save") ;
    assertEquals("Last text", stored("/docFiles/note/jcr:content", "jcr:data")) ;
  }

  @Test
  public void cancelLeavesTheDocumentUnchanged() throws Exception {
    PortalClient client = document("docCancel", "exo:article", "page", "Kept", "Text") ;
    follow(client, "editDocument", "/documents/docCancel/page") ;
    String page = client.submit("documentForm", "title", "Dropped", "op", "cancel") ;
    // Cancel closes the form without storing the dropped title.
    assertFalse(page.contains("id=\"documentForm\"")) ;
    assertEquals("Kept", stored("/documents/docCancel/page", "exo:title")) ;
  }

  @Test
  public void addsAFrenchVersionOfferedAndShownByTheLanguageList() throws Exception {
    // Languages are named by their display names in the JVM's default locale.
    String french = Locale.FRENCH.getDisplayLanguage() ;
    PortalClient client = document("docFrench", "exo:article", "hello", "Hello", "In English") ;
    follow(client, "changeNode", "/documents/docFrench/hello") ;
    client.click("Languages") ;
    client.click("Add a language") ;
    // Adding French stores a second title and text, and changeLanguage switches the view between
    // the two languages by display name.
    client.submit("uiAddLanguageForm", "language", french, "title", "Bonjour", "text", "En français", "op", "save") ;
    assertTrue(follow(client, "changeLanguage", french).contains("<h3 class=\"Title\">Bonjour</h3><div class=\"Text\">En français</div>")) ;
    assertTrue(follow(client, "changeLanguage", Locale.ENGLISH.getDisplayLanguage()).contains("<h3 class=\"Title\">Hello</h3>")) ;
  }

  @Test
  public void aNodeChangeStartsAgainAtTheDefaultLanguage() throws Exception {
    String french = Locale.FRENCH.getDisplayLanguage() ;
    PortalClient client = document("docSwitch", "exo:article", "a", "Hello", "In English") ;
    // A second document, b, is made in the same folder in English only.
    client.click("New document") ;
    client.submit("selectDocumentForm", "documentType", "exo:article", "op", "changeType") ;
    client.submit("documentForm", "docName", "b", "title", "Other", "text", "Only English", "op", "save") ;
    follow(client, "changeNode", "/documents/docSwitch/a") ;
    client.click("Languages") ;
    client.click("Add a language") ;
    client.submit("uiAddLanguageForm", "language", french, "title", "Bonjour", "text", "En français", "op", "save") ;
    // With a shown in French, moving to b and back to a must show each in its default language
    // rather than the one chosen last.
    follow(client, "changeLanguage", french) ;
    follow(client, "changeNode", "../") ;
    assertTrue(follow(client, "changeNode", "/documents/docSwitch/b").contains("<h3 class=\"Title\">Other</h3><div class=\"Text\">Only English</div>")) ;
    follow(client, "changeNode", "../") ;
    assertTrue(follow(client, "changeNode", "/documents/docSwitch/a").contains("<h3 class=\"Title\">Hello</h3>")) ;
  }

  @Test
  public void asksForALanguageAndMakesTheChosenOneTheDefault() throws Exception {
    String german = Locale.GERMAN.getDisplayLanguage(), english = Locale.ENGLISH.getDisplayLanguage() ;
    PortalClient client = document("docDefault", "exo:article", "doc", "Hello", "Text") ;
    follow(client, "changeNode", "/documents/docDefault/doc") ;
    client.click("Languages") ;
    client.click("Add a language") ;
    // An empty language is refused.
    assertTrue(client.submit("uiAddLanguageForm", "language", "", "title", "Hallo", "op", "save").contains("Choose a language.")) ;
    // Making German the default puts its values on the node with exo:language set to German's
    // display name, and moves the English title under languages/<English>.
    client.submit("uiAddLanguageForm", "language", german, "default", "true", "title", "Hallo", "text", "Text", "op", "save") ;
    assertEquals(german, stored("/documents/docDefault/doc", "exo:language")) ;
    assertEquals("Hallo", stored("/documents/docDefault/doc", "exo:title")) ;
    assertEquals("Hello", stored("/documents/docDefault/doc/languages/" + english, "exo:title")) ;
  }

  @Test
  public void showsTwoCommentsWithTheirAuthors() throws Exception {
    PortalClient client = document("docComments", "exo:article", "doc", "Hello", "Text") ;
    follow(client, "changeNode", "/documents/docComments/doc") ;
    client.click("Add a comment") ;
    // An empty commentor is shown as the logged-in user, admin, while a given name is kept.
    client.submit("CommentsForm", "commentor", "", "comments", "First!", "op", "save") ;
    client.click("Add a comment") ;
    String page = client.submit("CommentsForm", "commentor", "Bob", "comments", "Second.", "op", "save") ;
    assertTrue(page.contains("<span class=\"Commentor\">admin</span>: First!</div>")) ;
    assertTrue(page.contains("<span class=\"Commentor\">Bob</span>: Second.</div>")) ;
  }

  @Test
  public void refusesAnEmptyCommentAndCancelReturnsToTheDocument() throws Exception {
    PortalClient client = document("docNoComment", "exo:article", "doc", "Hello", "Text") ;
    follow(client, "changeNode", "/documents/docNoComment/doc") ;
    client.click("Add a comment") ;
    // An empty comment is refused. Cancel then closes the form, and with nothing saved, no comment
    // is shown but the Add a comment link is.
    assertTrue(client.submit("CommentsForm", "commentor", "Bob", "comments", "", "op", "save").contains("The comment is empty.")) ;
    String page = client.submit("CommentsForm", "op", "cancel") ;
    assertFalse(page.contains("id=\"CommentsForm\"") || page.contains("class=\"Comment\"")) ;
    assertTrue(page.contains(">Add a comment</a>")) ;
  }
}
