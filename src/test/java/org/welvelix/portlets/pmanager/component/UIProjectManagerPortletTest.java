/*
 * Drives the project manager portlet as admin over HTTP. register creates a manager under a path
 * unique to the call, project opens it and adds one project, and issue adds an issue to project
 * Alpha and opens it, so each test starts from fresh data. Navigation goes through go, which
 * follows the link on the current page that carries an op and object id, so every step depends on
 * the page the previous step left loaded.
 */
package org.welvelix.portlets.pmanager.component;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.welvelix.portal.PortalClient;

public class UIProjectManagerPortletTest {

  static final String PORTLET = "/portal/faces/pmanager" ;

  /** Opens the link of the current page that posts the op (with the object id, if any). */
  static String go(PortalClient client, String op, String objectId) throws Exception {
    // Builds the escaped query tail the link must end with: for go(client, "viewDocument",
    // "issue-1") it is &amp;op=viewDocument&amp;objectId=issue-1, and with a null id only the op
    // part.
    String target = "&amp;op=" + op + (objectId == null ? "" : "&amp;objectId=" + objectId) ;
    // Pattern.quote makes the dots in ids such as spec.txt or log.txt match literally; the first
    // such link on the page is taken.
    Matcher m = Pattern.compile("href='([^']*" + Pattern.quote(target) + ")'").matcher(client.getPage()) ;
    if(!m.find()) throw new AssertionError("No link " + target + " in " + client.getPage()) ;
    // The link is un-escaped before the GET, and the response is returned.
    return client.get(m.group(1).replace("&amp;", "&")) ;
  }

  /** Registers a new project manager and returns its path, the list of managers shown. */
  static String register(PortalClient client) throws Exception {
    client.get(PORTLET) ;
    client.click("Project managers") ;
    client.click("Register a project manager") ;
    // nanoTime gives each call its own path, so repeated tests get separate managers and their
    // projects named Alpha do not meet.
    String path = "/pm" + System.nanoTime() ;
    client.submit("pmanagerForm", "uri", path, "name", "web", "description", "d", "op", "save") ;
    // The manager is listed under its URI followed by its name, and that joined path is what the
    // view and removeURI links carry.
    return path + "/web" ;
  }

  /** A user on the projects of a new manager, with one project. */
  static PortalClient project(String name) throws Exception {
    PortalClient client = new PortalClient("admin", "admin") ;
    go(client, "view", register(client)) ;
    client.click("New project") ;
    client.submit("projectForm", "name", name, "description", "about " + name, "op", "save") ;
    return client ;
  }

  /** A user on the page of a new issue of project Alpha. */
  static PortalClient issue() throws Exception {
    PortalClient client = project("Alpha") ;
    go(client, "createIssue", "Alpha") ;
    // Empty assignee, due date and resolution are sent, so the issue is saved with only summary,
    // type, status and description set.
    client.submit("UIIssueForm", "summary", "Crash", "type", "bug", "status", "open", "assignee", "",
                  "dueDate", "", "description", "boom", "resolution", "", "op", "save") ;
    go(client, "viewIssues", "Alpha") ;
    // The first issue of a fresh project is found as issue-1.
    go(client, "viewDocument", "issue-1") ;
    return client ;
  }

  @Test
  public void registersOpensAndRemovesAProjectManager() throws Exception {
    PortalClient client = new PortalClient("admin", "admin") ;
    String path = register(client) ;
    assertTrue(client.getPage().contains("<td>" + path + "</td>")) ;
    assertTrue(go(client, "view", path).contains("<h3>Projects of " + path + "</h3>")) ;
    client.click("Project managers") ;
    assertFalse(go(client, "removeURI", path).contains(path)) ;
  }

