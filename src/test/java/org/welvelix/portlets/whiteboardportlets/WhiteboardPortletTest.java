/*
 * Signs in to the Pluto portal as demo and checks the whiteboard portlet in view, edit and help
 * modes and after an action request. Mode links and the form target are taken from the rendered
 * page with url, so the tests follow the URLs the portal itself generates.
 */
package org.welvelix.portlets.whiteboardportlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.welvelix.portal.PortalClient;

public class WhiteboardPortletTest {

  private static PortalClient demo() throws Exception {
    // No credentials are given to the client; plutoSignIn logs in through Pluto instead.
    PortalClient client = new PortalClient(null, null) ;
    client.plutoSignIn("demo", "demo") ;
    return client ;
  }

  private static String url(String page, String pattern) {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile(pattern).matcher(page) ;
    // A missing match fails with the pattern as the message; otherwise the first group is the URL.
    assertTrue(pattern, m.find()) ;
    return m.group(1) ;
  }

  @Test
  public void showsTheWhiteboardOnThePlutoPage() throws Exception {
    String page = demo().getPage() ;
    assertTrue(page.contains("Whiteboard") && page.contains("<div class=\"whiteboard\">")) ;
    assertFalse(page.contains("Error rendering portlet")) ;
  }

  @Test
  public void editAndHelpModesShowAnEmptyFragment() throws Exception {
    PortalClient client = demo() ;
    String view = client.getPage() ;
    for(String mode : new String[] { "edit", "help" }) {
      // The mode URLs sit in value attributes and end in _edit or _help.
      String page = client.get(url(view, "value=\"(/pluto/portal/[^\"]*whiteboard[^\"]*_" + mode + ")\"")) ;
      assertEquals(200, client.getStatus()) ;
      assertTrue(page.contains("Whiteboard")) ;
      assertFalse(page.contains("<div class=\"whiteboard\">") || page.contains("Error rendering portlet")) ;
    }
  }

  @Test
  public void acceptsAnActionAndRendersAgain() throws Exception {
    PortalClient client = demo() ;
    client.post(url(client.getPage(), "<form method=\"post\" action=\"(/pluto/portal/[^\"]*)\""), "text", "hello") ;
    // Any status under 400 passes, so a redirect after the action is accepted.
    assertTrue(client.getStatus() < 400) ;
    String page = client.get("/pluto/portal") ;
    assertTrue(page.contains("<div class=\"whiteboard\">") && !page.contains("Error rendering portlet")) ;
  }
}
