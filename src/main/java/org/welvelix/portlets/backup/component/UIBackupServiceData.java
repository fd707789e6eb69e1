/*
 * Binds UIBackupData to the service data directory and registers one listener per op name: the
 * shared refresh, view, download and delete listeners, plus three defined here. Importing one
 * archive derives a service name from its file name and passes it to ImportExportService.
 * Importing all asks the service to import every service's data. Download-all zips the whole
 * directory in memory, appends a metadata.xml entry, registers the bytes with DownloadService and
 * redirects the browser to the resulting link. The import and download-all listeners require the
 * admin role through CheckRoleInterceptor.
 */
package org.welvelix.portlets.backup.component;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipOutputStream;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletResponse;

import org.welvelix.commons.utils.io.ZipUtil;
import org.welvelix.container.PortalContainer;
import org.welvelix.faces.core.event.CheckRoleInterceptor;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.services.backup.ImportExportService;
import org.welvelix.services.backup.Metadata;
import org.welvelix.services.download.DownloadResource;
import org.welvelix.services.download.DownloadService;
import org.welvelix.services.download.InputStreamDownloadResource;
import org.welvelix.xml.object.XMLObject;

public class UIBackupServiceData extends UIBackupData {

  /**
   * super assigns service_ before setDirectory reads it, and setDirectory scans the service data
   * directory right away.
   */
  public UIBackupServiceData(ImportExportService service) {
    super(service);
    setId("UIImportServiceData");
    setDirectory(service_.getServiceDataDirectory());
    addActionListener(RefreshActionListener.class, REFRESH_DATA);
    addActionListener(ViewDataActionListener.class, VIEW_DATA);
    addActionListener(DownloadDataActionListener.class, DOWNLOAD_DATA);
    addActionListener(DeleteDataActionListener.class, DELETE_DATA);
    addActionListener(ImportServiceActionListener.class, IMPORT_DATA);
    addActionListener(ImportAllActionListener.class, IMPORT_ALL_DATA);
    addActionListener(DownloadAllActionListener.class, DOWNLOAD_ALL_DATA);
    adminRole_ = hasRole("admin");
  }

  public static class ImportServiceActionListener extends ExoActionListener {

    public ImportServiceActionListener() {
      addInterceptor(new CheckRoleInterceptor("admin"));
    }

    public void execute(ExoActionEvent event) throws Exception {
      UIBackupServiceData uiComp = (UIBackupServiceData) event.getSource();
      String dataName = event.getParameter("objectId");
      // Drops the last four characters of the archive name, so objectId "jcr.zip" imports service
      // "jcr"; the name comes straight from the request parameter.
      String serviceName = dataName.substring(0, dataName.length() - 4);
      uiComp.service_.importServiceData(serviceName);
    }
  }

  public static class ImportAllActionListener extends ExoActionListener {

    public ImportAllActionListener() {
      addInterceptor(new CheckRoleInterceptor("admin"));
    }

    public void execute(ExoActionEvent event) throws Exception {
      UIBackupServiceData uiComp = (UIBackupServiceData) event.getSource();
      // Imports every service's data in one service call and needs no objectId.
      uiComp.service_.importServiceData();
    }
  }

  public static class DownloadAllActionListener extends ExoActionListener {

    public DownloadAllActionListener() {
      addInterceptor(new CheckRoleInterceptor("admin"));
    }

    public void execute(ExoActionEvent event) throws Exception {
      UIBackupServiceData ui = (UIBackupServiceData) event.getComponent();
      ImportExportService ieservice = (ImportExportService) PortalContainer
          .getComponent(ImportExportService.class);
      ZipUtil zip = new ZipUtil();
      Metadata mdata = new Metadata("", "package services data", "multi-services");
      ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
      // addToArchive packs the directory into byteOutput and returns the stream still open, so
      // metadata.xml can be appended as another entry.
      ZipOutputStream zipOutput = zip.addToArchive(new File(ieservice
          .getServiceDataDirectory()),
          byteOutput, false);
      zip.addToArchive(zipOutput, new XMLObject(mdata).toByteArray(), "metadata.xml");
      // Closing finishes the zip into byteOutput; reading the bytes before this would give an
      // incomplete archive.
      zipOutput.close();
      // The whole archive is held in memory and served from a byte stream as services.zip. The
      // redirect and responseComplete end the request as in the single-archive download.
      ByteArrayInputStream byteInput = new ByteArrayInputStream(byteOutput.toByteArray());
      DownloadService dservice = (DownloadService) PortalContainer
          .getComponent(DownloadService.class);
      DownloadResource dresource = new InputStreamDownloadResource(byteInput, "application/zip");
      dresource.setDownloadName("services.zip");
      String downloadId = dservice.addDownloadResource(dresource);
      String downloadLink = dservice.getDownloadLink(downloadId);
      FacesContext ctx = ui.getFacesContext();
      HttpServletResponse response = (HttpServletResponse) ctx.getExternalContext().getResponse();
      response.sendRedirect(downloadLink);
      ctx.responseComplete();
    }
  }

}