  @Test
  public void createsProjects() throws Exception {
    PortalClient client = project("Alpha") ;
    client.click("New project") ;
    String page = client.submit("projectForm", "name", "Beta", "description", "", "op", "save") ;
    assertTrue(page.contains("<td>Alpha</td><td>about Alpha</td>") && page.contains("<td>Beta</td>")) ;
    client.click("New project") ;
    // A second Beta is refused by name; the form is sent with only the name field.
    assertTrue(client.submit("projectForm", "name", "Beta", "op", "save").contains("exists already")) ;
  }

  @Test
  public void writesAndUploadsDocuments() throws Exception {
    PortalClient client = project("Alpha") ;
    go(client, "createDocument", "Alpha") ;
    client.submit("UIDocumentForm", "name", "readme", "mimeType", "text/plain", "content", "hello", "op", "save") ;
    go(client, "uploadDocument", "Alpha") ;
    // With an empty name the uploaded file name spec.txt becomes the document name, as
    // viewDocument spec.txt below shows.
    client.submitFile("uploadForm", "file", "spec.txt", "spec body".getBytes(), "mimeType", "text/plain", "name", "", "op", "save") ;
    go(client, "uploadDocument", "Alpha") ;
    String page = client.submitFile("uploadForm", "file", "spec.txt", "other".getBytes(), "mimeType", "text/plain", "name", "", "op", "save") ;
    // The same name again is refused and the upload form is shown again; cancel then leaves it.
    assertTrue(page.contains("A document of this name exists already.") && page.contains("<form id=\"uploadForm\"")) ;
    client.submit("uploadForm", "op", "cancel") ;
    page = go(client, "viewDocuments", "Alpha") ;
    assertTrue(page.contains(">readme</a></td><td>text/plain</td>")) ;
    // The body is that of the first upload, so the refused one did not overwrite it.
    assertTrue(go(client, "viewDocument", "spec.txt").contains("<pre>spec body</pre>")) ;
  }

  @Test
  public void createsViewsAndEditsAnIssue() throws Exception {
    PortalClient client = issue() ;
    assertTrue(client.getPage().contains("<td>Summary</td><td>Crash</td>") && client.getPage().contains("<td>Reporter</td><td>admin</td>")) ;
    client.click("Edit") ;
    String page = client.submit("UIIssueForm", "summary", "Crash", "status", "resolved", "resolution", "fixed", "op", "save") ;
    assertTrue(page.contains("<td>Status</td><td>resolved</td>") && page.contains("<td>Resolution</td><td>fixed</td>")) ;
    client.click("Back") ;
    assertTrue(client.getPage().contains("<td>Crash</td><td>bug</td><td>resolved</td>")) ;
  }

  @Test
  public void addsTasksCommentsAndFiles() throws Exception {
    PortalClient client = issue() ;
    client.click("New task") ;
    // An empty task name is refused with a field message and the form stays open for the next
    // submit.
    String page = client.submit("UITaskForm", "name", "", "status", "open", "todo", "t", "op", "save") ;
    assertTrue(page.contains("The field name must not be empty.") && page.contains("<form id=\"UITaskForm\"")) ;
    page = client.submit("UITaskForm", "name", "fix", "status", "open", "todo", "patch", "op", "save") ;
    assertTrue(page.contains("<tr><td>fix</td><td></td><td>open</td><td>patch</td>")) ;
    go(client, "editTask", "fix") ;
    assertTrue(client.submit("UITaskForm", "status", "resolved", "todo", "merged", "op", "save").contains("<tr><td>fix</td><td></td><td>resolved</td><td>merged</td>")) ;
    client.click("New comment") ;
    assertTrue(client.submit("UICommentForm", "comment", "looks bad", "op", "save").contains("<td>looks bad</td>")) ;
    client.click("Attach a file") ;
    page = client.submitFile("uploadForm", "file", "log.txt", "trace".getBytes(), "mimeType", "text/plain", "name", "", "op", "save") ;
    assertTrue(page.contains(">log.txt</a></td><td>text/plain</td>")) ;
    // The base URL of the removeTask link is reused to send removals whose ids point outside their
    // own lists.
    Matcher m = Pattern.compile("href='([^']*)&amp;op=removeTask").matcher(page) ;
    assertTrue(m.find()) ;
    // Each pair is an op and an id reaching into another list: a task removal aimed at
    // ../comments, a comment removal at the task fix, a resource removal at the tasks list.
    String[][] outside = { { "removeTask", "../comments" }, { "removeComment", "../tasks/fix" }, { "removeResource", "../tasks" } } ;
    for(String[] r : outside) client.get(m.group(1).replace("&amp;", "&") + "&op=" + r[0] + "&objectId=" + r[1]) ;
    // Both the task and the comment must still be there, so none of those requests removed
    // anything.
    assertTrue(client.getPage().contains("<td>fix</td>") && client.getPage().contains("<td>looks bad</td>")) ;
    // Removals with their own ids work: the task fix, the comment comment-1 and the file log.txt
    // each disappear while the others stay.
    assertFalse(go(client, "removeTask", "fix").contains("<td>fix</td>")) ;
    assertTrue(client.getPage().contains("<td>looks bad</td>")) ;
    assertFalse(go(client, "removeComment", "comment-1").contains("<td>looks bad</td>")) ;
    assertFalse(go(client, "removeResource", "log.txt").contains(">log.txt</a>")) ;
  }

