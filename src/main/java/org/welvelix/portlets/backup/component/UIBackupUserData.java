/*
 * Binds UIBackupData to the user data directory and registers the shared refresh, view, download
 * and delete listeners together with three user-specific ones. Importing one archive strips the
 * extension at the last dot to get a user name and calls importUserData with it. Importing all
 * calls importUserData with no argument. Download-all zips the user data directory into memory
 * with a metadata.xml entry, serves it as users.zip through DownloadService and redirects the
 * browser. Each of these three listeners requires the admin role.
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

public class UIBackupUserData extends UIBackupData {

  public UIBackupUserData(ImportExportService service) {
    super(service);
    setId("UIImportUserData");
    // setDirectory scans the user data directory during construction and relies on super having
    // set service_.
    setDirectory(service_.getUserDataDirectory());
    addActionListener(RefreshActionListener.class, REFRESH_DATA);
    addActionListener(ViewDataActionListener.class, VIEW_DATA);
    addActionListener(DownloadDataActionListener.class, DOWNLOAD_DATA);
    addActionListener(DeleteDataActionListener.class, DELETE_DATA);
    addActionListener(ImportUserActionListener.class, IMPORT_DATA);
    addActionListener(ImportAllActionListener.class, IMPORT_ALL_DATA);
    addActionListener(DownloadAllActionListener.class, DOWNLOAD_ALL_DATA);
    adminRole_ = hasRole("admin");
  }

  public static class ImportUserActionListener extends ExoActionListener {

    public ImportUserActionListener() {
      addInterceptor(new CheckRoleInterceptor("admin"));
    }

    public void execute(ExoActionEvent event) throws Exception {
      UIBackupUserData component = (UIBackupUserData) event.getComponent();
      String dataName = event.getParameter("objectId");
      // Cuts at the last dot, so "demo.zip" imports user "demo" and "a.b.zip" imports "a.b".
      int idx = dataName.lastIndexOf('.');
      String userName = dataName.substring(0, idx);
      component.getBackupService().importUserData(userName);
    }
  }

  public static class ImportAllActionListener extends ExoActionListener {

    public ImportAllActionListener() {
      addInterceptor(new CheckRoleInterceptor("admin"));
    }

    public void execute(ExoActionEvent event) throws Exception {
      UIBackupUserData component = (UIBackupUserData) event.getComponent();
      // Imports all users' data through the component's own service.
      component.getBackupService().importUserData();
    }
  }

  public static class DownloadAllActionListener extends ExoActionListener {

    public DownloadAllActionListener() {
      addInterceptor(new CheckRoleInterceptor("admin"));
    }

    public void execute(ExoActionEvent event) throws Exception {
      UIBackupUserData ui = (UIBackupUserData) event.getComponent();      
      ZipUtil zip = new ZipUtil();
      Metadata mdata = new Metadata("", "package users data", "multi-users");
      ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
      // Zips the user data directory into memory and leaves the stream open so metadata.xml,
      // carrying the multi-users descriptor, can be added.
      ZipOutputStream zipOutput = zip.addToArchive(new File(ui.getBackupService().getUserDataDirectory()),
          byteOutput, false);
      zip.addToArchive(zipOutput, new XMLObject(mdata).toByteArray(), "metadata.xml");
      // Closing completes the archive before its bytes are copied out.
      zipOutput.close();
      ByteArrayInputStream byteInput = new ByteArrayInputStream(byteOutput.toByteArray());
      DownloadService dservice = (DownloadService) PortalContainer
          .getComponent(DownloadService.class);
      DownloadResource dresource = new InputStreamDownloadResource(byteInput, "application/zip");
      // The bytes are served as users.zip, the browser is redirected to the link, and
      // responseComplete stops JSF from rendering the page.
      dresource.setDownloadName("users.zip");
      String downloadId = dservice.addDownloadResource(dresource);
      String downloadLink = dservice.getDownloadLink(downloadId);
      FacesContext ctx = ui.getFacesContext();
      HttpServletResponse response = (HttpServletResponse) ctx.getExternalContext().getResponse();
      response.sendRedirect(downloadLink);
      ctx.responseComplete();
    }
  }

}
