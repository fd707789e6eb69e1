/*
 * Writes a UIEvent's CalendarEvent as an HTML table of label and value rows, followed by an edit
 * link and a back link carrying op=edit and op=back. Labels come from the application bundle under
 * UIEventForm.label.<field>, and values are escaped by writeText. With no event, only the back
 * link is written.
 */
package org.welvelix.portlets.communication.calendar.renderer.html;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.renderer.html.HtmlBasicRenderer;
import org.welvelix.portlets.communication.calendar.component.UIEvent;
import org.welvelix.services.communication.calendar.CalendarEvent;

/**
 * Renders the event of a UIEvent, field by field, with its "back" and "edit" links.
 */
public class EventRenderer extends HtmlBasicRenderer {

  private static final Parameter[] BACK_PARAMS = { new Parameter("op", "back") } ;
  private static final Parameter[] EDIT_PARAMS = { new Parameter("op", "edit") } ;

  public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
    ResourceBundle res = getApplicationResourceBundle(context.getExternalContext()) ;
    ResponseWriter w = context.getResponseWriter() ;
    CalendarEvent event = ((UIEvent) component).getEvent() ;
    w.write("<div class='UIEvent'>") ;
    if(event != null) {
      SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd") ;
      SimpleDateFormat time = new SimpleDateFormat("HH:mm") ;
      // Names and values alternate, so even indexes hold the field name and odd ones its value.
      // The name is used both in the label key and as the cell's class.
      Object[] fields = {
        "topic", event.getTopic(), "location", event.getLocation(),
        "startDate", date.format(event.getStartDate().getTime()), "startTime", time.format(event.getStartTime().getTime()),
        "endDate", date.format(event.getEndDate().getTime()), "endTime", time.format(event.getEndTime().getTime()),
        "allDayEvent", event.getAllDayEvent(), "content", event.getContent(), "category", event.getCategory(),
        "personal", event.getPersonal(), "repeat", event.getRepeat(), "repeatMode", event.getRepeatMode() } ;
      w.write("<table>") ;
      for(int i = 0; i < fields.length; i += 2) {
        // getString throws MissingResourceException for a field that has no label, which stops the
        // render partway through.
        w.write("<tr><th>" + res.getString("UIEventForm.label." + fields[i]) + "</th><td class='" + fields[i] + "'>") ;
        // String.valueOf turns a null value into the text "null"; passing null as the second
        // argument ties the text to no component property.
        w.writeText(String.valueOf(fields[i + 1]), null) ;
        w.write("</td></tr>") ;
      }
      w.write("</table>") ;
      // The edit link appears only when there is an event to edit.
      linkRenderer_.render(w, component, res.getString("UIEvent.button.edit"), EDIT_PARAMS) ;
    }
    // The back link is written whether or not there is an event.
    linkRenderer_.render(w, component, res.getString("UIEvent.button.back"), BACK_PARAMS) ;
    w.write("</div>") ;
  }
}
