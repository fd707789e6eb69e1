package org.welvelix.faces.core.component;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import org.welvelix.faces.core.validator.DateTimeValidator;

/**
 * A time of day field: its value is the text <code>HH:mm</code>; it also takes a date and time in
 * the default format of <code>SimpleDateFormat</code> and keeps its time.
 */
public class UITimeInput extends UIInput {

  public static final String FORMAT = "HH:mm" ;

  public UITimeInput(String name, Date date) {
    super(name, new SimpleDateFormat(FORMAT).format(date)) ;
    addValidator(DateTimeValidator.class) ;
  }

  public UITimeInput setValue(String value) {
    try {
      value = new SimpleDateFormat(FORMAT).format(new SimpleDateFormat().parse(value)) ;
    } catch(Exception ex) {
      // already a time of day
    }
    super.setValue(value) ;
    return this ;
  }

  public Calendar getCalendar() {
    try {
      GregorianCalendar calendar = new GregorianCalendar() ;
      calendar.setTime(new SimpleDateFormat(FORMAT).parse(getValue())) ;
      return calendar ;
    } catch(java.text.ParseException ex) {
      throw new IllegalArgumentException("Not a time: " + getValue(), ex) ;
    }
  }

  public void encodeBegin(FacesContext context) throws IOException {
    if(!isRendered()) return ;
    ResponseWriter w = context.getResponseWriter() ;
    w.startElement("input", this) ;
    w.writeAttribute("type", "time", null) ;
    w.writeAttribute("name", name_, null) ;
    w.writeAttribute("value", getValue(), null) ;
    if(!editable_) w.writeAttribute("readonly", "readonly", null) ;
    w.endElement("input") ;
  }
}
