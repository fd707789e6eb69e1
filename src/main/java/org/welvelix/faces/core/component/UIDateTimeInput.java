package org.welvelix.faces.core.component;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.welvelix.faces.core.validator.DateTimeValidator;

/**
 * A field whose value is a date or a time of day written in a <code>SimpleDateFormat</code>
 * pattern; a posted text that is not one is refused before the form's action runs.
 */
public abstract class UIDateTimeInput extends UIInput {

  private String format_ ;

  public UIDateTimeInput(String name, Date date, String format) {
    super(name, new SimpleDateFormat(format).format(date)) ;
    format_ = format ;
    addValidator(DateTimeValidator.class) ;
  }

  public String getFormat() { return format_ ; }

  public Calendar getCalendar() {
    try {
      GregorianCalendar calendar = new GregorianCalendar() ;
      calendar.setTime(new SimpleDateFormat(format_).parse(getValue())) ;
      return calendar ;
    } catch(ParseException ex) {
      throw new IllegalArgumentException("Not of the form " + format_ + ": " + getValue(), ex) ;
    }
  }
}
