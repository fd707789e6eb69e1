/*
 * Builds the create/edit form for calendar events and writes its inputs back through the calendar
 * service. The portlet fills the form first: setNewEventInfo clears it and sets event_ to null,
 * while setEditEventInfo loads an existing event. The save listener then uses event_ to choose
 * between creating and updating. Save and cancel both return the portlet to the calendar view and
 * show the toolbar. Checkbox states pass between events and inputs as the strings "true" and
 * "false".
 */
package org.welvelix.portlets.communication.calendar.component;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.faces.context.FacesContext;

import org.welvelix.faces.core.component.UICheckBox;
import org.welvelix.faces.core.component.UIDateInput;
import org.welvelix.faces.core.component.UIRadioBox;
import org.welvelix.faces.core.component.UISelectBox;
import org.welvelix.faces.core.component.UISimpleForm;
import org.welvelix.faces.core.component.UIStringInput;
import org.welvelix.faces.core.component.UITextArea;
import org.welvelix.faces.core.component.UITimeInput;
import org.welvelix.faces.core.component.model.Cell;
import org.welvelix.faces.core.component.model.ComponentCell;
import org.welvelix.faces.core.component.model.FormButton;
import org.welvelix.faces.core.component.model.HeaderRow;
import org.welvelix.faces.core.component.model.LabelCell;
import org.welvelix.faces.core.component.model.ListComponentCell;
import org.welvelix.faces.core.component.model.Row;
import org.welvelix.faces.core.component.model.SelectItem;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.services.communication.calendar.CalendarEvent;
import org.welvelix.services.communication.calendar.CalendarService;

public class UIEventForm extends UISimpleForm {
  /**
   * Instance field initializers run after super(...) but before the constructor body, so cates and
   * reps are filled by the time the option lists are built.
   */
  String BIRTHDAY_CATE = "birthday" ;
  String WORK_CATE = "work" ;
  String [] cates = {BIRTHDAY_CATE, WORK_CATE} ;
  
  String YEAR_REPEATE = "year" ;
  String MONTH_REPEATE = "month" ;
  String WEEK_REPEATE = "week" ;
  String DAY_REPEATE = "day" ;
  String [] reps = {YEAR_REPEATE, MONTH_REPEATE, WEEK_REPEATE, DAY_REPEATE} ;
  
  private CalendarService service_ ;
  private UIStringInput uiTopicInput_ ;
  private UIStringInput uiLocationInput_ ;
  private UIDateInput uiStartDateInput_ ;
  private UIDateInput uiEndDateInput_ ;
  private UITimeInput uiStartTimeInput_ ;
  private UITimeInput uiEndTimeInput_ ;
  private UICheckBox uiAllDayEventInput_  ;
  private UITextArea uiContentInput_ ;
  private UISelectBox uiCategoryInput_ ;
  private UICheckBox uibPersonalInput_ ;
  private UICheckBox uibRepeatInput_ ;
  private UIRadioBox uiRepeatModeInput_ ;
  /**
   * Null means the next save creates a new event; otherwise the save updates this object in place.
   */
  private CalendarEvent event_ ;
  
