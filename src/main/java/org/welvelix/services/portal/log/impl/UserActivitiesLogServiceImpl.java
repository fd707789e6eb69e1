package org.welvelix.services.portal.log.impl;

import org.welvelix.services.portal.log.UserActivitiesLogService;

/**
 * No user activity is counted yet, so the jobs have nothing to save or move here.
 */
public class UserActivitiesLogServiceImpl implements UserActivitiesLogService {

	public void saveMonitorData() throws Exception { }

	public void updateTimeSlot() throws Exception { }
}
