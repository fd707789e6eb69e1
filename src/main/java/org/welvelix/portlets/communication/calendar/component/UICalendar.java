/*
 * Keeps the calendar's state (view mode, selected date, and whether the left panel shows) and
 * changes it from the actions the renderer's links send. Each listener reads its link's parameters
 * from the ExoActionEvent and writes the fields of the UICalendar that received it. The renderer
 * then reads that state through the getters and the find methods, which ask CalendarService for
 * the user's events on one day. Event links hand the event to the sibling UIEvent or UIEventForm
 * and make the parent UICalendarPortlet show that one instead.
 */
package org.welvelix.portlets.communication.calendar.component;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.services.communication.calendar.CalendarEvent;
import org.welvelix.services.communication.calendar.CalendarService;

/**
 * The calendar of the signed-in user, drawn by CalendarRenderer: a day, week or month around the
 * selected date, and a left panel. It answers the links that the renderer writes.
 */
public class UICalendar extends UIExoCommand {

  public static final String DAY_VIEW_MODE = "DAY_VIEW_MODE" ;
  public static final String WEEK_VIEW_MODE = "WEEK_VIEW_MODE" ;
  public static final String MONTH_VIEW_MODE = "MONTH_VIEW_MODE" ;

  public static final String VIEW_DAY_ACTION = "VIEW_DAY_ACTION" ;
  public static final String VIEW_WEEK_ACTION = "VIEW_WEEK_ACTION" ;
  public static final String VIEW_MONTH_ACTION = "VIEW_MONTH_ACTION" ;
  public static final String VIEW_EVENT_ACTION = "VIEW_EVENT_ACTION" ;
  public static final String EDIT_EVENT_ACTION = "EDIT_EVENT_ACTION" ;
  public static final String VIEW_PREVIOUS_ACTION = "VIEW_PREVIOUS_ACTION" ;
  public static final String VIEW_NEXT_ACTION = "VIEW_NEXT_ACTION" ;
  public static final String LEFT_PANEL_DISPLAY_ACTION = "LEFT_PANEL_DISPLAY_ACTION" ;

  public static final String EVENT_ID = "EVENT_ID" ;
  public static final String DAY = "DAY" ;
  public static final String MONTH = "MONTH" ;
  public static final String YEAR = "YEAR" ;
  public static final String PERIOD_MOVED = "PERIOD_MOVED" ;
  public static final String MOVE_WEEK = "MOVE_WEEK" ;
  public static final String MOVE_MONTH = "MOVE_MONTH" ;
  public static final String MOVE_YEAR = "MOVE_YEAR" ;
  public static final String LEFT_PANEL_DISPLAY_SELECTION = "LEFT_PANEL_DISPLAY_SELECTION" ;
  public static final String SHOW_LEFT_PANEL = "SHOW_LEFT_PANEL" ;

  private CalendarService service_ ;
  /**
   * It starts on the month view of the current date, because a new GregorianCalendar holds the
   * current time.
   */
  private String viewMode_ = MONTH_VIEW_MODE ;
  private GregorianCalendar selectDate_ = new GregorianCalendar() ;
  /**
   * The left panel shows until a LEFT_PANEL_DISPLAY_ACTION hides it.
   */
  private boolean leftPanelDisplayed_ = true ;

  public UICalendar(CalendarService service) {
    setId("UICalendar") ;
    setRendererType("CalendarRenderer") ;
    service_ = service ;
    // Each action name maps to one of the listeners below. A listener serving several names tells
    // them apart through event.getAction().
    addActionListener(ViewPeriodActionListener.class, VIEW_DAY_ACTION) ;
    addActionListener(ViewPeriodActionListener.class, VIEW_WEEK_ACTION) ;
    addActionListener(ViewPeriodActionListener.class, VIEW_MONTH_ACTION) ;
    addActionListener(ViewEventActionListener.class, VIEW_EVENT_ACTION) ;
    addActionListener(ViewEventActionListener.class, EDIT_EVENT_ACTION) ;
    addActionListener(MovePeriodActionListener.class, VIEW_PREVIOUS_ACTION) ;
    addActionListener(MovePeriodActionListener.class, VIEW_NEXT_ACTION) ;
    addActionListener(LeftPanelDisplayActionListener.class, LEFT_PANEL_DISPLAY_ACTION) ;
  }

  public String getViewMode() { return viewMode_ ; }
  public void setViewMode(String viewMode) { viewMode_ = viewMode ; }

  public GregorianCalendar getSelectDate() { return selectDate_ ; }
  public void setSelectDate(GregorianCalendar selectDate) { selectDate_ = selectDate ; }

  /**
   * The month is zero-based, as in Calendar.MONTH, so January is 0.
   */
  public int getSelectMonth() { return selectDate_.get(Calendar.MONTH) ; }

