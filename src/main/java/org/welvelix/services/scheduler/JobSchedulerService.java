package org.welvelix.services.scheduler;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.welvelix.container.PortalContainer;

/**
 * Runs the jobs of <code>conf/jobs/*.properties</code> (job class = period in seconds), each at
 * the multiples of its period on the local clock: 3600 runs a job on each hour.
 */
public class JobSchedulerService implements AutoCloseable {

  private ScheduledExecutorService executor_ = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "welvelix-jobs") ;
    thread.setDaemon(true) ;
    return thread ;
  }) ;

  public JobSchedulerService() throws Exception {
    for(URL url : PortalContainer.getResources("conf/jobs", ".properties")) {
      Properties jobs = new Properties() ;
      try (InputStream in = url.openStream()) { jobs.load(in) ; }
      for(String type : jobs.stringPropertyNames()) {
        BaseJob job = (BaseJob) Class.forName(type).getConstructor().newInstance() ;
        schedule(job, Long.parseLong(jobs.getProperty(type).trim()) * 1000) ;
      }
    }
  }

  // each run schedules the next one from the clock, so that runs stay on the boundaries
  private void schedule(BaseJob job, long period) {
    long now = System.currentTimeMillis() ;
    long local = now + TimeZone.getDefault().getOffset(now) ;
    executor_.schedule(() -> {
      try { job.execute(new JobContext()) ; } catch(Exception ex) { ex.printStackTrace() ; }
      if(!executor_.isShutdown()) schedule(job, period) ;
    }, period - local % period, TimeUnit.MILLISECONDS) ;
  }

  public void close() { executor_.shutdownNow() ; }
}