  @Test
  public void listsVersionsComponentsAndParticipants() throws Exception {
    PortalClient client = project("Alpha") ;
    go(client, "createVersion", "Alpha") ;
    client.submit("UIProjectVersionForm", "versionNumber", "1.0", "name", "first", "description", "d", "op", "save") ;
    assertTrue(go(client, "viewVersions", "Alpha").contains("<td>1.0</td><td>first</td>")) ;
    client.click("Back") ;
    go(client, "createComponent", "Alpha") ;
    client.submit("UIProjectComponentForm", "name", "core", "description", "d", "op", "save") ;
    assertTrue(go(client, "viewComponents", "Alpha").contains("<td>core</td>")) ;
    client.click("Back") ;
    go(client, "createPartcipant", "Alpha") ;
    client.submit("UIProjectParticipantForm", "username", "demo", "description", "d", "op", "save") ;
    assertTrue(go(client, "viewParticipants", "Alpha").contains("<td>demo</td>")) ;
    client.click("Back") ;
    go(client, "createIssue", "Alpha") ;
    // The participant demo added above is offered as an assignee on the new issue form.
    assertTrue(client.getPage().contains("<option value=\"demo\">demo</option>")) ;
  }

  @Test
  public void editsPermissions() throws Exception {
    PortalClient client = project("Alpha") ;
    go(client, "editPermission", "Alpha") ;
    // Names and values alternate, so index 11 is the value of adminDocument, left empty to trip
    // the required-field check.
    String[] fields = { "viewIssue", "*", "createIssue", "nobody", "adminIssue", "*", "viewDocument", "*",
                        "createDocument", "*", "adminDocument", "", "adminProject", "*", "op", "save" } ;
    String page = client.submit("UIProjectPermissions", fields) ;
    assertTrue(page.contains("The field adminDocument must not be empty.") && page.contains("<form id=\"UIProjectPermissions\"")) ;
    fields[11] = "admin" ;
    client.submit("UIProjectPermissions", fields) ;
    // With createIssue set to nobody, admin no longer sees the New issue link.
    assertFalse(go(client, "viewIssues", "Alpha").contains("New issue")) ;
    client.click("Back") ;
    page = go(client, "editPermission", "Alpha") ;
    assertTrue(page.contains("name=\"createIssue\" value=\"nobody\"") && page.contains("name=\"adminDocument\" value=\"admin\"")) ;
  }

  @Test
  public void removesAnIssue() throws Exception {
    PortalClient client = issue() ;
    client.click("Back") ;
    // The issue is removed through the same removeDocument op used for documents, with its id
    // issue-1.
    assertFalse(go(client, "removeDocument", "issue-1").contains("issue-1")) ;
  }
}
