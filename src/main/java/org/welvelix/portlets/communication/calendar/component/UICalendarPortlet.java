package org.welvelix.portlets.communication.calendar.component;

import org.welvelix.faces.core.component.UIPortlet;

/**
 * The calendar portlet: its toolbar over the calendar, the view of one event and the event form.
 * One of the last three shows at a time.
 */
public class UICalendarPortlet extends UIPortlet {

  public UICalendarPortlet() {
    setId("UICalendarPortlet") ;
    setRendererType("ChildrenRenderer") ;
    setClazz("UICalendarPortlet") ;
    addChild(UIToolbarPanel.class) ;
    addChild(UICalendar.class) ;
    addChild(UIEvent.class).setRendered(false) ;
    addChild(UIEventForm.class).setRendered(false) ;
  }
}
