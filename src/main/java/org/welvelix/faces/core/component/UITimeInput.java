package org.welvelix.faces.core.component;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * A time of day field: its value is the text <code>HH:mm</code>; it also takes a date and time in
 * the default format of <code>SimpleDateFormat</code> and keeps its time.
 */
public class UITimeInput extends UIDateTimeInput {

  public static final String FORMAT = "HH:mm" ;

  public UITimeInput(String name, Date date) {
    super(name, date, FORMAT) ;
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
