package org.welvelix.commons.utils;

import java.util.List;

/**
 * A list read one page at a time; pages count from 1.
 */
public abstract class PageList {

  private int pageSize_ ;
  private int available_ ;
  private int availablePage_ = 1 ;
  private int currentPage_ = 1 ;
  protected List currentListPage_ ;

  public PageList(int pageSize) {
    pageSize_ = pageSize ;
  }

  public int getPageSize() { return pageSize_ ; }

  /** The number of items. */
  public int getAvailable() { return available_ ; }

  /** The number of pages. */
  public int getAvailablePage() { return availablePage_ ; }

  public int getCurrentPage() { return currentPage_ ; }

  /** Sets the number of items, from which the number of pages follows. */
  protected void setAvailablePage(int available) {
    available_ = available ;
    availablePage_ = Math.max(1, (available + pageSize_ - 1) / pageSize_) ;
    if(currentPage_ > availablePage_) currentPage_ = availablePage_ ;
  }

  /** The items of the current page. */
  public List currentPage() throws Exception {
    if(currentListPage_ == null) populateCurrentPage(currentPage_) ;
    return currentListPage_ ;
  }

  /** The items of a page, which becomes the current one. */
  public List getPage(int page) throws Exception {
    currentPage_ = Math.max(1, Math.min(page, availablePage_)) ;
    populateCurrentPage(currentPage_) ;
    return currentListPage_ ;
  }

  protected abstract void populateCurrentPage(int page) throws Exception ;

  public abstract List getAll() throws Exception ;
}
