/*
 * A date field that keeps its value as yyyy-MM-dd text and renders an HTML date input. Its allowed
 * range runs from the first day of the minimum year to the last day of the maximum year.
 */
package org.welvelix.faces.core.component;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * A date field: its value is the text <code>yyyy-MM-dd</code>, its calendar that day at midnight.
 */
public class UIDateInput extends UIDateTimeInput {

  public static final String FORMAT = "yyyy-MM-dd" ;

  private int minYear_ = 1 ;
  private int maxYear_ = 9999 ;

  public UIDateInput(String name, Date date) {
    super(name, date, FORMAT) ;
  }

  public void setMinYearRange(int year) { minYear_ = year ; }

  public void setMaxYearRange(int year) { maxYear_ = year ; }

  public void addDate(Date date) {
    // The pattern keeps only the day, so any time of day in the given date is dropped.
    setValue(new SimpleDateFormat(FORMAT).format(date)) ;
  }

  public void encodeBegin(FacesContext context) throws IOException {
    if(!isRendered()) return ;
    ResponseWriter w = context.getResponseWriter() ;
    w.startElement("input", this) ;
    w.writeAttribute("type", "date", null) ;
    w.writeAttribute("name", name_, null) ;
    w.writeAttribute("value", getValue(), null) ;
    // Years are padded to four digits, so the default minimum of 1 renders as 0001-01-01 and the
    // maximum of 9999 as 9999-12-31.
    w.writeAttribute("min", String.format("%04d-01-01", minYear_), null) ;
    w.writeAttribute("max", String.format("%04d-12-31", maxYear_), null) ;
    if(!editable_) w.writeAttribute("readonly", "readonly", null) ;
    w.endElement("input") ;
  }
}
