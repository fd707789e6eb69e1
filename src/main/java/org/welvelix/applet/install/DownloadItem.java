package org.welvelix.applet.install;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.welvelix.applet.deploy.Component;
import org.welvelix.applet.install.event.InstallDispatcher;
import org.welvelix.applet.install.event.InstallEvent;
import org.welvelix.applet.logging.Logger;
import org.welvelix.applet.logging.file.FileLoggerFactory;
import org.welvelix.applet.security.RestrictedAction;
import org.welvelix.applet.security.RestrictedActionFactory;

/**
 * Item for downloading.
 * 
 */
public class DownloadItem {
   private static final int BUFFER_SIZE = 4096;

   /** The name of this class used for logger. */
   private static final String LOG_SOURCE_CLASS = DownloadItem.class.getSimpleName();

   private static final RestrictedAction ra = RestrictedActionFactory.getInstance();

   /** The logger used by the class. */
   private static final Logger logger = FileLoggerFactory.getInstance().getLogger(DownloadItem.class.getName());

   /** Dependency information. */
   private Component dependency;

   /** download URL. */
   private URL downloadUrl;

   /** destination. */
   private String destination;

   /**
    * directory to be used for storing temporary files created by the downloader.
    */
   private String tempDir;

   /** the downloadable file size in bytes. */
   private int downloadSize;

   /**
    * whether the download url has been checked (leave it as false until the checking is complete).
    */
   private volatile boolean urlChecked;

   /** whether the download url has been determined valid. */
   private volatile boolean urlValid;

   /** the byte count of the last block downloaded. */
   private int downloadCount;

   /** the checker thread. */
   private Thread checkerThread;

   /**
    * Factory for creating a download item; the URL check of the created item is already started.
    * 
    * @param dependency
    *           the {@code Component} component
    * @param downloadUrl
    *           a {@code URL} url for the downloaded component
    * @param destination
    *           a {@code String} installation directory for the component
    * @param tempDir
    *           a {@code String} temporary directory
    * @return a new {@code DownloadItem} instance
    */
   public static DownloadItem create(Component dependency, URL downloadUrl, String destination, String tempDir) {
      DownloadItem item = new DownloadItem(dependency, downloadUrl, destination, tempDir);
      item.checkUrl();
      return item;
   }

   /**
    * Create a new item for downloading.
    * 
    * @param dependency
    *           a {@code Component} dependency
    * @param downloadUrl
    *           a {@code URL} download URL
    * @param destination
    *           a {@code String} destination
    * @param tempDir
    *           a {@code String} temporary directory
    */
   private DownloadItem(Component dependency, URL downloadUrl, String destination, String tempDir) {
      this.dependency = dependency;
      this.downloadUrl = downloadUrl;
      this.destination = destination;
      this.tempDir = tempDir;
   }

   /**
    * Checks the validity of the download url and determines the size of the download item in a separate thread.
    */
   private void checkUrl() {
      checkerThread = new Thread(new URLChecker(downloadUrl));
      checkerThread.start();
   }

   /**
    * Perform file download synchronously (waiting until all bytes are received).
    * 
    * @param dsp
    *           a {@code InstallDispatcher} events dispatcher
    * @return whether the file was successfully downloaded
    */
   public synchronized boolean download(InstallDispatcher dsp) {
      String log_method = "download".intern();
      logger.entering(LOG_SOURCE_CLASS, log_method);
      downloadCount = 0;
      BufferedOutputStream out = null;
      InputStream in = null;
      File tempFile = null;

      noteStartDownload(dsp);
      try {
         URLConnection conn = downloadUrl.openConnection();
         in = conn.getInputStream();

         // prepare output (temporary file within temporary
         // directory)
         File tempLocation = new File(tempDir);
         if (!ra.exists(tempLocation)) {
            if (!ra.mkdirs(tempLocation)) {
               throw new IOException("Unable to create directory: " + tempLocation);
            }
         }
         tempFile = File.createTempFile(dependency.getArtifactId() + "-", ".download", tempLocation);
         out = new BufferedOutputStream(ra.getFileOutputStream(tempFile));

         // copy file
         int bytesRead = 0;
         byte[] block = new byte[BUFFER_SIZE];
         InstallEvent e = new InstallEvent(this, InstallEvent.DOWNLOAD_PROGRESS);
         while ((bytesRead = in.read(block)) != -1) {
            out.write(block, 0, bytesRead);
            out.flush();
            downloadCount = bytesRead;
            dsp.fire(e);
         }

         // close and release streams
         in.close();
         out.close();

         logger.finest("Download of '" + tempFile + "' completed.");

         // copy temp file to the destination folder
         File destFile = new File(getDestination());
         File destParentDir = destFile.getParentFile();
         if (!ra.exists(destParentDir)) {
            if (!ra.mkdirs(destParentDir)) {
               throw new IOException("Unable to create directory: " + destParentDir);
            }
         }
         copy(tempFile, destFile);

         // remove temporary file
         ra.delete(tempFile);
         noteCompleteDownload(dsp);
      } catch (IOException e) {
         logger.throwing(LOG_SOURCE_CLASS, log_method, e);
         if (tempFile != null) {
            ra.delete(tempFile);
         }
         noteDownloadFailure(dsp);
         return false;
      } finally {
         // close and release streams
         try {
            if (out != null) {
               out.close();
            }
            if (in != null) {
               in.close();
            }
         } catch (Exception e) {
            // ignore
         }
      }
      logger.exiting(LOG_SOURCE_CLASS, log_method);
      return true;
   }

