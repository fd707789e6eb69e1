/*
 * Lists the backup archives in one directory as pages of ImportData entries and handles the
 * actions on them. setDirectory triggers refresh, which builds a ZipFilePageList and hands it to
 * the child UIPageListIterator. Action listeners look up an entry by the objectId request
 * parameter through findImportData and then show it in a sibling UIData, redirect to a download
 * link, or delete it. Subclasses choose the directory and register the listeners under the op
 * names declared here.
 */
package org.welvelix.portlets.backup.component;

import java.io.File;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletResponse;

import org.welvelix.container.PortalContainer;
import org.welvelix.faces.core.component.UIExoCommand;
import org.welvelix.faces.core.component.UINode;
import org.welvelix.faces.core.component.UIPageListIterator;
import org.welvelix.faces.core.component.model.PageListDataHandler;
import org.welvelix.faces.core.component.model.Parameter;
import org.welvelix.faces.core.event.CheckRoleInterceptor;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;
import org.welvelix.portlets.backup.component.model.ImportData;
import org.welvelix.services.backup.ImportExportService;
import org.welvelix.services.download.DownloadResource;
import org.welvelix.services.download.DownloadService;
import org.welvelix.services.download.FileDownloadResource;

public class UIBackupData extends UIExoCommand {

  /**
   * Action names. Each is the op value of the matching Parameter array and the key that subclasses
   * pass to addActionListener, so a link built from a params array reaches the listener registered
   * under the same name.
   */
  static String IMPORT_DATA = "importData";

  static String VIEW_DATA = "viewData";

  static String DOWNLOAD_DATA = "downloadData";

  static String DELETE_DATA = "deleteData";

  static String REFRESH_DATA = "refreshData";

  static String IMPORT_ALL_DATA = "importAllData";

  static String DOWNLOAD_ALL_DATA = "downloadAllData";

  /**
   * Each array holds a single op parameter, and the getters below return these shared arrays for
   * building action links.
   */
  static Parameter[] IMPORT_PARAMS = new Parameter[] { new Parameter("op", UIBackupData.IMPORT_DATA) };

  static Parameter[] VIEW_PARAMS = new Parameter[] { new Parameter("op", UIBackupData.VIEW_DATA) };

  static Parameter[] DOWNLOAD_PARAMS = new Parameter[] { new Parameter("op", UIBackupData.DOWNLOAD_DATA) };

  static Parameter[] DELETE_PARAMS = new Parameter[] { new Parameter("op", UIBackupData.DELETE_DATA) };

  static Parameter[] REFRESH_PARAMS = new Parameter[] { new Parameter("op", UIBackupData.REFRESH_DATA) };

  static Parameter[] IMPORT_ALL_PARAMS = new Parameter[] { new Parameter("op", UIBackupData.IMPORT_ALL_DATA) };

  static Parameter[] DOWNLOAD_ALL_PARAMS = new Parameter[] { new Parameter("op", UIBackupData.DOWNLOAD_ALL_DATA) };

  

  protected ImportExportService service_;

  protected String directory_;

  /**
   * Entries per page for each ZipFilePageList; with 60 archives the pages hold 25, 25 and 10.
   */
  protected int pageSize = 25;

  /**
   * Stays false until a subclass constructor sets it from hasRole("admin"). It only feeds
   * hasAdminRole, while the protected listeners check the role themselves through
   * CheckRoleInterceptor.
   */
  protected boolean adminRole_ = false;

  
  protected UIPageListIterator uiPageIterator_;

  public UIBackupData(ImportExportService service) {
    super();
    setRendererType("VelocityRenderer");
    service_ = service;
    // The iterator holds the page list and is also added as a child, so it sits in this
    // component's tree.
    uiPageIterator_ = new UIPageListIterator(new PageListDataHandler());
    getChildren().add(uiPageIterator_);
  }

  public Parameter[] getImportParams() {
    return IMPORT_PARAMS;
  }

  public Parameter[] getViewParams() {
    return VIEW_PARAMS;
  }

  public Parameter[] getDownloadParams() {
    return DOWNLOAD_PARAMS;
  }
  

  public Parameter[] getDeleteParams() {
    return DELETE_PARAMS;
  }

  public Parameter[] getRefreshParams() {
    return REFRESH_PARAMS;
  }

  public Parameter[] getImportAllParams() {
    return IMPORT_ALL_PARAMS;
  }

