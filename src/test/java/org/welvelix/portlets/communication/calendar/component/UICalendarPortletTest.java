/*
 * These tests sign in as demo, open the calendar portlet and move between its month, week and day
 * views. They use links whose query carries an op and the DAY, MONTH and YEAR of a date. Events
 * are made through eventForm on days a few days after TODAY, and day cuts a view down to one
 * date's cell or row so each check looks only there. Further tests cover editing, validation of an
 * emptied start date, cancel and back, moving the period, hiding the left panel, two users
 * rendering at the same moment, and events outliving a server restart.
 */
package org.welvelix.portlets.communication.calendar.component;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.welvelix.portal.PortalClient;
import org.welvelix.portal.PortalTestServer;

public class UICalendarPortletTest {

  static final String PORTLET = "/portal/faces/calendar" ;
  /**
   * Read once when the class loads. Every date used in the tests is an offset from it.
   */
  static final LocalDate TODAY = LocalDate.now() ;

  private PortalClient demo() throws Exception {
    PortalClient client = new PortalClient("demo", "demo") ;
    client.get(PORTLET) ;
    return client ;
  }

  /** Follows the first link of the page whose URL holds the fragment. */
  private String follow(PortalClient client, String fragment) throws Exception {
    // The first href that contains the fragment anywhere is taken. Pattern.quote stops its
    // characters from acting as regex syntax.
    Matcher m = Pattern.compile("href='([^']*" + Pattern.quote(fragment) + "[^']*)'").matcher(client.getPage()) ;
    if(!m.find()) throw new AssertionError("No link " + fragment + " in " + client.getPage()) ;
    return client.get(m.group(1).replace("&amp;", "&")) ;
  }

  private static String date(LocalDate d) {
    // MONTH is zero-based and escaped as in the HTML, e.g. 2026-05-15 gives
    // "DAY=15&amp;MONTH=4&amp;YEAR=2026".
    return "DAY=" + d.getDayOfMonth() + "&amp;MONTH=" + (d.getMonthValue() - 1) + "&amp;YEAR=" + d.getYear() ;
  }

  /** Opens the day, week or month of the date, as the calendar's links do. */
  private String open(PortalClient client, String op, LocalDate d) throws Exception {
    client.get(PORTLET) ;
    // Takes the page up to the first VIEW_NEXT_ACTION link. The text after the last "href='" then
    // gives that link's URL without its op; the +6 skips "href='".
    String base = client.getPage().split("&amp;op=VIEW_NEXT_ACTION")[0] ;
    base = base.substring(base.lastIndexOf("href='") + 6) ;
    // Adds the wanted op and date to that prefix, then unescapes &amp; before the request.
    return client.get((base + "&amp;op=" + op + "&amp;" + date(d)).replace("&amp;", "&")) ;
  }

  /** The part of a view that shows the day: from its day link to the end marker. */
  private static String day(String page, String view, LocalDate d, String end) {
    // The search starts at the view's name, and the trailing "'>" makes the match the day link
    // itself, closed right after YEAR.
    int start = page.indexOf("VIEW_DAY_ACTION&amp;" + date(d) + "'>", page.indexOf(view)) ;
    // indexOf returns -1 when there is no such link, so the assertion fails for a missing day.
    assertTrue(start > 0) ;
    // The end marker sets the slice, "</td>" for a month cell or "</tr>" for a week row, so an
    // event in the next cell is not counted.
    return page.substring(start, page.indexOf(end, start)) ;
  }

  private void create(PortalClient client, String topic, LocalDate d, String from, String to) throws Exception {
    client.click("New event") ;
    client.submit("eventForm", "topic", topic, "startDate", d.toString(), "startTime", from,
                  "endDate", d.toString(), "endTime", to, "op", "save") ;
  }

  @Test
  public void monthViewShowsThisMonthWithTodayMarked() throws Exception {
    String page = demo().getPage() ;
    assertTrue(page.contains("</span>" + month(TODAY) + "<span class='button'>")) ;
    assertTrue(page.contains("<td class='today'><div class='day'><a href='")) ;
    assertTrue(page.contains(date(TODAY) + "'>" + TODAY.getDayOfMonth() + "</a>")) ;
  }

