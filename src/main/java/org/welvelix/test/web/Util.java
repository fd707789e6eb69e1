package org.welvelix.test.web;

import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebResponse;

/**
 * Helpers of the web tests.
 */
public class Util {

  /** The form whose id is the given one, among the forms given (null: all forms of the response); null if none. */
  public static WebForm findFormWithId(WebResponse response, WebForm[] forms, String formId) throws Exception {
    if(forms == null) forms = response.getForms() ;
    for(int i = 0; i < forms.length; i++) {
      if(formId.equals(forms[i].getID())) return forms[i] ;
    }
    return null ;
  }
}
