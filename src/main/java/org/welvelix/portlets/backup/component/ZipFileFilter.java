package org.welvelix.portlets.backup.component;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the zip archives of a folder.
 */
public class ZipFileFilter implements FileFilter {

  public boolean accept(File file) {
    return file.isFile() && file.getName().endsWith(".zip") ;
  }
}