  @Test
  public void createdEventsShowOnTheirDaysInEveryView() throws Exception {
    PortalClient client = demo() ;
    LocalDate tomorrow = TODAY.plusDays(1), after = TODAY.plusDays(2) ;
    create(client, "Standup", tomorrow, "09:00", "09:30") ;
    assertTrue(client.getPage().contains("UICalendarByMonth")) ;
    create(client, "Review", after, "10:00", "11:00") ;
    assertTrue(day(open(client, "VIEW_MONTH_ACTION", tomorrow), "UICalendarByMonth", tomorrow, "</td>").contains("09:00 Standup</a>")) ;
    assertTrue(day(open(client, "VIEW_MONTH_ACTION", after), "UICalendarByMonth", after, "</td>").contains("10:00 Review</a>")) ;
    assertTrue(day(open(client, "VIEW_WEEK_ACTION", tomorrow), "UICalendarByWeek", tomorrow, "</tr>").contains("09:00 Standup</a>")) ;
    assertTrue(day(open(client, "VIEW_WEEK_ACTION", after), "UICalendarByWeek", after, "</tr>").contains("10:00 Review</a>")) ;
    String page = open(client, "VIEW_DAY_ACTION", tomorrow) ;
    // Review falls on the day after, so it must not show up in tomorrow's day view.
    assertTrue(page.contains("09:00 - Standup</a>") && !page.contains("Review")) ;
    assertTrue(open(client, "VIEW_DAY_ACTION", after).contains("10:00 - Review</a>")) ;
    // A client signed in as admin must not see the event that demo created.
    assertFalse(new PortalClient("admin", "admin").get(PORTLET).contains("Standup")) ;
  }

  @Test
  public void editsAnEventKeepingItsDateAndTimes() throws Exception {
    PortalClient client = demo() ;
    LocalDate d = TODAY.plusDays(3) ;
    create(client, "Planning", d, "08:00", "08:30") ;
    open(client, "VIEW_DAY_ACTION", d) ;
    String page = client.click("08:00 - Planning") ;
    assertTrue(page.contains("<td class='topic'>Planning</td>") && page.contains("<td class='startDate'>" + d + "</td>")) ;
    page = client.click("Edit") ;
    assertTrue(page.contains("name=\"startDate\" value=\"" + d + "\"") && page.contains("name=\"endDate\" value=\"" + d + "\"")) ;
    assertTrue(page.contains("name=\"startTime\" value=\"08:00\"") && page.contains("name=\"endTime\" value=\"08:30\"")) ;
    client.submit("eventForm", "topic", "Daily planning", "op", "save") ;
    page = open(client, "VIEW_DAY_ACTION", d) ;
    assertTrue(page.contains("08:00 - Daily planning</a>") && !page.contains("08:00 - Planning")) ;
    page = client.click("08:00 - Daily planning") ;
    assertTrue(page.contains("<td class='startDate'>" + d + "</td>") && page.contains("<td class='endDate'>" + d + "</td>")) ;
    assertTrue(page.contains("<td class='startTime'>08:00</td>") && page.contains("<td class='endTime'>08:30</td>")) ;
  }

  @Test
  public void refusesAnEmptiedStartDateAndSavesOnceItIsBack() throws Exception {
    PortalClient client = demo() ;
    LocalDate d = TODAY.plusDays(6) ;
    client.click("New event") ;
    String page = client.submit("eventForm", "topic", "Retro", "startDate", "", "startTime", "14:00",
                                "endDate", d.toString(), "endTime", "15:00", "op", "save") ;
    assertTrue(page.contains("The field startDate takes a value of the form yyyy-MM-dd.") && page.contains("id=\"eventForm\"")) ;
    page = client.submit("eventForm", "startDate", d.toString(), "op", "save") ;
    assertFalse(page.contains("Exception") || page.contains("id=\"eventForm\"")) ;
    page = open(client, "VIEW_DAY_ACTION", d) ;
    // A length of 2 means the marker occurs exactly once, with page text after it.
    assertTrue(page.split("14:00 - Retro</a>").length == 2) ;
  }

