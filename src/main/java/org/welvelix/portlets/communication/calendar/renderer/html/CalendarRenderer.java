/*
 * Renders a calendar component as nested HTML tables: an optional left panel with period
 * navigation, a mini calendar and today's date, beside a main month, week or day view picked by
 * the component's view mode. Every button and link is drawn by the inherited button and link
 * renderers from an array of parameters: a fixed op parameter naming the action plus per-instance
 * date, event or panel parameters. Those per-instance parameters are shared between arrays and
 * overwritten as rendering goes on, so each setValue must come just before the render it belongs
 * to. Weeks run Monday to Sunday in every grid, derived from Calendar.DAY_OF_WEEK.
 */
package org.welvelix.portlets.communication.calendar.renderer.html;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.renderer.html.HtmlBasicRenderer;
import org.welvelix.portlets.communication.calendar.component.UICalendar;
import org.welvelix.services.communication.calendar.CalendarEvent;

/**
 * Inherits the resource-bundle lookup and the button and link renderers used below from
 * HtmlBasicRenderer.
 */
public class CalendarRenderer extends HtmlBasicRenderer {

  /**
   * The op parameters are static and shared by all instances; the shown code never calls setValue
   * on them, so each keeps the action name it is built with and only selects which action a button
   * or link triggers.
   */
  private static Parameter VIEW_DAY_PARAM =
    new Parameter("op", "VIEW_DAY_ACTION");
  private static Parameter VIEW_WEEK_PARAM =
    new Parameter("op", "VIEW_WEEK_ACTION");
  private static Parameter VIEW_MONTH_PARAM =
    new Parameter("op", "VIEW_MONTH_ACTION");
  private static Parameter VIEW_EVENT_PARAM =
    new Parameter("op", "VIEW_EVENT_ACTION");
  private static Parameter EDIT_EVENT_PARAM =
    new Parameter("op", "EDIT_EVENT_ACTION");
  private static Parameter VIEW_PREVIOUS_PARAM =
    new Parameter("op", "VIEW_PREVIOUS_ACTION");
  private static Parameter VIEW_NEXT_PARAM =
    new Parameter("op", "VIEW_NEXT_ACTION");
  private static Parameter LEFT_PANEL_DISPLAY_PARAM =
    new Parameter("op", "LEFT_PANEL_DISPLAY_ACTION");
  
  /**
   * Unlike the op parameters, these belong to the instance and change during rendering. Each
   * starts empty and is filled just before a button or link that uses it.
   */
  private Parameter eventIdParam = new Parameter("EVENT_ID", "");
  /**
   * The same dayParam, monthParam and yearParam objects sit in the day, week and month arrays, so
   * one set of values serves whichever of those links is rendered next.
   */
  private Parameter dayParam = new Parameter("DAY", "");
  private Parameter dayOfWeekParam = new Parameter("DAY", "");
  private Parameter weekParam = new Parameter("WEEK", "");
  private Parameter monthParam = new Parameter("MONTH","");
  private Parameter yearParam = new Parameter("YEAR","");
  /**
   * One PERIOD_MOVED value serves both the previous and the next button, since both arrays hold
   * this object; it is set once before the pair.
   */
  private Parameter periodMovedParam = new Parameter("PERIOD_MOVED","");
  private Parameter leftPanelDisplaySelectionParam =
    new Parameter("LEFT_PANEL_DISPLAY_SELECTION","");
    
  /**
   * Carries the date of a day link. MONTH holds Calendar.MONTH, which is zero-based, so a link for
   * a day in March sends MONTH=2, and DAY is the plain day of month without padding.
   */
  private Parameter[] viewDayParams = new Parameter[] {
    VIEW_DAY_PARAM,
    dayParam,
    monthParam,
    yearParam
  };
  /**
   * Same date fields as a day link; the month grid fills them with a date inside the linked week,
   * not necessarily its Monday.
   */
  private Parameter[] viewWeekParams = new Parameter[] {
    VIEW_WEEK_PARAM,
    dayParam,
    monthParam,
    yearParam
  };
  private Parameter[] viewMonthParams = new Parameter[] {
    VIEW_MONTH_PARAM,
    dayParam,
    monthParam,
    yearParam
  };
  /**
   * Both event arrays share eventIdParam, so a view link and an edit link rendered after one
   * setValue carry the same event id.
   */
  private Parameter[] viewEventParams = new Parameter[] {
    VIEW_EVENT_PARAM,
    eventIdParam
  };
  private Parameter[] editEventParams = new Parameter[] {
    EDIT_EVENT_PARAM,
    eventIdParam
  };
  private Parameter[] viewPreviousParams = new Parameter[] {
    VIEW_PREVIOUS_PARAM,
    periodMovedParam
  };
  private Parameter[] viewNextParams = new Parameter[] {
    VIEW_NEXT_PARAM,
    periodMovedParam
  };
  private Parameter[] leftPanelDisplayParams = new Parameter[] {
    LEFT_PANEL_DISPLAY_PARAM,
    leftPanelDisplaySelectionParam
  };
  
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
  /**
   * Event start times are shown in 24-hour form, so an event at a quarter past two in the
   * afternoon reads 14:15.
   */
  private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
  

