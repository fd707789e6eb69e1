/*
 * Builds a zip archive from a folder tree by walking it depth-first. Each plain file becomes one
 * entry named by its path below the folder, optionally prefixed with the folder's own name.
 */
package org.welvelix.commons.utils.io;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes zip archives.
 */
public class ZipUtil {

  /** Writes the files of the folder into a new archive on the stream, which stays open. */
  public ZipOutputStream addToArchive(File dir, OutputStream out, boolean containParent) throws IOException {
    ZipOutputStream zip = new ZipOutputStream(out) ;
    // With containParent, folder "logs" holding a.txt and sub/b.txt gives the entries "logs/a.txt"
    // and "logs/sub/b.txt"; without it, "a.txt" and "sub/b.txt". Empty folders yield no entry.
    addFiles(zip, dir, containParent ? dir.getName() + "/" : "") ;
    return zip ;
  }

  public ZipOutputStream addToArchive(ZipOutputStream zip, byte[] data, String entryName) throws IOException {
    zip.putNextEntry(new ZipEntry(entryName)) ;
    zip.write(data) ;
    zip.closeEntry() ;
    return zip ;
  }

  private void addFiles(ZipOutputStream zip, File dir, String prefix) throws IOException {
    File[] files = dir.listFiles() ;
    for(int i = 0; files != null && i < files.length; i++) {
      if(files[i].isDirectory()) addFiles(zip, files[i], prefix + files[i].getName() + "/") ;
      else addToArchive(zip, Files.readAllBytes(files[i].toPath()), prefix + files[i].getName()) ;
    }
  }
}
