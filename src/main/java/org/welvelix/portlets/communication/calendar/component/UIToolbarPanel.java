/*
 * Toolbar component for the calendar portlet, drawn by a Velocity renderer. Its getters read the
 * current view mode from the sibling UICalendar, found through the enclosing UICalendarPortlet,
 * and return fixed "op" parameter arrays naming the toolbar actions. Each action name is
 * registered to a nested listener. When fired, the listener looks up the same portlet, changes the
 * calendar's view mode or prepares the event form, then picks which child the portlet renders. No
 * view state is kept here, so the toolbar always reflects what UICalendar holds.
 */
package org.welvelix.portlets.communication.calendar.component;

import java.util.GregorianCalendar;

import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;

public class UIToolbarPanel extends UIExoCommand{

  /**
   * The action names registered here are the same strings the parameter arrays below send as "op";
   * keep both in step when renaming one.
   */
  public UIToolbarPanel(){
    setId("UIToolbarPanel");
    setRendererType("VelocityRenderer");
    addActionListener(ViewHomeActionListener.class, "VIEW_HOME_ACTION");
    addActionListener(NewEventActionListener.class, "NEW_EVENT_ACTION");
    addActionListener(ViewDayActionListener.class, "VIEW_DAY_ACTION");
    addActionListener(ViewWeekActionListener.class, "VIEW_WEEK_ACTION");
    addActionListener(ViewMonthActionListener.class, "VIEW_MONTH_ACTION");
  }
  
  /**
   * The calendar is looked up on each call rather than cached, so the toolbar must sit under a
   * UICalendarPortlet that has a UICalendar child.
   */
  public String getViewMode(){
    UICalendarPortlet calendarPortlet = 
      (UICalendarPortlet)getAncestorOfType(UICalendarPortlet.class);
    
    UICalendar uiCalendar = 
      (UICalendar)calendarPortlet.getChildComponentOfType(UICalendar.class);
    
    return uiCalendar.getViewMode();
  }
  
  /**
   * Compares against the literal mode strings the listeners set; a null view mode would throw
   * NullPointerException here and in the two checks below.
   */
  public boolean isDayViewMode(){
    if(getViewMode().equals("DAY_VIEW_MODE")){
      return true;
    }else{
      return false;
    }
  }
  
  public boolean isWeekViewMode(){
    if(getViewMode().equals("WEEK_VIEW_MODE")){
      return true;
    }else{
      return false;
    }
  }
  
  public boolean isMonthViewMode(){
    if(getViewMode().equals("MONTH_VIEW_MODE")){
      return true;
    }else{
      return false;
    }
  }
  
  /**
   * These static arrays are returned as-is, so every toolbar and caller shares one instance;
   * writing into a returned array changes it for all of them.
   */
  private static Parameter[] NEW_EVENT_PARAM = 
    new Parameter[]{new Parameter("op", "NEW_EVENT_ACTION")};
  
  public Parameter[] getNewEventParams(){    
    return NEW_EVENT_PARAM;    
  }
  
  private static Parameter[] VIEW_HOME_PARAM =
    new Parameter[]{new Parameter("op", "VIEW_HOME_ACTION")};
  
  public Parameter[] getViewHomeParams(){   
    return VIEW_HOME_PARAM;   
  }
  
  private static Parameter[] VIEW_DAY_PARAM =
    new Parameter[]{new Parameter("op", "VIEW_DAY_ACTION")};
  
  public Parameter[] getViewDayParams(){   
    return VIEW_DAY_PARAM;   
  }
  
  private static Parameter[] VIEW_WEEK_PARAM =
    new Parameter[]{new Parameter("op", "VIEW_WEEK_ACTION")};
  
  public Parameter[] getViewWeekParams(){   
    return VIEW_WEEK_PARAM;   
  }
  
  private static Parameter[] VIEW_MONTH_PARAM =
    new Parameter[]{new Parameter("op", "VIEW_MONTH_ACTION")};
  
  public Parameter[] getViewMonthParams(){   
    return VIEW_MONTH_PARAM;   
  }
  
