package org.welvelix.services.portal.log;

/**
 * The log of the users' activities, saved and moved to a new slot by the log jobs.
 */
public interface UserActivitiesLogService {
}
