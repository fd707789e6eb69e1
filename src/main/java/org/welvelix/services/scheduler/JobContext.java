package org.welvelix.services.scheduler;

/**
 * Handed to each run of a job.
 */
public class JobContext {
}
