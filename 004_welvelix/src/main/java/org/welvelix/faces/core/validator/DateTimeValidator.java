package org.welvelix.faces.core.validator;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

import org.welvelix.faces.application.ExoFacesMessage;
import org.welvelix.faces.core.component.UIDateInput;
import org.welvelix.faces.core.component.UIInput;
import org.welvelix.faces.core.component.UITimeInput;

/**
 * Refuses a date or time field whose text is not a date (or a time of day) of the field's format.
 */
public class DateTimeValidator implements Validator {

  public void validate(FacesContext context, UIComponent component, Object value) throws ValidatorException {
    String format = component instanceof UIDateInput ? UIDateInput.FORMAT : UITimeInput.FORMAT ;
    try {
      new SimpleDateFormat(format).parse(String.valueOf(value)) ;
    } catch(ParseException ex) {
      Object[] args = { ((UIInput) component).getName(), format } ;
      throw new ValidatorException(new ExoFacesMessage(FacesMessage.SEVERITY_ERROR, "#{DateTimeValidator.msg.invalid-input}", args)) ;
    }
  }
}
