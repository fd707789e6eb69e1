package org.welvelix.test.web;

import com.meterware.httpunit.WebConversation;

/**
 * The web-test client whose responses the validators check.
 */
public class ExoWebClient extends WebConversation {
}