  @Test
  public void cancelAndBackReturnToTheCalendar() throws Exception {
    PortalClient client = demo() ;
    LocalDate d = TODAY.plusDays(4) ;
    client.click("New event") ;
    client.submit("eventForm", "topic", "Dropped", "startDate", d.toString(), "op", "cancel") ;
    create(client, "Lunch", d, "12:00", "13:00") ;
    open(client, "VIEW_DAY_ACTION", d) ;
    assertFalse(client.getPage().contains("Dropped")) ;
    client.click("12:00 - Lunch") ;
    String page = client.click("Back") ;
    assertTrue(page.contains("UICalendarByDay") && page.contains("UIToolbarPanel")) ;
  }

  @Test
  public void previousAndNextMoveThePeriodAndTodayReturns() throws Exception {
    PortalClient client = demo() ;
    String page = follow(client, "op=VIEW_PREVIOUS_ACTION&amp;PERIOD_MOVED=MOVE_MONTH") ;
    assertTrue(page.contains("</span>" + month(TODAY.minusMonths(1)) + "<span")) ;
    follow(client, "op=VIEW_NEXT_ACTION&amp;PERIOD_MOVED=MOVE_MONTH") ;
    page = follow(client, "op=VIEW_NEXT_ACTION&amp;PERIOD_MOVED=MOVE_MONTH") ;
    assertTrue(page.contains("</span>" + month(TODAY.plusMonths(1)) + "<span")) ;
    page = follow(client, "op=VIEW_NEXT_ACTION&amp;PERIOD_MOVED=MOVE_YEAR") ;
    // One month back and two forward leave TODAY plus one month. MOVE_YEAR then adds a year, and
    // the header shows just that year.
    assertTrue(page.contains("</span>" + TODAY.plusMonths(1).plusYears(1).getYear() + "<span")) ;
    client.click("Today") ;
    page = client.click("Week") ;
    page = follow(client, "op=VIEW_NEXT_ACTION&amp;PERIOD_MOVED=MOVE_WEEK") ;
    // day asserts that next week's day link is inside the week view. The length check only makes
    // it run.
    assertTrue(day(page, "UICalendarByWeek", TODAY.plusWeeks(1), "</tr>").length() > 0) ;
    page = client.click("Today") ;
    assertTrue(page.contains("</span>" + month(TODAY) + "<span") && page.contains("<td class='today'>")) ;
  }

  @Test
  public void usersRenderingAtOnceGetLinksOfTheirOwnMonth() throws Exception {
    PortalClient demo = demo(), admin = new PortalClient("admin", "admin") ;
    // Two months far apart give different YEAR values, so a link belonging to the other user's
    // month can be spotted.
    open(demo, "VIEW_MONTH_ACTION", LocalDate.of(2026, 5, 15)) ;
    open(admin, "VIEW_MONTH_ACTION", LocalDate.of(2031, 10, 15)) ;
    for(int i = 0; i < 30; i++) {
      // admin renders on another thread while demo renders here, 30 times over. The checked
      // exception is wrapped because the supplier cannot throw it.
      CompletableFuture<String> other = CompletableFuture.supplyAsync(() -> { try { return admin.get(PORTLET) ; } catch(Exception e) { throw new RuntimeException(e) ; } }) ;
      assertFalse(demo.get(PORTLET).contains("YEAR=2031")) ;
      assertFalse(other.get().contains("YEAR=2026")) ;
    }
  }

  @Test
  public void leftPanelHidesAndShows() throws Exception {
    PortalClient client = demo() ;
    assertTrue(client.getPage().contains("<table class='LeftPanel'>")) ;
    assertFalse(client.click("Hide panel").contains("<table class='LeftPanel'>")) ;
    assertTrue(client.click("Show panel").contains("<table class='LeftPanel'>")) ;
  }

  @Test
  public void eventsSurviveARestart() throws Exception {
    LocalDate d = TODAY.plusDays(5) ;
    create(demo(), "Kept", d, "16:00", "17:00") ;
    PortalTestServer.restart() ;
    assertTrue(open(demo(), "VIEW_DAY_ACTION", d).contains("16:00 - Kept</a>")) ;
  }

  private static String month(LocalDate d) {
    // Ten M letters give the full month name in the default locale, the same form the header is
    // compared with.
    return new SimpleDateFormat("MMMMMMMMMM").format(Date.from(d.atStartOfDay(ZoneId.systemDefault()).toInstant())) ;
  }
}
