package org.welvelix.services.portal.log;

/**
 * The access counters of one portal owner in one hourly slot.
 */
public interface PortalLogData {

	public String getId();
}
