/*
 * Checks each message's level against the logger's own threshold and, when it passes, hands one
 * dated line to the factory that made it; the factory owns the output and writes under its lock.
 * The factory can reset the threshold of every logger at once through setLevel, so the level is
 * read on each call rather than fixed.
 */
package org.welvelix.applet.logging.file;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;

import org.welvelix.applet.logging.Level;
import org.welvelix.applet.logging.Logger;

/** A logger of {@link FileLoggerFactory}: a message is written when its level is at or above the current one. */
public class FileLogger implements Logger {

  private FileLoggerFactory factory_ ;
  private String name_ ;
  /**
   * Volatile because the factory changes it from whatever thread calls configureLevel, while other
   * threads log without a lock.
   */
  private volatile Level level_ ;

  FileLogger(FileLoggerFactory factory, String name, Level level) {
    factory_ = factory ;
    name_ = name ;
    level_ = level ;
  }

  public Level getCurrentLevel() { return level_ ; }

  public int getCurrentIntLevel() { return level_.intValue() ; }

  public void setLevel(Level level) { level_ = level ; }

  public boolean isLogging() { return level_ != Level.OFF ; }

  private boolean isLoggable(Level level) {
    // ALL is the highest value and OFF the lowest: neither fits the comparison
    if (level_ == Level.ALL) return true ;
    // A message passes when its level's value is at least the threshold's value; a threshold of
    // OFF stops every message.
    return isLogging() && level.intValue() >= level_.intValue() ;
  }

  private void log(Level level, String msg) {
    // Each line is the current date's text, the level, the logger name and a colon before the
    // message; nothing is built when the level fails.
    if (isLoggable(level)) factory_.write(new Date() + " " + level + " " + name_ + ": " + msg) ;
  }

  public void entering(String sourceClass, String sourceMethod) { log(Level.FINER, "ENTRY " + sourceClass + "." + sourceMethod) ; }

  public void entering(String sourceClass, String sourceMethod, Object param) {
    log(Level.FINER, "ENTRY " + sourceClass + "." + sourceMethod + " " + param) ;
  }

  public void entering(String sourceClass, String sourceMethod, Object[] params) {
    log(Level.FINER, "ENTRY " + sourceClass + "." + sourceMethod + " " + Arrays.toString(params)) ;
  }

  public void exiting(String sourceClass, String sourceMethod) { log(Level.FINER, "RETURN " + sourceClass + "." + sourceMethod) ; }

  public void exiting(String sourceClass, String sourceMethod, Object result) {
    log(Level.FINER, "RETURN " + sourceClass + "." + sourceMethod + " " + result) ;
  }

  public void throwing(String sourceClass, String sourceMethod, Throwable thrown) {
    // Checked first so the stack trace, which can be long, is printed into text only when the line
    // will be written.
    if (!isLoggable(Level.FINER)) return ;
    StringWriter trace = new StringWriter() ;
    thrown.printStackTrace(new PrintWriter(trace)) ;
    log(Level.FINER, "THROW " + sourceClass + "." + sourceMethod + " " + trace) ;
  }

  public void fine(String msg) { log(Level.FINE, msg) ; }

  public void finer(String msg) { log(Level.FINER, msg) ; }

  public void finest(String msg) { log(Level.FINEST, msg) ; }

  public void config(String msg) { log(Level.CONFIG, msg) ; }

  public void info(String msg) { log(Level.INFO, msg) ; }

  public void warning(String msg) { log(Level.WARNING, msg) ; }

  public void severe(String msg) { log(Level.SEVERE, msg) ; }
}