  /**
   * Writes one outer table row: a left-panel cell only when the component says the panel is shown,
   * then one cell for the main view. View mode strings are compared exactly; a mode other than the
   * three known ones leaves the main cell empty, and a null mode throws NullPointerException at
   * the first equals.
   */
  public final void encodeBegin(FacesContext context, UIComponent component)
    throws IOException {
      
    // Button labels come from this bundle through getString, which throws MissingResourceException
    // when a key is absent.
    ResourceBundle res = getApplicationResourceBundle(context.getExternalContext());
    ResponseWriter w = context.getResponseWriter();
    // The cast requires the component to be a UICalendar; any other component throws
    // ClassCastException here, before anything is written.
    UICalendar uiCalendar = (UICalendar)component;
    // One renderer serves every request, so each call draws with a fresh one: the parameters and
    // formats it sets while drawing are then this call's own.
    CalendarRenderer renderer = new CalendarRenderer();
    w.write("<table class='UICalendar'>");
    w.write("<tr>");
    
    // When the panel is hidden, the month and week views draw their own show-panel button instead;
    // the day view has none.
    if (uiCalendar.isLeftPanelDisplayed()) {
      w.write("<td>");
      renderer.addLeftPanel(w, res, uiCalendar);
      w.write("</td>");
    }
    
    w.write("<td>");
    
    if (uiCalendar.getViewMode().equals("MONTH_VIEW_MODE")) {  
    renderer.addCalendarByMonth(w, res, uiCalendar);
    }
    else if (uiCalendar.getViewMode().equals("WEEK_VIEW_MODE")) {
    renderer.addCalendarByWeek(w, res, uiCalendar); 
    } else if (uiCalendar.getViewMode().equals("DAY_VIEW_MODE")) {
      renderer.addCalendarByDay(w, res, uiCalendar);  
    }  
    
    w.write("</td>");
    w.write("</tr>");
    w.write("</table>");    
  } 

  /**
   * Builds the panel top to bottom: a hide button, a period title between previous and next
   * buttons, a mini calendar and a line with today's date. The step of the period buttons follows
   * the view mode: a month for day and week views, a year for month view; any other mode leaves
   * the title and mini calendar cells empty.
   */
  private void addLeftPanel(ResponseWriter w, ResourceBundle res,
    UICalendar uiCalendar) throws IOException {
    
    // A local format with the locale's default pattern; each section below replaces its pattern
    // before use.
    SimpleDateFormat dateFormat = new SimpleDateFormat();
    
    w.write("<table class='LeftPanel'>");
    w.write("<tr>");
    w.write("<td style='text-align: right'>");
    // The value must be set before render because leftPanelDisplayParams carries this shared
    // object; the month and week views set it to SHOW_LEFT_PANEL on the same instance.
    leftPanelDisplaySelectionParam.setValue("HIDE_LEFT_PANEL");
    buttonRenderer_.render(w, uiCalendar,
      res.getString("UICalendarPortlet.button.hideLeftPanel"),
      leftPanelDisplayParams);
    w.write("</td>");
    w.write("</tr>");
    w.write("<tr>");
    w.write("<td class='period_title'>");
    
    if (uiCalendar.getViewMode().equals("DAY_VIEW_MODE")
      || uiCalendar.getViewMode().equals("WEEK_VIEW_MODE")) {
      // Set once, it applies to both the previous and next buttons below, since both arrays hold
      // the same periodMovedParam.
      periodMovedParam.setValue("MOVE_MONTH");
      buttonRenderer_.render(w, uiCalendar,
        res.getString("UICalendarPortlet.button.previous"),
        viewPreviousParams);
      // The title names the month and year of the selected date: the full month name, a comma and
      // the four-digit year.
      dateFormat.applyPattern("MMMM, yyyy");
      w.write(dateFormat.format(uiCalendar.getSelectDate().getTime()));
      buttonRenderer_.render(w, uiCalendar,
        res.getString("UICalendarPortlet.button.next"),
        viewNextParams);
      
    } else if(uiCalendar.getViewMode().equals("MONTH_VIEW_MODE")) {
      // In month view the panel steps by year, and the title is just the year of the selected
      // date.
      periodMovedParam.setValue("MOVE_YEAR");
      buttonRenderer_.render(w, uiCalendar,
        res.getString("UICalendarPortlet.button.previous"),
        viewPreviousParams);
      dateFormat.applyPattern("yyyy");
      w.write(dateFormat.format(uiCalendar.getSelectDate().getTime()));
      buttonRenderer_.render(w, uiCalendar,
        res.getString("UICalendarPortlet.button.next"),
        viewNextParams);
    }
    w.write("</td>");
    w.write("</tr>");
    w.write("<tr>");
    w.write("<td>");
    
    // Day and week views get a one-month day grid; month view gets a twelve-month grid of the
    // selected year.
    if (uiCalendar.getViewMode().equals("DAY_VIEW_MODE")
      || uiCalendar.getViewMode().equals("WEEK_VIEW_MODE")) {
      addMiniCalendarByMonth(w, res, uiCalendar);
    } else if (uiCalendar.getViewMode().equals("MONTH_VIEW_MODE")) {
      addMiniCalendarByYear(w, res, uiCalendar);
    }
    w.write("</td>");
    w.write("</tr>");
    w.write("</tr>");
    w.write("<tr>");
    w.write("<td>");
    // Eight pattern letters give the full weekday name, and dd pads the day to two digits, so the
    // line reads like Friday, Mar 07.
    dateFormat.applyPattern("EEEEEEEE, MMM dd");
    w.write(new StringBuffer().append(
      res.getString("UICalendarPortlet.label.today"))
    .append(" : ").toString());
    // Today comes from the system clock in the default time zone, not from the selected date, so
    // it stays the same while the user navigates.
    w.write(new StringBuffer()
      .append("<span class='blueTxt'>")
      .append(dateFormat.format(GregorianCalendar.getInstance().getTime()))
      .append("</span>")
      .toString());
    w.write("</td>");
    w.write("</tr>");
    w.write("</table>");
  }
  