  public static class ViewHomeActionListener extends ExoActionListener{
	/**
	 * Unlike the day, week and month listeners, home always acts: it resets the selected date to
	 * now and forces month view, even when month view is already showing.
	 */
	public void execute(ExoActionEvent event) throws Exception {		
		UIToolbarPanel UITP = (UIToolbarPanel)event.getComponent();
		
		UICalendarPortlet calendarPortlet = 
	        (UICalendarPortlet)UITP.getAncestorOfType(UICalendarPortlet.class);
		
		UICalendar uiCalendar = 
          (UICalendar)calendarPortlet.getChildComponentOfType(UICalendar.class);
		
		uiCalendar.setSelectDate(new GregorianCalendar());
		uiCalendar.setViewMode("MONTH_VIEW_MODE");
    
		calendarPortlet.setRenderedComponent(UICalendar.class);
        // The toolbar is fetched again from the portlet instead of reusing UITP, and shown after
        // setRenderedComponent so it appears alongside the calendar.
        UIToolbarPanel uiToolbarPanel = (UIToolbarPanel)calendarPortlet.getChildComponentOfType(UIToolbarPanel.class);
		uiToolbarPanel.setRendered(true);
	}
  }
  
  public static class NewEventActionListener extends ExoActionListener{
	public void execute(ExoActionEvent event) throws Exception {
      
      UIToolbarPanel UITP = (UIToolbarPanel)event.getComponent();
      
      UICalendarPortlet calendarPortlet = 
          (UICalendarPortlet)UITP.getAncestorOfType(UICalendarPortlet.class);
      
	  UIEventForm uiEventForm = 
	    (UIEventForm)calendarPortlet.getChildComponentOfType(UIEventForm.class);	  
	  // Form state is reset for a new event before the portlet switches to the form; the toolbar's
	  // own rendered flag is left unchanged.
	  uiEventForm.setNewEventInfo();
      
	  calendarPortlet.setRenderedComponent(UIEventForm.class);
	}
  }
  
  public static class ViewDayActionListener extends ExoActionListener{
	public void execute(ExoActionEvent event) throws Exception {		
		
		UIToolbarPanel UITP = (UIToolbarPanel)event.getComponent();
		
		UICalendarPortlet calendarPortlet = 
	     (UICalendarPortlet)UITP.getAncestorOfType(UICalendarPortlet.class);
		
		UICalendar uiCalendar = 
		   (UICalendar)calendarPortlet.getChildComponentOfType(UICalendar.class);
		
		String viewType = uiCalendar.getViewMode();
		
		// If day view is already set, nothing changes, not even which component the portlet
		// renders; only a different mode switches and re-renders.
		if(viewType.equals("DAY_VIEW_MODE")){
			return;
		}else{		
			uiCalendar.setViewMode("DAY_VIEW_MODE");
			
			calendarPortlet.setRenderedComponent(UICalendar.class);
			UITP.setRendered(true);
		}		
	}
  }
  
  
  public static class ViewWeekActionListener extends ExoActionListener{
	public void execute(ExoActionEvent event) throws Exception {
		
		UIToolbarPanel UITP = (UIToolbarPanel)event.getComponent();
		
		UICalendarPortlet calendarPortlet = 
	     (UICalendarPortlet)UITP.getAncestorOfType(UICalendarPortlet.class);
		
		UICalendar uiCalendar = 
		   (UICalendar)calendarPortlet.getChildComponentOfType(UICalendar.class);
		
		String viewType = uiCalendar.getViewMode();
		
		// Same pattern as the day listener: a second click on Week while in week view returns
		// without touching the portlet.
		if(viewType.equals("WEEK_VIEW_MODE")){
			return;
		}else{		
			uiCalendar.setViewMode("WEEK_VIEW_MODE");
			
			calendarPortlet.setRenderedComponent(UICalendar.class);
			UITP.setRendered(true);
		}
	}
  }
  
  public static class ViewMonthActionListener extends ExoActionListener{
   public void execute(ExoActionEvent event) throws Exception { 
		
		UIToolbarPanel UITP = (UIToolbarPanel)event.getComponent();
		
		UICalendarPortlet calendarPortlet = 
	     (UICalendarPortlet)UITP.getAncestorOfType(UICalendarPortlet.class);
		
		UICalendar uiCalendar = 
		   (UICalendar)calendarPortlet.getChildComponentOfType(UICalendar.class);
		
		String viewType = uiCalendar.getViewMode();
		
		// Month only switches modes; unlike home, it keeps the calendar's selected date, so the
		// month shown is the one containing that date.
		if(viewType.equals("MONTH_VIEW_MODE")){
			return;
		}else{		
			uiCalendar.setViewMode("MONTH_VIEW_MODE");
			
			calendarPortlet.setRenderedComponent(UICalendar.class);
			UITP.setRendered(true);
		}
		
	}
  }
}
