/*
 * Opens the Add category page of the cms-admin portal as admin and checks that
 * ExpectFormIdValidator accepts it for categoryForm, rejects it for noSuchForm, and quotes the id
 * in its description.
 */
package org.welvelix.test.web.validator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meterware.httpunit.HttpUnitOptions;
import com.meterware.httpunit.WebResponse;

import org.junit.Test;
import org.welvelix.portal.PortalTestServer;
import org.welvelix.test.web.ExoWebClient;

public class ExpectFormIdValidatorTest {

  @Test
  public void findsTheFormOfTheCategoryPageAndNoOther() throws Exception {
    HttpUnitOptions.setScriptingEnabled(false) ;
    ExoWebClient client = new ExoWebClient() ;
    client.setAuthorization("admin", "admin") ;
    client.getResponse(PortalTestServer.url("/portal/faces/cms-admin")) ;
    // The link is found by its visible text, and the response of the click is the page that both
    // validators check.
    WebResponse page = client.getCurrentPage().getLinkWith("Add category").click() ;
    Validator found = new ExpectFormIdValidator("categoryForm") ;
    assertTrue(found.validate(page, client)) ;
    assertTrue(found.getName().contains("FormId") && found.getDescription().contains("'categoryForm'")) ;
    assertFalse(new ExpectFormIdValidator("noSuchForm").validate(page, client)) ;
  }
}