  public Parameter[] getDownloadAllParams() {
    return DOWNLOAD_ALL_PARAMS;
  }

  public boolean hasAdminRole() {
    return adminRole_;
  }

  public void setAdminRole(boolean admin) {
    adminRole_ = admin;
  }

  ImportExportService getBackupService() {
    return service_;
  }

  public String getDirectory() {
    return directory_;
  }

  /**
   * Setting the directory rescans it at once, so service_ must already be assigned when subclasses
   * call this.
   */
  public void setDirectory(String directory) {
    directory_ = directory;
    refresh();
  }

  public List getImportDatas() {
    return uiPageIterator_.getPageListDataHandler().getDatas();    
  }

  /**
   * Replaces the page list with a fresh directory scan. Any failure, such as a directory that
   * cannot be listed, prints the trace and leaves the handler with no page list instead of
   * throwing.
   */
  public void refresh() {
    try {
      uiPageIterator_.setPageList(new ZipFilePageList(directory_, pageSize));
    } catch (Exception exp) {
      exp.printStackTrace();
      uiPageIterator_.getPageListDataHandler().setPageList(null);
    }
  }

  public static class RefreshActionListener extends ExoActionListener {

    public void execute(ExoActionEvent event) throws Exception {
      UIBackupData ui = (UIBackupData) event.getComponent();
      ui.refresh();
    }
  }

  public static class ViewDataActionListener extends ExoActionListener {

    public void execute(ExoActionEvent event) throws Exception {
      UIBackupData ui = (UIBackupData) event.getComponent();
      UINode parent = (UINode) ui.getParent();

      UIData uiData = (UIData) parent.getChildComponentOfType(UIData.class);

      // An unknown or blank objectId leaves the current view unchanged.
      ImportData data = ui.findImportData(event.getParameter("objectId"));
      if (data == null)
        return;
      uiData.setImportDataModel(data);
      // Switches the parent to show the UIData sibling, which now holds the chosen entry.
      parent.setRenderedComponent(uiData.getId());
    }
  }

  public static class DownloadDataActionListener extends ExoActionListener {

    public void execute(ExoActionEvent event) throws Exception {
      UIBackupData ui = (UIBackupData) event.getComponent();      
      String dataName = event.getParameter("objectId");      
      ImportData data = ui.findImportData(dataName);
      if (data == null)
        return;
      File in = new File(data.getResourceURL());
      DownloadService dservice = (DownloadService) PortalContainer.getComponent(DownloadService.class);
      DownloadResource dresource = new FileDownloadResource(in.getAbsolutePath(), "application/zip");
      // The resource is registered first and named afterwards on the same object. The redirect
      // sends the browser to the download link, and responseComplete stops JSF from rendering this
      // page.
      String downloadId = dservice.addDownloadResource(dresource);
      dresource.setDownloadName(dataName);
      String downloadLink = dservice.getDownloadLink(downloadId);
      FacesContext ctx = ui.getFacesContext();
      HttpServletResponse response = (HttpServletResponse) ctx.getExternalContext().getResponse();
      response.sendRedirect(downloadLink);
      ctx.responseComplete();
    }
  }

  public static class DeleteDataActionListener extends ExoActionListener {

    public DeleteDataActionListener() {
      addInterceptor(new CheckRoleInterceptor("admin"));
    }

    public void execute(ExoActionEvent event) throws Exception {
      UIBackupData ui = (UIBackupData) event.getComponent();
      ImportData data = ui.findImportData(event.getParameter("objectId"));
      if (data == null)
        return;
      // The path is read before the entry is closed and dropped. The entry is taken out of the
      // list and closed before its file is deleted, and refresh then rescans the directory so the
      // list matches the disk.
      String path = data.getResourceURL();
      List<ImportData> list = ui.getImportDatas();
      list.remove(data);
      data.close();
      data = null;
      System.gc();
      File file = new File(path);
      file.delete();      
      ui.refresh();      
    }
  }
  
  /**
   * Linear search by exact name through the list from getImportDatas, where the first match wins;
   * a null or blank name returns null without searching.
   */
  private ImportData findImportData(String dataName) {
    if (dataName == null || dataName.trim().equals(""))
      return null;
    List<ImportData> list = getImportDatas();
    for (ImportData data : list) {
      if (data.getName().equals(dataName))
        return data;
    }
    return null;
  }
}