  static public class CancelActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIEventForm uiForm = (UIEventForm)event.getComponent() ;
      // This listener looks up the portlet among the form's ancestors, so it does not depend on
      // the form being a direct child.
      UICalendarPortlet calendarPortlet = (UICalendarPortlet)uiForm.getAncestorOfType(UICalendarPortlet.class);
      calendarPortlet.setRenderedComponent(UICalendar.class);
      UIToolbarPanel uiToolbarPanel = (UIToolbarPanel)calendarPortlet.getChildComponentOfType(UIToolbarPanel.class) ;
      uiToolbarPanel.setRendered(true) ;
    }
  }
  
  static public class SaveActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIEventForm uiEventForm = (UIEventForm)event.getComponent() ;
      FacesContext context = FacesContext.getCurrentInstance();
      String user = context.getExternalContext().getRemoteUser();
      // Requests with no authenticated remote user are stored under "exo".
      if (user == null) user = "exo" ;
      boolean creation = false ;
      if (uiEventForm.event_ == null) creation = true ;
      // Only new events get a fresh instance from the service; an edited event keeps the object
      // passed to setEditEventInfo.
      if(creation) uiEventForm.event_ = uiEventForm.service_.createCalendarEventInstance();
      uiEventForm.event_.setTopic(uiEventForm.uiTopicInput_.getValue()) ;
      uiEventForm.event_.setLocation(uiEventForm.uiLocationInput_.getValue()) ;
      // Cloning means the event holds its own Calendar copies, so later changes to the date and
      // time inputs cannot alter the saved event.
      uiEventForm.event_.setStartDate((GregorianCalendar)uiEventForm.uiStartDateInput_.getCalendar().clone()) ;
      uiEventForm.event_.setEndDate((GregorianCalendar)uiEventForm.uiEndDateInput_.getCalendar().clone()) ;
      uiEventForm.event_.setStartTime((GregorianCalendar)uiEventForm.uiStartTimeInput_.getCalendar().clone()) ;
      uiEventForm.event_.setEndTime((GregorianCalendar)uiEventForm.uiEndTimeInput_.getCalendar().clone()) ;
      // new Boolean(String) is true only for "true", ignoring case, so any other checkbox value is
      // stored as false.
      uiEventForm.event_.setAllDayEvent(new Boolean(uiEventForm.uiAllDayEventInput_.getValue())) ;
      uiEventForm.event_.setContent(uiEventForm.uiContentInput_.getValue()) ;
      uiEventForm.event_.setCategory(uiEventForm.uiCategoryInput_.getValue()) ;
      uiEventForm.event_.setPersonal(new Boolean(uiEventForm.uibPersonalInput_.getValue())) ;
      uiEventForm.event_.setRepeat(new Boolean(uiEventForm.uibRepeatInput_.getValue())) ;
      uiEventForm.event_.setRepeatMode(uiEventForm.uiRepeatModeInput_.getValue()) ;
      uiEventForm.event_.setUser(user) ;
      // The same branch flag picks the service call, so a first save creates the event and later
      // saves update it.
      if(creation) uiEventForm.service_.createCalendarEvent(uiEventForm.event_) ;
      else uiEventForm.service_.updateCalendarEvent(uiEventForm.event_) ;
      // Unlike cancel, this cast needs the form's direct parent to be the calendar portlet.
      UICalendarPortlet calendarPortlet = (UICalendarPortlet)uiEventForm.getParent();
      calendarPortlet.setRenderedComponent(UICalendar.class);
      UIToolbarPanel uiToolbarPanel = (UIToolbarPanel)calendarPortlet.getChildComponentOfType(UIToolbarPanel.class) ;
      uiToolbarPanel.setRendered(true) ;
    }
  }

  /**
   * Creates every input with its default value, then lays out one labelled row per input in a
   * fixed top-to-bottom order, followed by a button row. The listeners are bound to the "save" and
   * cancel action names used by the buttons.
   */
  public UIEventForm(CalendarService service) {
    super("eventForm", "post", null);
    setId("UIEventForm");
    setClazz("UIEventForm");
    service_ = service ;
    uiTopicInput_ = new UIStringInput("topic", "");
    uiLocationInput_ = new UIStringInput("location", "");
    uiStartDateInput_ = new UIDateInput("startDate", new Date());
    // Both date inputs limit their year choices to 1900 through 2100.
    uiStartDateInput_.setMinYearRange(1900) ;
    uiStartDateInput_.setMaxYearRange(2100) ;
    uiEndDateInput_ = new UIDateInput("endDate", new Date());
    uiEndDateInput_.setMinYearRange(1900) ;
    uiEndDateInput_.setMaxYearRange(2100) ;
    uiStartTimeInput_ = new UITimeInput("startTime", new Date());
    uiEndTimeInput_ = new UITimeInput("endTime", new Date());
    uiAllDayEventInput_ = new UICheckBox("alldayevent", "false");
    uiContentInput_ = new UITextArea("content", "");
    
    List cateoptions = new ArrayList() ;
    // The leading empty option lets the category stay blank, which matches the "" default and the
    // reset in setNewEventInfo.
    cateoptions.add(new SelectItem("", ""));
    for(int i = 0; i < cates.length; i++) cateoptions.add(new SelectItem(cates[i], cates[i]));
    uiCategoryInput_ = new UISelectBox("category", "", cateoptions);
    
    uibPersonalInput_ = new UICheckBox("personal", "false");
    uibRepeatInput_ = new UICheckBox("repeat", "false");
    List repoptions = new ArrayList() ;
    for(int i = 0; i < reps.length; i++) repoptions.add(new SelectItem(reps[i], reps[i]));
    // Unlike the category box, there is no empty option here; the initial value is "" until a mode
    // is chosen.
    uiRepeatModeInput_ = new UIRadioBox("repeate", "", repoptions);
    
    // The header spans four columns, matching the colspan of the button row below.
    add(new HeaderRow().add(new Cell("#{UIEventForm.header.title}").addColspan("4"))) ;
    add(new Row().add(new LabelCell("#{UIEventForm.label.topic}"))
                 .add(new ComponentCell(this, uiTopicInput_))) ;
    add(new Row().add(new LabelCell("#{UIEventForm.label.location}").addValign("top"))
                 .add(new ComponentCell(this, uiLocationInput_))) ;
    add(new Row().add(new LabelCell("#{UIEventForm.label.startDate}"))
                 .add(new ComponentCell(this, uiStartDateInput_))) ;
    add(new Row().add(new LabelCell("#{UIEventForm.label.startTime}"))
                 .add(new ComponentCell(this, uiStartTimeInput_))) ;
    add(new Row().add(new LabelCell("#{UIEventForm.label.endDate}"))
                 .add(new ComponentCell(this, uiEndDateInput_))) ;
    add(new Row().add(new LabelCell("#{UIEventForm.label.endTime}"))
                 .add(new ComponentCell(this, uiEndTimeInput_))) ;
    add(new Row().add(new LabelCell("#{UIEventForm.label.allDayEvent}"))
                 .add(new ComponentCell(this, uiAllDayEventInput_))) ;
    add(new Row().add(new LabelCell("#{UIEventForm.label.content}"))
                 .add(new ComponentCell(this, uiContentInput_))) ;
    add(new Row().add(new LabelCell("#{UIEventForm.label.category}"))
                 .add(new ComponentCell(this, uiCategoryInput_))) ;
    add(new Row().add(new LabelCell("#{UIEventForm.label.personal}"))
                 .add(new ComponentCell(this, uibPersonalInput_))) ;
    add(new Row().add(new LabelCell("#{UIEventForm.label.repeat}"))
                 .add(new ComponentCell(this, uibRepeatInput_))) ;
    add(new Row().add(new LabelCell("#{UIEventForm.label.repeatMode}"))
                 .add(new ComponentCell(this, uiRepeatModeInput_))) ;
    
    // The buttons share one cell; their action names must match the names registered with
    // addActionListener below.
    add(new Row().add(new ListComponentCell().add(new FormButton("#{UICalendarPortlet.button.save}", "save"))
                   .add(new FormButton("#{UICalendarPortlet.button.cancel}", CANCEL_ACTION))
                   .addColspan("4"). addAlign("center"))) ; 
    addActionListener(CancelActionListener.class, CANCEL_ACTION);
    addActionListener(SaveActionListener.class, "save");
  }
  
  /**
   * Resets every input to the same defaults the constructor uses, with dates and times set to now.
   * Clearing event_ makes the next save a creation.
   */
  public void setNewEventInfo() throws Exception {
    event_ = null ;
    uiTopicInput_.setText("") ;
    uiLocationInput_.setText("") ;
    uiStartDateInput_.addDate(new Date()) ;
    uiEndDateInput_.addDate(new Date()) ;
    // The default SimpleDateFormat uses the default locale's pattern, so the time string is
    // written in that pattern.
    uiStartTimeInput_.setValue(new SimpleDateFormat().format(new Date())) ;
    uiEndTimeInput_.setValue(new SimpleDateFormat().format(new Date())) ;
    uiAllDayEventInput_.setValue("false") ;
    uiContentInput_.setText("") ;
    uiCategoryInput_.setValue("") ;
    uibPersonalInput_.setValue("false") ;
    uibRepeatInput_.setValue("false") ;
    uiRepeatModeInput_.setValue("") ;
  }
  
  /**
   * The event must not be null, and its start and end dates and times must be set, because each
   * one is dereferenced. Keeping the reference makes the next save an update of this object.
   */
  public void setEditEventInfo(CalendarEvent event) throws Exception {
    event_ = event ;
    uiTopicInput_.setText(event_.getTopic()) ;
    uiLocationInput_.setText(event_.getLocation()) ;
    uiStartDateInput_.addDate(event_.getStartDate().getTime()) ;
    uiEndDateInput_.addDate(event_.getEndDate().getTime()) ;
    uiStartTimeInput_.setValue(new SimpleDateFormat().format(event_.getStartTime().getTime())) ;
    uiEndTimeInput_.setValue(new SimpleDateFormat().format(event_.getEndTime().getTime())) ;
    // Booleans are turned into the "true"/"false" strings that the save listener reads back with
    // new Boolean.
    uiAllDayEventInput_.setValue(event_.getAllDayEvent() ? "true" : "false") ;
    uiContentInput_.setText(event_.getContent()) ;
    uiCategoryInput_.setValue(event_.getCategory()) ;
    uibPersonalInput_.setValue(event_.getPersonal() ? "true" : "false") ;
    uibRepeatInput_.setValue(event_.getRepeat() ? "true" : "false") ;
    uiRepeatModeInput_.setValue(event_.getRepeatMode()) ;
  }
}
