/*
 * Pages over the files in one directory that ZipFileFilter accepts. The constructor passes their
 * count to setAvailablePage, and each page request lists the directory again and wraps only that
 * page's files as ImportData.
 */
package org.welvelix.portlets.backup.component;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.welvelix.commons.utils.PageList;
import org.welvelix.portlets.backup.component.model.ImportData;

public class ZipFilePageList extends PageList {

  private String directory_;
  
  public ZipFilePageList(String directory, int pageSize) {
    super(pageSize);
    directory_ = directory;
    File dir = new File(directory_);
    File[] files = dir.listFiles(new ZipFileFilter());
    setAvailablePage(files.length);
  }

  @SuppressWarnings("unchecked")
  protected void populateCurrentPage(int page) throws Exception {    
    File dir = new File(directory_);
    File[] files = dir.listFiles(new ZipFileFilter());
    List<ImportData> importDatas = new ArrayList<ImportData>(files.length);    
    // Pages are 1-based: page 2 with size 25 covers indexes 25 to 49, cut to the file count, so 30
    // files give indexes 25 to 29.
    int start = (page - 1) * getPageSize() ;
    int end = Math.min(start + getPageSize(), files.length);
    for (int i = start; i < end; i++) {      
      importDatas.add(new ImportData(files[i]));      
    }
    currentListPage_ = importDatas;
  }

  @Override
  public List getAll() throws Exception {
    return null;
  }
  
}
