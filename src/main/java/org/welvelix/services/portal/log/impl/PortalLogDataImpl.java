/*
 * Accumulates counts for one portal owner and slot. logPortalAccess fills the identity fields and
 * counts the first access, updatePortalAccess counts each later one, and merge adds another
 * entry's totals. The counting methods are synchronized on the entry, so parallel requests don't
 * lose increments.
 */
package org.welvelix.services.portal.log.impl;

import java.util.Date;

import org.welvelix.services.portal.log.PortalLogData;

/**
 * Counters for one portal owner in one hourly slot. The id is the owner plus the slot suffix and
 * serves as the database key.
 */
public class PortalLogDataImpl implements PortalLogData {

	private String	id;
	private Date		timeSlot;
	private int			timeIndex;
	private String	portalId;
	private String	portalOwner;
	/**
	 * Counters start at zero. summaryAccessTime is a sum of exeTime values, so the average time is
	 * summaryAccessTime / accessCounter.
	 */
	private long		accessCounter = 0;
	private long		errorCounter = 0;
	private long		summaryAccessTime = 0;

	public String getId() { return id; }
	public void setId(String value) { id = value; }

	public Date getTimeSlot() { return timeSlot; }
	public void setTimeSlot(Date value) { timeSlot = value; }

	public int getTimeIndex() { return timeIndex; }
	public void setTimeIndex(int value) { timeIndex = value; }

	public String getPortalId() { return portalId; }
	public void setPortalId(String value) { portalId = value; }

	public String getPortalOwner() { return portalOwner; }
	public void setPortalOwner(String value) { portalOwner = value; }

	public long getAccessCounter() { return accessCounter; }
	public void setAccessCounter(long value) { accessCounter = value; }

	public long getErrorCounter() { return errorCounter; }
	public void setErrorCounter(long value) { errorCounter = value; }

	public long getSummaryAccessTime() { return summaryAccessTime; }
	public void setSummaryAccessTime(long value) { summaryAccessTime = value; }

	/** Sets the identity fields and counts one access. */
	public synchronized void logPortalAccess(String uniqueId, String portal, String owner, Date timeSlotValue,
																					int index, long exeTime, boolean error) {
		// Calling it again on a filled entry overwrites the identity fields and counts one more
		// access.
		id = uniqueId;
		portalId = portal;
		portalOwner = owner;
		timeSlot = timeSlotValue;
		timeIndex = index;
		updatePortalAccess(exeTime, error);
	}

	/**
	 * Example: a 120 ms access, then an 80 ms access with an error, give accessCounter 2,
	 * errorCounter 1 and summaryAccessTime 200.
	 */
	public synchronized void updatePortalAccess(long exeTime, boolean error) {
		accessCounter += 1;
		if (error) errorCounter += 1;
		summaryAccessTime += exeTime;
	}

	/** Adds another entry's counters to this one. */
	public synchronized void merge(PortalLogDataImpl other) {
		// Only the counters are added; this entry's id, slot and owner are kept.
		accessCounter += other.getAccessCounter();
		errorCounter += other.getErrorCounter();
		summaryAccessTime += other.getSummaryAccessTime();
	}
}
