package org.welvelix.services.portal.log;

import java.util.List;

import org.welvelix.commons.utils.PageList;

/**
 * Counts the portal's page accesses per page and per portal owner in hourly slots, and lists the
 * stored counts.
 */
public interface PortalActivitiesLogService {

	public void logPortalAccess(String portalId, String portalOwner, long exeTime, boolean error);

	public void logPageAccess(String pageId, String pageOwner, long exeTime, boolean error);

	public PageList getPortalLogDatas(Query q) throws Exception;

	/** Rows of {owner, accesses, errors, summed time}. */
	public List getPortalLogChartDatas(Query q) throws Exception;

	public PageList getPageLogDatas(Query q) throws Exception;

	/** Rows of {page id, accesses, errors, summed time}. */
	public List getPageLogChartDatas(Query q) throws Exception;
}