   /**
    * Get the dependency information of the item.
    * 
    * @return a {@code Component} dependency
    */
   public Component getDependency() {
      return dependency;
   }

   /**
    * Get the destination information of the item.
    * 
    * @return a {@code String} destination name
    */
   public String getDestination() {
      return destination;
   }

   /**
    * Get the byte count of the last downloaded block.
    * 
    * @return int the number of bytes of the last downloaded block.
    */
   public int getDownloadCount() {
      return downloadCount;
   }

   /**
    * Get download size, waiting for the URL check to complete if needed.
    * 
    * @return int the size of the download.
    */
   public int getDownloadSize() {
      if (!isUrlChecked()) {
         try {
            checkerThread.join();
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
         }
      }
      return downloadSize;
   }

   /**
    * Get the download URL.
    * 
    * @return {@code URL} the download location
    */
   public URL getDownloadUrl() {
      return downloadUrl;
   }

   /**
    * returns false until the check is completed.
    * 
    * @return boolean true if the url has been checked.
    */
   public boolean isUrlChecked() {
      return urlChecked;
   }

   /**
    * be true whether the download url has been determined valid.
    * 
    * @return boolean true if the url is valid.
    */
   public boolean isUrlValid() {
      return urlValid;
   }

   /**
    * Fires a DOWNLOAD_COMPLETE event.
    */
   private void noteCompleteDownload(InstallDispatcher d) {
      d.fire(new InstallEvent(this, InstallEvent.DOWNLOAD_COMPLETE));
   }

   /**
    * Fires a DOWNLOAD_FAILURE event.
    */
   private void noteDownloadFailure(InstallDispatcher d) {
      d.fire(new InstallEvent(this, InstallEvent.DOWNLOAD_FAILURE));
   }

   /**
    * Fires a DOWNLOAD_START event.
    */
   private void noteStartDownload(InstallDispatcher d) {
      d.fire(new InstallEvent(this, InstallEvent.DOWNLOAD_START));
   }

   /**
    * Copies the source file to the destination file.
    * 
    * @param source
    *           a {@code File} source file
    * @param destination
    *           a {@code File} destination file
    * @throws IOException
    *            if an error occurs during copy
    */
   private static void copy(File source, File destination) throws IOException {
      FileInputStream inStream = ra.getFileInputStream(source);
      FileOutputStream outStream = null;
      try {
         outStream = ra.getFileOutputStream(destination);
         FileChannel sourceChannel = inStream.getChannel();
         FileChannel destinationChannel = outStream.getChannel();
         ByteBuffer buf = ByteBuffer.allocateDirect(8 * BUFFER_SIZE);
         while (sourceChannel.read(buf) != -1) { // pump data to dest file
            buf.flip();
            while (buf.hasRemaining()) {
               destinationChannel.write(buf);
            }
            buf.clear();
         }
         buf = null;
         sourceChannel.close();
         destinationChannel.close();
      } catch (IOException e) {
         logger.throwing(LOG_SOURCE_CLASS, "copy", e);
         throw e;
      } finally {
         // close and release streams
         try {
            inStream.close();
            if (outStream != null) {
               outStream.close();
            }
         } catch (Exception e) {
            // ignore
         }
      }
   }

   /**
    * Inner class which verifies the existence of a download URL and determines the size of the download item.
    */
   private class URLChecker implements Runnable {

      /** download URL to be checked. */
      private URL location;

      /**
       * Create a new checker for the validity of the specified url.
       * 
       * @param location
       *           the URL to check
       */
      public URLChecker(URL location) {
         this.location = location;
      }

      /**
       * this method is a convenient place for checking the validity of a URL and determining the size of the download
       * item.
       */
      public void run() {
         try {
            URLConnection conn = location.openConnection();
            // opening the stream connects: it fails for a missing resource or an unreachable host
            conn.getInputStream().close();
            urlValid = true;
            downloadSize = conn.getContentLength();
         } catch (IOException e) {
            urlValid = false;
         }
         urlChecked = true;
      }
   }
}
