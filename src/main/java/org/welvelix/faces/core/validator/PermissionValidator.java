/*
 * Splits the value on commas and checks each trimmed entry against the user and group names, which
 * are read afresh from the users file on every call. The first unknown entry is the one reported.
 */
package org.welvelix.faces.core.validator;

import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

import org.welvelix.faces.application.ExoFacesMessage;
import org.welvelix.faces.user.component.UIExoPermissionBrowser;

/**
 * Takes permissions made of known user and group names, separated by commas.
 */
public class PermissionValidator implements Validator {

  public void validate(FacesContext context, UIComponent component, Object value) throws ValidatorException {
    try {
      List<String> users = UIExoPermissionBrowser.read(false) ;
      List<String> groups = UIExoPermissionBrowser.read(true) ;
      for(String entry : String.valueOf(value).split(",")) {
        entry = entry.trim() ;
        // Blank entries are skipped, so "alice,,admins" passes when alice and admins are known.
        if(entry.length() == 0 || users.contains(entry) || groups.contains(entry)) continue ;
        Object[] args = { entry } ;
        throw new ValidatorException(new ExoFacesMessage(FacesMessage.SEVERITY_ERROR, "#{PermissionValidator.msg.invalid-permission}", args)) ;
      }
    } catch(ValidatorException ex) {
      // Rethrown as it is, so the general handler below does not wrap the validation failure.
      throw ex ;
    } catch(Exception ex) {
      // A failure to read the users file comes out as an unchecked exception, not as a message.
      throw new RuntimeException(ex) ;
    }
  }
}
