package org.welvelix.applet.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File and system actions that need the applet's own permissions, also when the call comes from
 * less trusted code (page JavaScript, a plugin).
 */
public interface RestrictedAction {

  /** @throws SecurityException where the caller is not permitted (an unsigned applet) */
  String getUserHome() ;

  boolean exists(File file) ;

  boolean mkdirs(File dir) ;

  boolean delete(File file) ;

  FileOutputStream getFileOutputStream(File file) throws IOException ;

  FileInputStream getFileInputStream(File file) throws IOException ;
}
