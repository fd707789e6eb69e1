/*
 * Holds one page's access statistics for one hourly slot: an id, the slot start and hour, the page
 * and its owner, and running counts of accesses, errors and summed execution time. logPageAccess
 * fills it on the first access, updateLogAccess adds each later one, and merge folds in another
 * record's counts; these three synchronize on the record.
 */
package org.welvelix.services.portal.log.impl;

import java.util.Date;

import org.welvelix.services.portal.log.PageLogData;

public class PageLogDataImpl implements PageLogData {

	private String	id;
	private Date		timeSlot;
	private int			timeIndex;
	/**
	 * Text copies of timeSlot and timeIndex, set only by logPageAccess.
	 */
	private String	strTimeSlot;
	private String	strTimeIndex;
	private String	pageId;
	private String	pageOwner;
	private long		accessCounter = 0;
	private long		accessErrorCounter = 0;
	private long		summaryAccessTime = 0;

	public String getId() { return id; }
	public void setId(String value) { id = value; }

	public Date getTimeSlot() { return timeSlot; }
	public void setTimeSlot(Date value) { timeSlot = value; }

	public int getTimeIndex() { return timeIndex; }
	public void setTimeIndex(int value) { timeIndex = value; }

	public String getStrTimeSlot() { return strTimeSlot; }
	public void setStrTimeSlot(String value) { strTimeSlot = value; }

	public String getStrTimeIndex() { return strTimeIndex; }
	public void setStrTimeIndex(String value) { strTimeIndex = value; }

	public String getPageId() { return pageId; }
	public void setPageId(String value) { pageId = value; }

	public String getPageOwner() { return pageOwner; }
	public void setPageOwner(String value) { pageOwner = value; }

	public long getAccessCounter() { return accessCounter; }
	public void setAccessCounter(long value) { accessCounter = value; }

	public long getAccessErrorCounter() { return accessErrorCounter; }
	public void setAccessErrorCounter(long value) { accessErrorCounter = value; }

	public long getSummaryAccessTime() { return summaryAccessTime; }
	public void setSummaryAccessTime(long value) { summaryAccessTime = value; }

	/**
	 * Integer average, truncated: a summed time of 250 over 3 accesses gives 83; a record with no
	 * accesses gives 0 instead of dividing by zero.
	 */
	public long getAvgRenderTime() {
		if (accessCounter == 0) return 0;
		return (summaryAccessTime / accessCounter);
	}

	/**
	 * Date.getMonth is zero-based and getYear counts from 1900, hence the +1 and +1900; an hour-14
	 * slot prints as D-M-YYYY / 14 with no zero padding.
	 */
	public String getShortDateTime() {
		return
			String.valueOf(timeSlot.getDate()) + "-" +
			String.valueOf(timeSlot.getMonth() + 1) + "-" +
			String.valueOf(timeSlot.getYear() + 1900) + " / " +
			String.valueOf(timeIndex);
	}
	
	public synchronized void logPageAccess(String uniqueId, String pageIdentifier, String owner, Date timeSlotValue,
																				int index, long exeTime, boolean error) {
		id = uniqueId;
		pageId = pageIdentifier;
		pageOwner = owner;
		timeSlot = timeSlotValue;
		timeIndex = index;
		strTimeSlot = timeSlotValue.toString();
		strTimeIndex = String.valueOf(index);
		accessCounter += 1;
		if (error) accessErrorCounter += 1;
		summaryAccessTime += exeTime;
	}
	
	public synchronized void updateLogAccess(long exeTime, boolean error) {
		accessCounter += 1;
		if (error) accessErrorCounter += 1;
		summaryAccessTime += exeTime;
	}

	/**
	 * Adds the other record's three counters to these while id, slot, page and owner stay
	 * unchanged, so 5 stored accesses plus 3 give 8.
	 */
	public synchronized void merge(PageLogDataImpl other) {
		accessCounter += other.getAccessCounter();
		accessErrorCounter += other.getAccessErrorCounter();
		summaryAccessTime += other.getSummaryAccessTime();
	}
	
}
