package org.welvelix.faces.core.component.model;

import java.util.ArrayList;
import java.util.List;

import org.welvelix.commons.utils.PageList;

/**
 * Gives the items of the current page of a page list.
 */
public class PageListDataHandler {

  private PageList pageList_ ;

  public PageList getPageList() { return pageList_ ; }

  public void setPageList(PageList pageList) { pageList_ = pageList ; }

  public List getDatas() {
    try {
      return pageList_ == null ? new ArrayList() : pageList_.currentPage() ;
    } catch(Exception ex) {
      throw new RuntimeException(ex) ;
    }
  }
}
