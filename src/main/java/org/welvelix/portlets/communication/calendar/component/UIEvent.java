/*
 * Shows one calendar event and offers two actions on it. "back" switches the portlet to the
 * calendar view and shows the toolbar again. "edit" loads the held event into the sibling event
 * form and switches the portlet to that form. setEvent must be called before "edit" fires, because
 * the edit listener hands event_ straight to the form.
 */
package org.welvelix.portlets.communication.calendar.component;

import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.services.communication.calendar.CalendarEvent;
import org.welvelix.services.communication.calendar.CalendarService;

public class UIEvent extends UIExoCommand {
  private CalendarService service_ ; 
  private CalendarEvent event_ ;
  
  static public class BackActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIEvent uiEvent = (UIEvent)event.getComponent() ;
      // The cast needs the component's direct parent to be the calendar portlet.
      UICalendarPortlet calendarPortlet = (UICalendarPortlet)uiEvent.getParent();
      calendarPortlet.setRenderedComponent(UICalendar.class);
      UIToolbarPanel uiToolbarPanel = (UIToolbarPanel)calendarPortlet.getChildComponentOfType(UIToolbarPanel.class) ;
      uiToolbarPanel.setRendered(true) ;
    }
  }
  
  static public class EditActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIEvent uiEvent = (UIEvent)event.getComponent() ;
      UIEventForm uiEventForm = (UIEventForm)uiEvent.getSibling(UIEventForm.class) ;
      // The form keeps this same event object, so a later save updates it rather than creating a
      // new event.
      uiEventForm.setEditEventInfo(uiEvent.event_) ;
      UICalendarPortlet calendarPortlet = (UICalendarPortlet)uiEvent.getParent();
      calendarPortlet.setRenderedComponent(UIEventForm.class);
    }
  }
  
  public UIEvent(CalendarService service) throws Exception {
    setRendererType("EventRenderer");
    setId("UIEvent") ;
    setClazz("UIEvent");
    service_ = service;
    addActionListener(BackActionListener.class, "back");
    addActionListener(EditActionListener.class, "edit");
  }
  
  public void setEvent(CalendarEvent event) {
    event_ = event ;
  }
  
  public CalendarEvent getEvent() {
    return event_ ;
  }
  
  public String getFamily() {
    return "org.welvelix.portlets.communication.calendar.component.UIEvent";
  }

}
