/*
 * Splits the logging between two plugins built on the same Hibernate and cache services. Portal
 * calls go to portalPlugin_ and page calls go to pagePlugin_; each read returns that plugin's
 * result as it is. The slot methods drive both plugins in turn, the page plugin first.
 */
package org.welvelix.services.portal.log.impl;

import java.util.List;

import org.welvelix.commons.utils.PageList;
import org.welvelix.services.cache.CacheService;
import org.welvelix.services.database.HibernateService;
import org.welvelix.services.portal.log.PortalActivitiesLogService;
import org.welvelix.services.portal.log.Query;

/**
 * Hands page accesses to one page plugin and portal accesses to one portal plugin.
 */
public class PortalActivitiesLogServiceImpl implements PortalActivitiesLogService {

	private PageActivitiesLogPlugin pagePlugin_;
	private PortalActivitiesLogPlugin portalPlugin_;

	/**
	 * If either plugin's constructor throws, this one throws too.
	 */
	public PortalActivitiesLogServiceImpl(HibernateService hservice, CacheService cservice) throws Exception {
		pagePlugin_ = new PageActivitiesLogPlugin(hservice, cservice);
		portalPlugin_ = new PortalActivitiesLogPlugin(hservice, cservice);
	}

	public void logPortalAccess(String portalId, String portalOwner, long exeTime, boolean error) {
		portalPlugin_.logPortalAccess(portalId, portalOwner, exeTime, error);
	}

	public void logPageAccess(String pageId, String pageOwner, long exeTime, boolean error) {
		pagePlugin_.logPageAccess(pageId, pageOwner, exeTime, error);
	}

	public PageList getPortalLogDatas(Query q) throws Exception { return portalPlugin_.getPortalLogDatas(q); }

	public List getPortalLogChartDatas(Query q) throws Exception { return portalPlugin_.getPortalLogChartDatas(q); }

	public PageList getPageLogDatas(Query q) throws Exception { return pagePlugin_.getPageLogDatas(q); }

	public List getPageLogChartDatas(Query q) throws Exception { return pagePlugin_.getPageLogChartDatas(q); }

	/** Writes the current slot's counts. */
	public void saveMonitorData() throws Exception {
		// Page counts are written before portal counts, and a failure in the first skips the
		// second.
		pagePlugin_.saveMonitorData();
		portalPlugin_.saveMonitorData();
	}

	/** Starts a new slot, then writes the counts of the previous one. */
	public void updateTimeSlot() throws Exception {
		// Each plugin moves to the new slot before writing the previous one. A throw stops the
		// sequence; e.g. a failing page save leaves the portal plugin on its old slot.
		pagePlugin_.updateTime();
		pagePlugin_.savePrevTimeSlotMonitorData();
		portalPlugin_.updateTime();
		portalPlugin_.savePrevTimeSlotMonitorData();
	}
}