  /**
   * Runs from Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
   */
  public int getSelectDayOfWeek() { return selectDate_.get(Calendar.DAY_OF_WEEK) ; }

  public boolean isLeftPanelDisplayed() { return leftPanelDisplayed_ ; }

  /** The events of the signed-in user on the day. */
  public List<CalendarEvent> findCalendarEventByUserAndDate(GregorianCalendar day) {
    String user = getRemoteUser() ;
    try {
      // With no signed-in user, the events of the user "exo" are read. Checked service exceptions
      // are wrapped in a RuntimeException, so callers need no throws clause.
      return service_.findCalendarEventsByUserAndDate(user == null ? "exo" : user, day) ;
    } catch(Exception ex) {
      throw new RuntimeException(ex) ;
    }
  }

  public List<CalendarEvent> findCalendarEventByUserAndDate() {
    // Passes the selected date object itself, not a copy.
    return findCalendarEventByUserAndDate(selectDate_) ;
  }

  public List<CalendarEvent> findCalendarEventByUserAndDateOfMonth(int dayOfMonth) {
    // Works on a clone, so setting the day does not move the selected date. The calendar is
    // lenient by default, so an out-of-range day rolls over: on a 30-day month, 31 gives the 1st
    // of the next month.
    GregorianCalendar day = (GregorianCalendar) selectDate_.clone() ;
    day.set(Calendar.DAY_OF_MONTH, dayOfMonth) ;
    return findCalendarEventByUserAndDate(day) ;
  }

  /** Shows the day, week or month of the date the link carries. */
  static public class ViewPeriodActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UICalendar uiCalendar = (UICalendar) event.getComponent() ;
      // MONTH must be zero-based, as GregorianCalendar's constructor takes it: MONTH=0 and DAY=15
      // select the 15th of January of YEAR. A missing or non-numeric parameter makes parseInt
      // throw before any field changes.
      uiCalendar.selectDate_ = new GregorianCalendar(Integer.parseInt(event.getParameter(YEAR)),
        Integer.parseInt(event.getParameter(MONTH)), Integer.parseInt(event.getParameter(DAY))) ;
      String op = event.getAction() ;
      // Any action other than the day and week ones gives the month view.
      uiCalendar.viewMode_ = VIEW_DAY_ACTION.equals(op) ? DAY_VIEW_MODE : VIEW_WEEK_ACTION.equals(op) ? WEEK_VIEW_MODE : MONTH_VIEW_MODE ;
    }
  }

  /** Shows the event of the link in the event view, or in the form to edit it. */
  static public class ViewEventActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UICalendar uiCalendar = (UICalendar) event.getComponent() ;
      // An unknown id leaves the view as it is.
      CalendarEvent calendarEvent = uiCalendar.service_.getCalendarEvent(event.getParameter(EVENT_ID)) ;
      if(calendarEvent == null) return ;
      // The cast requires this calendar to sit directly in a UICalendarPortlet, whose UIEventForm
      // and UIEvent children receive the event.
      UICalendarPortlet calendarPortlet = (UICalendarPortlet) uiCalendar.getParent() ;
      // The edit action fills the form with the event; the view action shows it read-only.
      if(EDIT_EVENT_ACTION.equals(event.getAction())) {
        ((UIEventForm) calendarPortlet.getChildComponentOfType(UIEventForm.class)).setEditEventInfo(calendarEvent) ;
        calendarPortlet.setRenderedComponent(UIEventForm.class) ;
      } else {
        ((UIEvent) calendarPortlet.getChildComponentOfType(UIEvent.class)).setEvent(calendarEvent) ;
        calendarPortlet.setRenderedComponent(UIEvent.class) ;
      }
    }
  }

  /** Moves the selected date one week, month or year back or forth. */
  static public class MovePeriodActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UICalendar uiCalendar = (UICalendar) event.getComponent() ;
      String period = event.getParameter(PERIOD_MOVED) ;
      // A PERIOD_MOVED other than week or year, or none at all, moves by one month.
      int field = MOVE_WEEK.equals(period) ? Calendar.WEEK_OF_YEAR : MOVE_YEAR.equals(period) ? Calendar.YEAR : Calendar.MONTH ;
      // add carries into the larger fields and pins the day to the month's length, so one month
      // back from 31 March gives the last day of February.
      uiCalendar.selectDate_.add(field, VIEW_PREVIOUS_ACTION.equals(event.getAction()) ? -1 : 1) ;
    }
  }

  /**
   * Shows or hides the left panel according to the link's selection.
   */
  static public class LeftPanelDisplayActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UICalendar uiCalendar = (UICalendar) event.getComponent() ;
      // Only the value SHOW_LEFT_PANEL shows the panel; any other value, or none, hides it.
      uiCalendar.leftPanelDisplayed_ = SHOW_LEFT_PANEL.equals(event.getParameter(LEFT_PANEL_DISPLAY_SELECTION)) ;
    }
  }
}
