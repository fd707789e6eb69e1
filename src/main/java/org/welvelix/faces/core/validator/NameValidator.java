/*
 * Accepts a value only when its whole text is one or more Unicode letters, digits, underscores,
 * dots or hyphens; otherwise it reports the field's name.
 */
package org.welvelix.faces.core.validator;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

import org.welvelix.faces.application.ExoFacesMessage;
import org.welvelix.faces.core.component.UIInput;

/**
 * Takes a name made of letters, digits, '_', '-' and '.' only.
 */
public class NameValidator implements Validator {

  public void validate(FacesContext context, UIComponent component, Object value) throws ValidatorException {
    // matches needs the whole string to fit, and + needs at least one character, so
    // "my-file_1.txt" passes while "a b" and "" fail.
    if(value != null && value.toString().matches("[\\p{L}\\p{N}_.-]+")) return ;
    Object[] args = { ((UIInput) component).getName() } ;
    throw new ValidatorException(new ExoFacesMessage(FacesMessage.SEVERITY_ERROR, "#{NameValidator.msg.invalid-name}", args)) ;
  }
}
