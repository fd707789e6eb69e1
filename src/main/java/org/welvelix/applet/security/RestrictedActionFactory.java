/*
 * Hands every caller the same stateless RestrictedAction. Each of its methods wraps one file or
 * property call in AccessController.doPrivileged, so the call is checked against the launcher's
 * own permissions rather than the caller's. run rethrows an IOException from the action, test
 * turns one into false, and neither catches a SecurityException, which reaches the caller.
 */
package org.welvelix.applet.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * Gives the one {@link RestrictedAction}: each action runs with the permissions of the launcher's
 * own code (privileged), so it works for a signed launcher and throws SecurityException otherwise.
 */
public class RestrictedActionFactory {

  private static final RestrictedAction instance_ = new PrivilegedActions() ;

  public static RestrictedAction getInstance() { return instance_ ; }

  private static class PrivilegedActions implements RestrictedAction {

    private <T> T run(PrivilegedExceptionAction<T> action) throws IOException {
      try {
        return AccessController.doPrivileged(action) ;
      } catch (PrivilegedActionException e) {
        // The actions here throw no checked exception other than IOException, so the cause is cast
        // back to it.
        throw (IOException) e.getException() ;
      }
    }

    private boolean test(PrivilegedExceptionAction<Boolean> action) {
      try {
        return run(action) ;
      } catch (IOException e) {
        // Used for the boolean file checks, where a failed action reads the same as a false answer
        // from the file system.
        return false ;
      }
    }

    public String getUserHome() {
      try {
        return run(() -> System.getProperty("user.home")) ;
      } catch (IOException e) {
        throw new IllegalStateException(e) ;
      }
    }

    public boolean exists(File file) { return test(() -> file.exists()) ; }

    public boolean mkdirs(File dir) { return test(() -> dir.mkdirs()) ; }

    public boolean delete(File file) { return test(() -> file.delete()) ; }

    public FileOutputStream getFileOutputStream(File file) throws IOException {
      return run(() -> new FileOutputStream(file)) ;
    }

    public FileInputStream getFileInputStream(File file) throws IOException {
      return run(() -> new FileInputStream(file)) ;
    }
  }
}
