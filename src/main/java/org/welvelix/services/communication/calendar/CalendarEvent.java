/*
 * A mutable bean holding one calendar event, filled by callers and copied to and from repository
 * nodes by CalendarService.
 */
package org.welvelix.services.communication.calendar;

import java.util.GregorianCalendar;

/**
 * An event of a user's calendar. The start and end dates give its days, the start and end times
 * its hours.
 */
public class CalendarEvent {

  /**
   * Null until CalendarService.createCalendarEvent sets it to the identifier of the saved node.
   */
  private String id_ ;
  private String user_ ;
  private String topic_ ;
  private String location_ ;
  /**
   * The setters store the calendar objects they are given, so later changes to those objects show
   * through the getters.
   */
  private GregorianCalendar startDate_ ;
  private GregorianCalendar endDate_ ;
  /**
   * CalendarService matches events to a day by the start date but orders a day's events by this
   * start time.
   */
  private GregorianCalendar startTime_ ;
  private GregorianCalendar endTime_ ;
  /**
   * Kept beside the times, not derived from them; the times are stored whatever its value.
   */
  private boolean allDayEvent_ ;
  private String content_ ;
  private String category_ ;
  private boolean personal_ ;
  /**
   * Stored and read back as given, and nothing in this class checks it against the repeat mode.
   */
  private boolean repeat_ ;
  /**
   * A free string with no values defined in this class.
   */
  private String repeatMode_ ;

  public String getId() { return id_ ; }
  public void setId(String id) { id_ = id ; }

  public String getUser() { return user_ ; }
  public void setUser(String user) { user_ = user ; }

  public String getTopic() { return topic_ ; }
  public void setTopic(String topic) { topic_ = topic ; }

  public String getLocation() { return location_ ; }
  public void setLocation(String location) { location_ = location ; }

  public GregorianCalendar getStartDate() { return startDate_ ; }
  public void setStartDate(GregorianCalendar startDate) { startDate_ = startDate ; }

  public GregorianCalendar getEndDate() { return endDate_ ; }
  public void setEndDate(GregorianCalendar endDate) { endDate_ = endDate ; }

  public GregorianCalendar getStartTime() { return startTime_ ; }
  public void setStartTime(GregorianCalendar startTime) { startTime_ = startTime ; }

  public GregorianCalendar getEndTime() { return endTime_ ; }
  public void setEndTime(GregorianCalendar endTime) { endTime_ = endTime ; }

  public boolean getAllDayEvent() { return allDayEvent_ ; }
  public void setAllDayEvent(boolean allDayEvent) { allDayEvent_ = allDayEvent ; }

  public String getContent() { return content_ ; }
  public void setContent(String content) { content_ = content ; }

  public String getCategory() { return category_ ; }
  public void setCategory(String category) { category_ = category ; }

  public boolean getPersonal() { return personal_ ; }
  public void setPersonal(boolean personal) { personal_ = personal ; }

  public boolean getRepeat() { return repeat_ ; }
  public void setRepeat(boolean repeat) { repeat_ = repeat ; }

  public String getRepeatMode() { return repeatMode_ ; }
  public void setRepeatMode(String repeatMode) { repeatMode_ = repeatMode ; }
}