  /**
   * Draws the month of the selected date as full Monday-to-Sunday weeks, padded with days of the
   * neighbouring months, and makes every day a link to the day view for that date.
   */
  private void addMiniCalendarByMonth(ResponseWriter w, ResourceBundle res,
    UICalendar uiCalendar) throws IOException {
    
    String strDay ;
    // EEE is then cut to three characters; a locale whose abbreviation is shorter makes substring
    // throw, and the catch falls back to the whole abbreviation.
    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE");
    
    // Add day title
    GregorianCalendar gCal = (GregorianCalendar)uiCalendar.getSelectDate().clone(); 

    // Moves to the Monday of the selected week. DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so a
    // Wednesday (4) moves back two days; a Sunday (1) moves forward one day, which still yields
    // the same seven names.
    gCal.add(Calendar.DAY_OF_MONTH, 2 - gCal.get(Calendar.DAY_OF_WEEK));
          w.write("<table class='MiniCalendarByMonth'>");
          w.write("<tr>");
          for (int i = 0; i < 7; i++) { 
            w.write("<th>");
            try {
              strDay = dateFormat.format(gCal.getTime())
                .substring(0,3);
            } catch (IndexOutOfBoundsException e) {
              strDay = dateFormat.format(gCal.getTime());
            }
            w.write(strDay);
            gCal.add(Calendar.DAY_OF_MONTH, 1);
            w.write("</th>");
          }
          w.write("</tr>");
          w.write("<tr class='underTH'>");
          w.write("<td colspan=7></td>");
          w.write("</tr>");
        
    GregorianCalendar startDate = (GregorianCalendar)uiCalendar
      .getSelectDate().clone();
    // The first row starts on the Monday on or before the 1st. If the 1st is a Thursday (5), it
    // moves back three days; a Sunday moves back six, since Sunday ends a week here.
    startDate.set(Calendar.DAY_OF_MONTH, startDate
      .getActualMinimum(Calendar.DAY_OF_MONTH));
      if (startDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
        startDate.add(Calendar.DATE, -6);
      } else {
        startDate.add(Calendar.DATE, 2 - startDate.get(Calendar.DAY_OF_WEEK));
      }

    GregorianCalendar endDate = (GregorianCalendar)uiCalendar
      .getSelectDate().clone();
    endDate.set(Calendar.DAY_OF_MONTH, endDate
      .getActualMaximum(Calendar.DAY_OF_MONTH));
    // The last row ends on the Sunday on or after the last day of the month. If the month ends on
    // a Wednesday (4), 7 - 4 + 1 adds four days; a Sunday stays as it is.
    if (endDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
        endDate.add(Calendar.DATE, 0);
      } else {
        endDate.add(Calendar.DATE, 7 - endDate.get(Calendar.DAY_OF_WEEK) + 1);
      }

    GregorianCalendar currentDate = (GregorianCalendar)startDate.clone();
    GregorianCalendar today = new GregorianCalendar();
    GregorianCalendar selectDate = uiCalendar.getSelectDate();
    dateFormat.applyPattern("d");
    boolean lastDay = false;

    // Because the grid starts on a Monday and ends on a Sunday, the end date always falls in the
    // seventh cell, so every row is complete when lastDay stops the loop. A 28-day February that
    // starts on a Monday gives exactly four rows.
    while (!lastDay) {
      w.write("<tr>");
     
      for (int i = 0; i < 7; i++) {
        
              // The first matching class wins: neighbouring-month days are always outOfMonth even
              // when one is today, and a selected date that is also today is marked today.
              if (currentDate.get(Calendar.MONTH) != selectDate.get(Calendar.MONTH)) {
                w.write("<td class='outOfMonth'>");
              } else if (currentDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && currentDate.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                && currentDate.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
                w.write("<td class='today'>");
              } else if (currentDate.get(Calendar.YEAR) == selectDate.get(Calendar.YEAR)
              && currentDate.get(Calendar.MONTH) == selectDate.get(Calendar.MONTH)
              && currentDate.get(Calendar.DAY_OF_MONTH) == selectDate.get(Calendar.DAY_OF_MONTH)) {
                w.write("<td class='selected'>");
              } else {
                w.write("<td>");
              } 
              // These three values are read by the link rendered just after and are overwritten
              // for each cell.
              dayParam.setValue((new Integer(currentDate
                .get(Calendar.DAY_OF_MONTH))).toString());
              monthParam.setValue((new Integer(currentDate
                .get(Calendar.MONTH))).toString());
              yearParam.setValue((new Integer(currentDate
                .get(Calendar.YEAR))).toString());
              // Pattern d gives the day number without padding.
              linkRenderer_.render(w,
                uiCalendar, dateFormat.format(currentDate.getTime()),
                viewDayParams);            
              w.write("</td>");
        
        // Comparing year, month and day ignores the time fields the calendars carry.
        if (currentDate.get(Calendar.YEAR) == endDate.get(Calendar.YEAR)
          && currentDate.get(Calendar.MONTH) == endDate.get(Calendar.MONTH)
          && currentDate.get(Calendar.DAY_OF_MONTH) == endDate.get(Calendar.DAY_OF_MONTH)) {
          lastDay = true;
        }
        currentDate.add(Calendar.DAY_OF_MONTH, 1); 
      }
      w.write("</tr>");
    }
    w.write("</table>");
  }
  
