/*
 * Contract for checks on a web response: validate reports whether the check passed, while getName
 * and getDescription label it.
 */
package org.welvelix.test.web.validator;

import com.meterware.httpunit.WebResponse;

import org.welvelix.test.web.ExoWebClient;

public interface Validator {

  public String getName() ;

  public String getDescription() ;

  /**
   * @return true if the validation success
   */
  public boolean validate(WebResponse response, ExoWebClient client) throws Exception ;

}
