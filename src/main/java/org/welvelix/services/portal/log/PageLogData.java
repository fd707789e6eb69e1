package org.welvelix.services.portal.log;

/**
 * The access counters of one page in one hourly slot.
 */
public interface PageLogData {

	public String getId();
}
