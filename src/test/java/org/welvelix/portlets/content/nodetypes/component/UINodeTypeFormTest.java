/*
 * Builds a child node definition in the node type form of ecm-admin, picking required and default
 * types from option lists, then reopens it for editing and checks that saving again replaces its
 * one row instead of adding another. The required types show as nt:file, nt:folder though
 * nt:folder was submitted first.
 */
package org.welvelix.portlets.content.nodetypes.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.welvelix.portal.PortalClient;

public class UINodeTypeFormTest {

  static final String FORM = "uiPropertyDefinitionForm" ;

  @Test
  public void keepsOneEntryAndTheProtectedChoicePerChildDefinition() throws Exception {
    PortalClient client = new PortalClient("admin", "admin") ;
    client.get("/portal/faces/ecm-admin") ;
    client.click("Node types") ;
    client.click("Add child node definition") ;
    client.submit(FORM, "namespace", "", "childnodename", "part", "op", "selectRequiredTypes") ;
    // The option list is submitted with each chosen type as a field set to true: two for the
    // required types here, one for the default just below.
    client.submit("uiOptionList", "nt:folder", "true", "nt:file", "true", "op", "save") ;
    client.submit(FORM, "op", "selectDefaultTypes") ;
    client.submit("uiOptionList", "nt:folder", "true", "op", "save") ;
    String page = client.submit(FORM, "protected", "true", "op", "save") ;
    assertTrue(page.contains("<td>part</td><td>nt:file, nt:folder</td><td>nt:folder</td>")) ;
    String form = client.follow("op=editChild&amp;objectId=part") ;
    assertTrue(form.contains("name=\"childnodename\" value=\"part\" readonly") && form.contains("value=\"nt:file,nt:folder\"")) ;
    assertTrue(form.contains("<select name=\"protected\"><option value=\"true\" selected=\"selected\">")) ;
    page = client.submit(FORM, "defaulttype", "nt:file", "op", "save") ;
    assertTrue(page.contains("<td>part</td><td>nt:file, nt:folder</td><td>nt:file</td>")) ;
    // Exactly one row for part: one occurrence of the cell splits the page into 2 pieces, a second
    // row would give 3.
    assertEquals(2, page.split("<td>part</td>").length) ;
  }
}
