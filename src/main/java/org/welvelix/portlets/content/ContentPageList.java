/*
 * Pages through a list held in memory, ten items a page by default; PageList asks
 * populateCurrentPage for the page to show.
 */
package org.welvelix.portlets.content;

import java.util.List;

import org.welvelix.commons.utils.PageList;

/**
 * A list held in memory, shown page by page.
 */
public class ContentPageList extends PageList {

  private List list_ ;

  public ContentPageList(List list) {
    this(list, 10) ;
  }

  public ContentPageList(List list, int pageSize) {
    super(pageSize) ;
    list_ = list ;
    setAvailablePage(list.size()) ;
  }

  protected void populateCurrentPage(int page) throws Exception {
    int start = (page - 1) * getPageSize() ;
    // Pages count from 1 and both bounds are clamped: with 25 items and a page size of 10, page 3
    // holds items 20 to 24, and a page past the end is empty. The page is a subList view of the
    // list.
    currentListPage_ = list_.subList(Math.min(start, list_.size()), Math.min(start + getPageSize(), list_.size())) ;
  }

  public List getAll() { return list_ ; }
}
