package org.welvelix.test.web.validator;

import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebResponse;

import org.welvelix.test.web.ExoWebClient;
import org.welvelix.test.web.Util;

/**
 * We expect a form to exist in the xhtml, if it doesn't then the validation
 * fails in order that the current test case be considered as a failed
 * test.
 */
public class ExpectFormIdValidator implements Validator {

  private String formId_ ;

  public ExpectFormIdValidator(String formId) {
    formId_ = formId ;

  }

  public boolean validate(WebResponse response, ExoWebClient client) throws Exception {
    // A null lookup result means no form in the response carries formId_, so validation fails.
    WebForm form = Util.findFormWithId(response, null, formId_) ;
    if (form == null)
      return false ;
    return true ;
  }

  public String getName() {
    return "ExpectFormIdValidator" ;
  }

  public String getDescription() {
    // The description includes formId_, so it names the form that was expected.
    return "Make sure that the return xhtml  has  the  form with the Id '" + formId_ + "'" ;
  }

}
