package org.welvelix.applet.logging.file;

import java.io.File;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.welvelix.applet.logging.Level;
import org.welvelix.applet.logging.Logger;
import org.welvelix.applet.logging.LoggingSupport;
import org.welvelix.applet.security.RestrictedAction;
import org.welvelix.applet.security.RestrictedActionFactory;

/**
 * The launcher's loggers, all writing to {@code ${user.home}/.exo/applet-launcher.log}. Where the
 * file can't be had (an unsigned applet), they write to the console.
 */
public class FileLoggerFactory implements LoggingSupport {

  public static final String LOG_FILE_NAME = "applet-launcher.log" ;

  private static final FileLoggerFactory instance_ = new FileLoggerFactory() ;

  private Map<String, FileLogger> loggers_ = new LinkedHashMap<String, FileLogger>() ;
  private Level level_ = Level.WARNING ;
  private PrintWriter out_ ;

  public static FileLoggerFactory getInstance() { return instance_ ; }

  public synchronized Logger getLogger(String name) {
    return loggers_.computeIfAbsent(name, n -> new FileLogger(this, n, level_)) ;
  }

  public Logger getLogger(String name, String resourceBundleName) { return getLogger(name) ; }

  public synchronized Logger[] getLoggers() {
    return loggers_.values().toArray(new Logger[loggers_.size()]) ;
  }

  /** Sets the level of every logger, those already made too; null (an unknown name) is Warning. */
  public synchronized void configureLevel(Level level) {
    level_ = level == null ? Level.WARNING : level ;
    for (FileLogger logger : loggers_.values()) logger.setLevel(level_) ;
  }

  synchronized void write(String line) {
    if (out_ == null) out_ = open() ;
    out_.println(line) ;
    out_.flush() ;
  }

  private PrintWriter open() {
    try {
      RestrictedAction ra = RestrictedActionFactory.getInstance() ;
      File dir = new File(ra.getUserHome(), ".exo") ;
      if (ra.exists(dir) || ra.mkdirs(dir)) {
        return new PrintWriter(ra.getFileOutputStream(new File(dir, LOG_FILE_NAME)), true) ;
      }
    } catch (Exception e) {
      // not permitted or not writable: the console below
    }
    return new PrintWriter(System.err, true) ;
  }
}
