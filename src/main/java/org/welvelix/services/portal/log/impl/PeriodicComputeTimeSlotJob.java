/*
 * A scheduler job that takes no action: its execute method has an empty body.
 */
package org.welvelix.services.portal.log.impl;

import org.welvelix.services.scheduler.BaseJob;
import org.welvelix.services.scheduler.JobContext;

public class PeriodicComputeTimeSlotJob extends  BaseJob{
  
  public PeriodicComputeTimeSlotJob() { }

  public void execute(JobContext context) throws Exception {
  }

}
