package org.welvelix.portal;

import javax.faces.application.FacesMessage;

/**
 * Takes the messages that are shown to the user with the next page.
 */
public interface Information {

  public void addMessage(FacesMessage message) ;
}