  /**
   * Draws the twelve months of the selected year in three rows of four, January first, each a link
   * to the month view; the month equal to getSelectMonth is marked selected.
   */
  private void addMiniCalendarByYear(ResponseWriter w, ResourceBundle res,
    UICalendar uiCalendar) throws IOException {
    
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM");
    int selectMonth = uiCalendar.getSelectMonth();
    int selectDay = uiCalendar.getSelectDate().get(Calendar.DAY_OF_MONTH);
    // Starts at January of the selected year and takes over the selected day; January has 31 days,
    // so every selected day fits.
    GregorianCalendar currentDate = new GregorianCalendar(
      uiCalendar.getSelectDate().get(Calendar.YEAR), Calendar.JANUARY, 1);
    currentDate.set(Calendar.DAY_OF_MONTH, uiCalendar.getSelectDate().get(Calendar.DAY_OF_MONTH));
    String strMonth;
    
    w.write("<table class='MiniCalendarByYear'>");
    for (int i = 0; i < 3; i++) {
      w.write("<tr>");
      for (int j = 0; j < 4; j++) {
        if (currentDate.get(Calendar.MONTH) == selectMonth) {
          w.write("<td class='selected'>");
        } else {
          w.write("<td>");
        }
        
        try {
          strMonth = dateFormat.format(currentDate.getTime())
            .substring(0,3);
        } catch (IndexOutOfBoundsException e) {
          strMonth = dateFormat.format(currentDate.getTime());
        }
        // Keep the selected day, clamped to the length of the target month
        if (selectDay > currentDate.getActualMaximum(Calendar.DAY_OF_MONTH)) {
          // For example, a selected 31st makes the April link send DAY=30 and the February link 28
          // or 29.
          dayParam.setValue((new Integer(currentDate.
            getActualMaximum(Calendar.DAY_OF_MONTH)))
            .toString());
        } else {
          dayParam.setValue((new Integer(selectDay)).toString());
        }
        // Only the month and year of currentDate are used. Its own day may drop after a short
        // month, since add clamps 31 January to the end of February and keeps that day afterwards,
        // but DAY always comes from selectDay.
        monthParam.setValue((new Integer(currentDate.
          get(Calendar.MONTH))).toString());
        yearParam.setValue((new Integer(currentDate.
          get(Calendar.YEAR))).toString());
        linkRenderer_.render(w,
          uiCalendar, strMonth,
          viewMonthParams);
        currentDate.add(Calendar.MONTH, 1);
        w.write("</td>");
      }
      w.write("</tr>");
    }
    w.write("</table>");
  }

