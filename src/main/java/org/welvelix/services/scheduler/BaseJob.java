package org.welvelix.services.scheduler;

/**
 * A job that the {@link JobSchedulerService} runs periodically.
 */
public abstract class BaseJob {

  public abstract void execute(JobContext context) throws Exception ;
}
