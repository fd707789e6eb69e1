/*
 * Stores calendar events as nodes under a calendar/<escaped user> folder, creating the folders
 * when needed. write and read map the same thirteen bean fields to and from node properties, and
 * the node identifier serves as the event id. Each public method opens a system session and logs
 * out in a finally block, so the events handed back are detached copies.
 */
package org.welvelix.services.communication.calendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

import javax.jcr.ItemNotFoundException;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Session;

import org.apache.jackrabbit.util.Text;
import org.welvelix.services.jcr.RepositoryService;

/**
 * Keeps the calendar events in the repository's default workspace: one node per event under
 * <code>/calendar/&lt;user&gt;</code>; an event's id is its node's identifier.
 */
public class CalendarService {

  /**
   * Relative to the workspace root, which gives paths such as calendar/<user>/event.
   */
  private static final String ROOT = "calendar" ;

  private RepositoryService repositoryService_ ;

  public CalendarService(RepositoryService repositoryService) {
    repositoryService_ = repositoryService ;
  }

  public CalendarEvent createCalendarEventInstance() {
    return new CalendarEvent() ;
  }

  /**
   * Synchronized, so two creates on this instance cannot both try to add the same missing calendar
   * or user folder.
   */
  public synchronized void createCalendarEvent(CalendarEvent event) throws Exception {
    Session session = repositoryService_.getRepository().getSystemSession(null) ;
    try {
      // Escaping turns characters that are illegal in JCR names into one valid name segment. Every
      // event node is named "event", which nt:unstructured allows as same-name siblings.
      Node node = getChild(getChild(session.getRootNode(), ROOT), Text.escapeIllegalJcrChars(event.getUser())).addNode("event", "nt:unstructured") ;
      // The mixin gives the node a stable identifier, which later serves as the event id.
      node.addMixin("mix:referenceable") ;
      write(node, event) ;
      session.save() ;
      // The identifier is read after the save, once the node is persisted.
      event.setId(node.getIdentifier()) ;
    } finally {
      session.logout() ;
    }
  }

  public void updateCalendarEvent(CalendarEvent event) throws Exception {
    Session session = repositoryService_.getRepository().getSystemSession(null) ;
    try {
      // Unlike getCalendarEvent, an unknown id is not caught here, so ItemNotFoundException
      // reaches the caller. The node also stays in its original user folder even if the event's
      // user changed.
      write(session.getNodeByIdentifier(event.getId()), event) ;
      session.save() ;
    } finally {
      session.logout() ;
    }
  }

  /** The event of this id; null when there is none. */
  public CalendarEvent getCalendarEvent(String id) throws Exception {
    Session session = repositoryService_.getRepository().getSystemSession(null) ;
    try {
      return read(session.getNodeByIdentifier(id)) ;
    } catch(ItemNotFoundException ex) {
      return null ;
    } finally {
      session.logout() ;
    }
  }

  /** The user's events that start on the day, by start time. */
  public List<CalendarEvent> findCalendarEventsByUserAndDate(String user, Calendar day) throws Exception {
    List<CalendarEvent> events = new ArrayList<CalendarEvent>() ;
    Session session = repositoryService_.getRepository().getSystemSession(null) ;
    try {
      String path = ROOT + "/" + Text.escapeIllegalJcrChars(user) ;
      // A user with no folder yet gets an empty list instead of an exception.
      if(!session.getRootNode().hasNode(path)) return events ;
      for(NodeIterator i = session.getRootNode().getNode(path).getNodes(); i.hasNext();) {
        CalendarEvent event = read(i.nextNode()) ;
        Calendar start = event.getStartDate() ;
        // Year and day of year are each read in their own calendar's zone, and read yields
        // default-zone calendars. An event starting on day 45 of a year matches a day whose
        // calendar also reads day 45 of that year.
        if(start.get(Calendar.YEAR) == day.get(Calendar.YEAR) && start.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
          events.add(event) ;
        }
      }
    } finally {
      session.logout() ;
    }
    // The list is sorted after logout, on the detached copies, by start time as a Date.
    events.sort(Comparator.comparing(e -> e.getStartTime().getTime())) ;
    return events ;
  }

  private static Node getChild(Node parent, String name) throws Exception {
    return parent.hasNode(name) ? parent.getNode(name) : parent.addNode(name, "nt:unstructured") ;
  }

  /**
   * In JCR, setting a property to null removes it, so a null topic leaves no property and read
   * returns "" for it.
   */
  private static void write(Node node, CalendarEvent event) throws Exception {
    node.setProperty("user", event.getUser()) ;
    node.setProperty("topic", event.getTopic()) ;
    node.setProperty("location", event.getLocation()) ;
    node.setProperty("startDate", event.getStartDate()) ;
    node.setProperty("endDate", event.getEndDate()) ;
    node.setProperty("startTime", event.getStartTime()) ;
    node.setProperty("endTime", event.getEndTime()) ;
    node.setProperty("allDayEvent", event.getAllDayEvent()) ;
    node.setProperty("content", event.getContent()) ;
    node.setProperty("category", event.getCategory()) ;
    node.setProperty("personal", event.getPersonal()) ;
    node.setProperty("repeat", event.getRepeat()) ;
    node.setProperty("repeatMode", event.getRepeatMode()) ;
  }

  /**
   * Missing strings read as "", missing booleans as false and missing dates as null, so a partly
   * written node still loads.
   */
  private static CalendarEvent read(Node node) throws Exception {
    CalendarEvent event = new CalendarEvent() ;
    event.setId(node.getIdentifier()) ;
    event.setUser(getString(node, "user")) ;
    event.setTopic(getString(node, "topic")) ;
    event.setLocation(getString(node, "location")) ;
    event.setStartDate(getDate(node, "startDate")) ;
    event.setEndDate(getDate(node, "endDate")) ;
    event.setStartTime(getDate(node, "startTime")) ;
    event.setEndTime(getDate(node, "endTime")) ;
    event.setAllDayEvent(node.hasProperty("allDayEvent") && node.getProperty("allDayEvent").getBoolean()) ;
    event.setContent(getString(node, "content")) ;
    event.setCategory(getString(node, "category")) ;
    event.setPersonal(node.hasProperty("personal") && node.getProperty("personal").getBoolean()) ;
    event.setRepeat(node.hasProperty("repeat") && node.getProperty("repeat").getBoolean()) ;
    event.setRepeatMode(getString(node, "repeatMode")) ;
    return event ;
  }

  private static String getString(Node node, String name) throws Exception {
    return node.hasProperty(name) ? node.getProperty(name).getString() : "" ;
  }

  /** The stored date in the default time zone. */
  private static GregorianCalendar getDate(Node node, String name) throws Exception {
    if(!node.hasProperty(name)) return null ;
    GregorianCalendar calendar = new GregorianCalendar() ;
    // Only the instant is kept; the stored zone offset is dropped in favour of the default zone.
    calendar.setTimeInMillis(node.getProperty(name).getDate().getTimeInMillis()) ;
    return calendar ;
  }
}