  /**
   * Draws a navigation table, then the main month grid: one leading column of week-number links
   * and seven day cells per row, each with a day link and the day's events. Previous and next move
   * by a month, and the title is the month name alone.
   */
  private void addCalendarByMonth(ResponseWriter w, ResourceBundle res,
    UICalendar uiCalendar) throws IOException {
    
      w.write("<table>");
      // The show-panel button appears only while the panel is hidden, and its value
      // SHOW_LEFT_PANEL is set just before it.
      if (!uiCalendar.isLeftPanelDisplayed()) {
        w.write("<tr>");
        w.write("<td class='showLeftPanel'>");
        leftPanelDisplaySelectionParam.setValue("SHOW_LEFT_PANEL");
        buttonRenderer_.render(w, uiCalendar,
          res.getString("UICalendarPortlet.button.showLeftPanel"),
          leftPanelDisplayParams);
        w.write("</td>");
        w.write("</tr>");
      }
      w.write("<tr>");
      w.write("<td class='period_title'>");
      periodMovedParam.setValue("MOVE_MONTH");
      buttonRenderer_.render(w, uiCalendar,
        res.getString("UICalendarPortlet.button.previous"),
        viewPreviousParams);
      // Ten letters give the full month name; the year is not part of the title.
      SimpleDateFormat dateFormat = new SimpleDateFormat("MMMMMMMMMM");
      w.write(dateFormat.format(uiCalendar.getSelectDate().getTime()));
      buttonRenderer_.render(w, uiCalendar,
        res.getString("UICalendarPortlet.button.next"),
        viewNextParams);
      w.write("</td>");
      w.write("</tr>");
      w.write("</table>");
    
      w.write("<table class='UICalendarByMonth'>");
      w.write("<tr>");
      w.write("<th class='week'>");
      w.write("</th>");   

      // Headers use the full weekday names, again starting from the Monday of the selected week.
      dateFormat.applyPattern("EEEEEEEEEE");
      GregorianCalendar gCal = (GregorianCalendar)uiCalendar
        .getSelectDate().clone();
      // Here a Sunday moves back six days to its own Monday, unlike the mini calendar, which moves
      // forward; only names are printed, so both give the same header.
      if (gCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
        gCal.add(Calendar.DAY_OF_MONTH, -6);
      } else {
        gCal.add(Calendar.DAY_OF_MONTH, 2 - gCal.get(Calendar.DAY_OF_WEEK));
      }
      for (int i = 0; i < 7; i++) {
        w.write("<th>");
        w.write(dateFormat.format(gCal.getTime()));
        gCal.add(Calendar.DAY_OF_MONTH, 1);
        w.write("</th>");
      }
      w.write("</tr>");
      
      // The rows span the same Monday-to-Sunday range as the mini calendar, so endDate is again
      // always a row's last cell.
      GregorianCalendar startDate = (GregorianCalendar)uiCalendar
        .getSelectDate().clone();
      startDate.set(Calendar.DAY_OF_MONTH, startDate
        .getActualMinimum(Calendar.DAY_OF_MONTH));
        if (startDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
          startDate.add(Calendar.DATE, -6);
        } else {
          startDate.add(Calendar.DATE, 2 - startDate.get(Calendar.DAY_OF_WEEK));
        }

      GregorianCalendar endDate = (GregorianCalendar)uiCalendar
        .getSelectDate().clone();
      endDate
        .set(Calendar.DAY_OF_MONTH, endDate.getActualMaximum(Calendar.DAY_OF_MONTH));    
      if (endDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
          endDate.add(Calendar.DATE, 0);
        } else {
          endDate.add(Calendar.DATE, 7 - endDate.get(Calendar.DAY_OF_WEEK) + 1);
        }

      GregorianCalendar currentDate = (GregorianCalendar)startDate.clone();
      GregorianCalendar today = new GregorianCalendar();
      GregorianCalendar selectDate = uiCalendar.getSelectDate();
      dateFormat.applyPattern("d");
      boolean lastDay = false;
      while (!lastDay) {
        w.write("<tr>");
        w.write("<td  class='week'>");
        // The week link points at the day in this row that has the selected day of the week, so
        // week view keeps that weekday. If it is a Wednesday, the loop steps twice from the row's
        // Monday. getSelectDayOfWeek must return a Calendar day-of-week constant from 1 to 7, or
        // this loop never ends.
        GregorianCalendar dateInWeek = (GregorianCalendar)currentDate.clone();
        while (dateInWeek.get(Calendar.DAY_OF_WEEK) !=
          uiCalendar.getSelectDayOfWeek()) {
          dateInWeek.add(Calendar.DAY_OF_MONTH, 1);
        }
        // This date may lie in a neighbouring month, so its own month and year are sent rather
        // than those of the selected month.
        dayParam.setValue((new Integer(dateInWeek
          .get(Calendar.DAY_OF_MONTH))).toString());
        monthParam.setValue((new Integer(dateInWeek
          .get(Calendar.MONTH))).toString());
        yearParam.setValue((new Integer(dateInWeek
          .get(Calendar.YEAR))).toString());
        
        // The label is the WEEK_OF_YEAR of that date, numbered by the calendar's locale rules for
        // the first day of the week and the first week of the year.
        linkRenderer_.render(w,
          uiCalendar, (new Integer(dateInWeek
            .get(Calendar.WEEK_OF_YEAR))).toString(),
          viewWeekParams);
        w.write("</td>");
  
        for (int i = 0; i < 7; i++) {
          // Unlike the mini calendar, there is no selected class here: cells are outOfMonth, today
          // or normal, in that order of precedence.
          if (currentDate.get(Calendar.MONTH) != selectDate.get(Calendar.MONTH)) {
            w.write("<td class='outOfMonth'>");
          } else if (currentDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)
            && currentDate.get(Calendar.MONTH) == today.get(Calendar.MONTH)
            && currentDate.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
            w.write("<td class='today'>");
          } else {
            w.write("<td  class='normal'>");
          }
               
           
                // The date fields are set again because the week link above left them holding
                // dateInWeek.
                dayParam.setValue((new Integer(currentDate
                  .get(Calendar.DAY_OF_MONTH))).toString());
                monthParam.setValue((new Integer(currentDate
                  .get(Calendar.MONTH))).toString());
                yearParam.setValue((new Integer(currentDate
                  .get(Calendar.YEAR))).toString());
                w.write("<div class='day'>");
                linkRenderer_.render(w,
                  uiCalendar, dateFormat.format(currentDate.getTime()),
                  viewDayParams);
                  
                w.write("</div>");
              
              
                    // Events are looked up once per displayed cell, including days of neighbouring
                    // months, so a five-row grid makes 35 lookups.
                    Iterator iter = uiCalendar
                      .findCalendarEventByUserAndDate(currentDate).iterator();
                    while (iter.hasNext()) {
                      CalendarEvent calendarEvent = (CalendarEvent)iter.next();
                      // Each event's id is set just before its link, so every link carries its own
                      // event.
                      eventIdParam.setValue(calendarEvent.getId());
                      
                      w.write("<div class='event'>");
                      
                      // Built as start time, a space and the topic; StringBuffer.append writes a
                      // null topic as the text null.
                      String str = new StringBuffer()
                        .append(timeFormat.format(calendarEvent.getStartTime().getTime()))
                        .append(" ")
                        .append(calendarEvent.getTopic())
                        .toString();
                      // Keeps the first 30 characters of the time and topic and adds "...". A
                      // string of 30 characters or fewer is shown whole. For example, "09:00 Team"
                      // stays "09:00 Team".
                      if (str.length() > 30) {
                        str = new StringBuffer()
                          .append(str.substring(0, 30))
                          .append("...")
                          .toString();
                      }
                      // Escaping happens after truncation, so the 30-character cut can never split
                      // an entity such as &amp;.
                      linkRenderer_.render(w, uiCalendar, encodeText(str),
                          viewEventParams);
                      
                      w.write("</div>");
                    }
                 
          
          w.write("</td>");
          
          // Checked after the cell is written, so the end date itself is drawn before the loop
          // stops.
          if (currentDate.get(Calendar.YEAR) == endDate.get(Calendar.YEAR)
            && currentDate.get(Calendar.MONTH) == endDate.get(Calendar.MONTH)
            && currentDate.get(Calendar.DAY_OF_MONTH) == endDate.get(Calendar.DAY_OF_MONTH)) {
            lastDay = true;
          }
          currentDate.add(Calendar.DAY_OF_MONTH, 1);
          
        }
        w.write("</tr>");
      }
      w.write("</table>");
  }

  private void addCalendarByMonthOld(ResponseWriter w, ResourceBundle res,
    UICalendar uiCalendar) throws IOException {
    w.write("<table>");
    if (!uiCalendar.isLeftPanelDisplayed()) {
      w.write("<tr>");
      w.write("<td class='showLeftPanel'>");
      leftPanelDisplaySelectionParam.setValue("SHOW_LEFT_PANEL");
      buttonRenderer_.render(w, uiCalendar,
        res.getString("UICalendarPortlet.button.showLeftPanel"),
        leftPanelDisplayParams);
      w.write("</td>");
      w.write("</tr>");
    }
    w.write("<tr>");
    w.write("<td class='period_title'>");
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMMMMMMMMM");
    w.write(new StringBuffer().append(dateFormat.format(uiCalendar
      .getSelectDate().getTime())).append(" ")
      .append((new Integer(uiCalendar.getSelectDate().
      get(Calendar.YEAR))).toString()).toString());
    w.write("<td");
    w.write("</tr>");
    w.write("</table>");
    
      w.write("<table class='UICalendarByMonth'>");
      w.write("<tr>");
      w.write("<th class='week'>");
      w.write("</th>");    
      String strDay;
      dateFormat.applyPattern("EEE");
      GregorianCalendar gCal = (GregorianCalendar)uiCalendar
        .getSelectDate().clone();
      if (gCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
        gCal.add(Calendar.DAY_OF_MONTH, -6);
      } else {
        gCal.add(Calendar.DAY_OF_MONTH, 2 - gCal.get(Calendar.DAY_OF_WEEK));
      }
        for (int i = 0; i < 7; i++) { 
          w.write("<th>");
          try {
            strDay = dateFormat.format(gCal.getTime())
              .substring(0,3);
          } catch (IndexOutOfBoundsException e) {
            strDay = dateFormat.format(gCal.getTime());
          }
          w.write(strDay);
          gCal.add(Calendar.DAY_OF_MONTH, 1);
          w.write("</th>");
        }
      w.write("</tr>");
      
      w.write("<tr>");

      
      
      GregorianCalendar selectDate = uiCalendar.getSelectDate();
      int year = selectDate.get(Calendar.YEAR);
      int month = selectDate.get(Calendar.MONTH);
      
      int day = selectDate.get(Calendar.DAY_OF_MONTH);
      int days = selectDate.getActualMaximum(Calendar.DAY_OF_MONTH);
      if (day > days) day = days;
      selectDate.set(Calendar.DAY_OF_MONTH, 1);
      int currentWeek = selectDate.get(Calendar.WEEK_OF_YEAR);
      int startingPos = selectDate.get(Calendar.DAY_OF_WEEK);
      switch (startingPos) {
        case Calendar.SUNDAY :
          startingPos = 6;
          break;
        default :
          startingPos = startingPos - 2;
          break;
      }
      days += startingPos;
      int columnCount = 0;
      
            w.write("<td  class='week'>");
            dayParam.setValue("1");
            linkRenderer_.render(w,
              uiCalendar, (new Integer(currentWeek)).toString(),
              viewWeekParams);
            w.write("</td>");
            
            for (int i = 0; i < startingPos; i++) {
              w.write("<td>");
              w.write("</td>");
              columnCount++;
            }
     
            for (int i = startingPos; i < days; i++) {
              int currentDay = i - startingPos + 1;
              
              Iterator iter = uiCalendar.findCalendarEventByUserAndDateOfMonth(currentDay).iterator();
              if (!iter.hasNext()) {
                w.write("<td>");           
              } else {
                w.write("<td class=\"hasEvent\">");
              }
              w.write("<span align='center'>");
              dayParam.setValue(((new Integer(currentDay)).toString()));
              linkRenderer_.render(w,
                uiCalendar, (new Integer(currentDay)).toString(),
                viewDayParams);
              w.write("</span><br>");
              while (iter.hasNext()) {
                CalendarEvent event = (CalendarEvent)iter.next();
                eventIdParam.setValue((event.getId()));
                w.write("<span align='left'>");
                w.write(new StringBuffer()
                  .append(timeFormat.format(
                  event.getStartTime().getTime())).append(" - ")
                  .append(encodeText(event.getTopic())).toString());
                w.write("</span><br>");
              }
              w.write("</td>");
              columnCount++;
              if ((columnCount%7) == 0) {
                w.write("</tr>");
                
                w.write("<tr>");
                if (currentDay < selectDate.getActualMaximum(
                  Calendar.DAY_OF_MONTH)) {
                  w.write("<td  class='week'>");
                  currentWeek++;
                  dayParam.setValue(
                    ((new Integer(currentDay + 1)).toString()));
                  linkRenderer_.render(w,
                    uiCalendar, (new Integer(currentWeek)).toString(),
                    viewWeekParams);
                  w.write("</td>");
                } 
                
              }
              
            }
            
            
            for (int i = days; i < 35; i++) {
              w.write("<td width='100'>");
              w.write("</td>");
              columnCount++;
              if ((columnCount%7) == 0) {
                w.write("</tr>");
                if (i < 41) {
                  w.write("<tr>");
                }
              }
            }
      w.write("</table>");
  }

  /**
   * Draws a navigation table whose title spans Monday to Sunday of the selected week, then seven
   * rows, one per day, each with a link to that day's view and a link for each of its events.
   * Previous and next move by a week.
   */
  private void addCalendarByWeek(ResponseWriter w, ResourceBundle res,
    UICalendar uiCalendar) throws IOException {
    w.write("<table>");
    if (!uiCalendar.isLeftPanelDisplayed()) {
      w.write("<tr>");
      w.write("<td class='showLeftPanel'>");
      leftPanelDisplaySelectionParam.setValue("SHOW_LEFT_PANEL");
      buttonRenderer_.render(w, uiCalendar,
        res.getString("UICalendarPortlet.button.showLeftPanel"),
        leftPanelDisplayParams);
      w.write("</td>");
      w.write("</tr>");
    }
    w.write("<tr>");
    w.write("<td class='period_title'>");
    
    periodMovedParam.setValue("MOVE_WEEK");
    buttonRenderer_.render(w, uiCalendar,
      res.getString("UICalendarPortlet.button.previous"),
      viewPreviousParams);
    
     // The title pattern gives the day without padding and the full month name, so a week crossing
     // two months shows each end with its own month.
     SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMMMMMMMM");
     
     GregorianCalendar currentDate =
       (GregorianCalendar)uiCalendar.getSelectDate().clone();
     // A Sunday belongs to the week that began six days earlier; other days move back by
     // DAY_OF_WEEK - 2, so a Thursday (5) moves back three days.
     if (currentDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
       currentDate.add(Calendar.DAY_OF_MONTH, -6);
     } else {
       currentDate.add(Calendar.DAY_OF_MONTH, 2 - currentDate.get(Calendar.DAY_OF_WEEK));
     }
     GregorianCalendar endDate =
       (GregorianCalendar)currentDate.clone();
     // endDate only feeds the title; the rows step currentDate itself.
     endDate.add(Calendar.DAY_OF_MONTH, 6);
     
     w.write(new StringBuffer()
       .append(dateFormat.format(currentDate.getTime()))
       .append(" - ")
       .append(dateFormat.format(endDate.getTime()))
       .toString());
    
    buttonRenderer_.render(w, uiCalendar,
      res.getString("UICalendarPortlet.button.next"),
      viewNextParams);
    
    w.write("</td>");
    w.write("</tr>");
    w.write("</table>");
    
    
    w.write("<table class='UICalendarByWeek'>");
    for (int i = 0; i < 7; i++) {
      w.write("<tr>");     
      w.write("<td class='day'>");
      // The pattern is switched from the title's to the abbreviated weekday for the day labels.
      dateFormat.applyPattern("EEE");
      dayParam.setValue((new Integer(currentDate
        .get(Calendar.DAY_OF_MONTH))).toString());
      monthParam.setValue((new Integer(currentDate
        .get(Calendar.MONTH))).toString());
      yearParam.setValue((new Integer(currentDate
        .get(Calendar.YEAR))).toString());
      // The label puts the weekday abbreviation and the day number on two lines with a line break,
      // built only from format output and a number.
      linkRenderer_.render(w,
        uiCalendar, new StringBuffer()
          .append(dateFormat.format(currentDate.getTime()))
          .append("<br>")
          .append((new Integer(currentDate.get(Calendar.DAY_OF_MONTH))).toString())
          .toString(),
        viewDayParams);
      w.write("</td>");
      w.write("<td class='eventList'>");
      Iterator events = uiCalendar.findCalendarEventByUserAndDate(currentDate).iterator();
      while (events.hasNext()) {
        CalendarEvent event = (CalendarEvent)events.next();
        eventIdParam.setValue(event.getId());
        // Unlike the month grid, the text is not cut to 30 characters; the whole time and topic
        // are escaped before they reach the link.
        linkRenderer_.render(w, uiCalendar, encodeText(timeFormat.format(event.getStartTime().getTime())
          + " " + event.getTopic()), viewEventParams);
        w.write("<br>");
      }
      w.write("</td>");
      w.write("</tr>");
      // currentDate is moved in place; after the seventh row it stands on the following Monday.
      currentDate.add(Calendar.DAY_OF_MONTH, 1);          
    }
    w.write("</table>");
  }

  /**
   * Lists the events returned by the component's no-argument lookup, one row each with a view link
   * and an edit link, or a single placeholder row when there are none. This view draws no
   * navigation or show-panel button.
   */
  private void addCalendarByDay(ResponseWriter w, ResourceBundle res, UICalendar uiCalendar) throws IOException {
    w.write("<table class='UICalendarByDay'>");
    w.write("<tr>");
    w.write("<th colspan='2'>");
    // With no pattern, SimpleDateFormat uses the default locale's short date-and-time pattern, so
    // the heading shows the time of the selected date as well.
    SimpleDateFormat dateFormat = new SimpleDateFormat();
    w.write(new StringBuffer()
      .append("Events (")
      .append(dateFormat.format(uiCalendar.getSelectDate().getTime()))
      .append(")")
      .toString());
    w.write("</th>");
    w.write("</tr>");
    Iterator i = uiCalendar.findCalendarEventByUserAndDate().iterator();
    // The iterator is tested once for emptiness and then walked, so the lookup runs only once.
    if (!i.hasNext()) {
      w.write("<tr>");
      w.write("<td>");
      w.write("(No event for this date.)");
      w.write("</td>");
      w.write("</tr>");
    } else {
      while (i.hasNext()) {
        CalendarEvent event = (CalendarEvent)i.next();
        eventIdParam.setValue(event.getId());
        w.write("<tr>");
        w.write("<td>");
        eventIdParam.setValue(event.getId());
        // Only the topic is escaped; the time part holds digits and a colon from the fixed HH:mm
        // pattern.
        linkRenderer_.render(w,
          uiCalendar, new StringBuffer()
          .append(timeFormat.format(event.getStartTime().getTime()))
          .append(" - ")
          .append(encodeText(event.getTopic())).toString(), viewEventParams);
        w.write("</td>");
        w.write("<td>");
        // The edit link's array shares eventIdParam, so it sends the same id as the view link in
        // this row.
        linkRenderer_.render(w,
          uiCalendar,
          "edit",
          editEventParams);
        w.write("</td>");
        w.write("</tr>");
      }
    }
    w.write("</table>");
  }

  /**
   * Escapes the five characters that are special in HTML text and attributes. For example, Tom's
   * <b> becomes Tom&#39;s &lt;b&gt;. Null gives null, and an empty string gives an empty string.
   */
  private static String encodeText(String s) {
    if (s == null) return null;
    // The buffer starts at the input length and grows as entities make the output longer.
    StringBuffer b = new StringBuffer(s.length());
    for (int k = 0; k < s.length(); k++) {
      char c = s.charAt(k);
      // Any other character, including non-ASCII ones, is copied unchanged.
      switch (c) {
        case '&': b.append("&amp;"); break;
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '"': b.append("&quot;"); break;
        // The apostrophe uses a numeric reference, which both HTML and XML accept.
        case '\'': b.append("&#39;"); break;
        default: b.append(c);
      }
    }
    return b.toString();
  }
}
