/*
 * Checks a date or time input by asking the component to parse its own text. The value argument is
 * ignored, and an IllegalArgumentException from getCalendar becomes an error message that carries
 * the field's name and format.
 */
package org.welvelix.faces.core.validator;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

import org.welvelix.faces.application.ExoFacesMessage;
import org.welvelix.faces.core.component.UIDateTimeInput;

/**
 * Refuses a date or time field whose text is not one of the field's format.
 */
public class DateTimeValidator implements Validator {

  public void validate(FacesContext context, UIComponent component, Object value) throws ValidatorException {
    UIDateTimeInput input = (UIDateTimeInput) component ;
    try {
      // The calendar is thrown away; the call only matters for whether it throws.
      input.getCalendar() ;
    } catch(IllegalArgumentException ex) {
      Object[] args = { input.getName(), input.getFormat() } ;
      throw new ValidatorException(new ExoFacesMessage(FacesMessage.SEVERITY_ERROR, "#{DateTimeValidator.msg.invalid-input}", args)) ;
    }
  }
}
