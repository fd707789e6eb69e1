/*
 * Scheduled job that persists buffered activity counts: each run looks up the portal and user
 * activity log services in the current portal container and calls saveMonitorData on each, portal
 * first.
 */
package org.welvelix.services.portal.log.impl;

import org.welvelix.container.PortalContainer;
import org.welvelix.services.portal.log.PortalActivitiesLogService;
import org.welvelix.services.portal.log.UserActivitiesLogService;
import org.welvelix.services.scheduler.BaseJob;
import org.welvelix.services.scheduler.JobContext;

public class PeriodicSaveLogDataJob extends BaseJob {
	
	public void execute(JobContext context) throws Exception {
		PortalContainer pcontainer = PortalContainer.getInstance();
		PortalActivitiesLogServiceImpl paservice = (PortalActivitiesLogServiceImpl) pcontainer
				.getComponentInstanceOfType(PortalActivitiesLogService.class);
		// If this save throws, execute ends and the user service is not saved on this run.
		paservice.saveMonitorData();
		UserActivitiesLogServiceImpl puaservice = (UserActivitiesLogServiceImpl) pcontainer
				.getComponentInstanceOfType(UserActivitiesLogService.class);
		puaservice.saveMonitorData();
	}
  
}
