/*
 * Node type templates of the CMS admin portlet are exercised over HTTP as admin. templatesTab()
 * opens the Templates tab, and a node type link then shows that type's dialog and view lists.
 * list() cuts one list's table out of the page so that assertions look at that list alone.
 */
package org.welvelix.portlets.content.admin.component;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.welvelix.portal.PortalClient;

public class UITemplatesManagerTest {

  /**
   * Reuses the portlet path defined by UICMSAdminPortletTest.
   */
  private PortalClient templatesTab() throws Exception {
    PortalClient client = new PortalClient("admin", "admin") ;
    client.get(UICMSAdminPortletTest.PORTLET) ;
    client.click("Templates") ;
    return client ;
  }

  /**
   * Returns the text after id="<id>"> up to the next </table>. For DialogList, a page holding
   * id="DialogList"><tr><td>d1</td></tr></table> gives <tr><td>d1</td></tr>. A page without that
   * id makes the [1] lookup throw.
   */
  private static String list(String page, String id) {
    return page.split("id=\"" + id + "\">")[1].split("</table>")[0] ;
  }

  @Test
  public void listsNodeTypesAndTheEmptyListsOfOne() throws Exception {
    PortalClient client = templatesTab() ;
    assertTrue(client.getPage().contains(">nt:unstructured</a>") && client.getPage().contains(">nt:file</a>")) ;
    String page = client.click("nt:resource") ;
    // No <td> means no rows, so nt:resource has neither dialogs nor views.
    assertFalse(list(page, "DialogList").contains("<td>")) ;
    assertFalse(list(page, "ViewList").contains("<td>")) ;
  }

  @Test
  public void addsADialogAndAView() throws Exception {
    PortalClient client = templatesTab() ;
    client.click("nt:folder") ;
    client.click("Add dialog") ;
    String page = client.submit("templateForm", "name", "dialog1", "text", "<div>dialog</div>", "op", "save") ;
    assertTrue(list(page, "DialogList").contains("<td>dialog1</td>")) ;
    client.click("Add view") ;
    page = client.submit("templateForm", "name", "view1", "text", "<div>view</div>", "op", "save") ;
    assertTrue(list(page, "ViewList").contains("<td>view1</td>")) ;
    // A saved view is added to ViewList only, not to the dialogs.
    assertFalse(list(page, "DialogList").contains("view1")) ;
  }

  @Test
  public void cancelAndBackReturnToTheNodeTypes() throws Exception {
    PortalClient client = templatesTab() ;
    client.click("nt:base") ;
    client.click("Add view") ;
    // Cancel is accepted even with an empty name and returns to the node type's lists.
    String page = client.submit("templateForm", "name", "", "op", "cancel") ;
    assertTrue(page.contains("id=\"ViewList\"")) ;
    page = client.click("Back to node types") ;
    assertTrue(page.contains("class=\"UINodeTypesList\"") && !page.contains("id=\"ViewList\"")) ;
  }
}
