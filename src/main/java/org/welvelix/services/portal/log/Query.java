package org.welvelix.services.portal.log;

import java.util.Date;

/**
 * What a log listing or chart asks for: a slot range, an access count to exceed, an owner
 * pattern (componentId, SQL like), an order ("Asc" or "Desc") and a chart mode ("most24",
 * "overall", else the range).
 */
public class Query {

	private Date fromTimeSlot;
	private Date toTimeSlot;
	private long counter;
	private String componentId = "";
	private String order = "";
	private String mostAccess = "";

	public Date getFromTimeSlot() { return fromTimeSlot; }
	public void setFromTimeSlot(Date value) { fromTimeSlot = value; }

	public Date getToTimeSlot() { return toTimeSlot; }
	public void setToTimeSlot(Date value) { toTimeSlot = value; }

	public long getCounter() { return counter; }
	public void setCounter(long value) { counter = value; }

	public String getComponentId() { return componentId; }
	public void setComponentId(String value) { componentId = value; }

	public String getOrder() { return order; }
	public void setOrder(String value) { order = value; }

	public String getMostAccess() { return mostAccess; }
	public void setMostAccess(String value) { mostAccess = value; }
}
