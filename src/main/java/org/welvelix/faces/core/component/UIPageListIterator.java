/*
 * Draws the page links for a page list held by a data handler and moves the list to the page
 * clicked. Each link carries op showPage and the page number as objectId. The registered listener
 * turns that number into a getPage call on the same list.
 */
package org.welvelix.faces.core.component;

import java.io.IOException;

import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import org.welvelix.commons.utils.PageList;
import org.welvelix.faces.core.component.model.PageListDataHandler;
import org.welvelix.faces.core.event.ExoActionEvent;
import org.welvelix.faces.core.event.ExoActionListener;

/**
 * The page links of a page list; the list's holder shows the items of the current page.
 */
public class UIPageListIterator extends UIExoCommand {

  public static final String SHOW_PAGE = "showPage" ;

  private PageListDataHandler dataHandler_ ;

  public UIPageListIterator(PageListDataHandler dataHandler) {
    dataHandler_ = dataHandler ;
    addActionListener(ShowPageActionListener.class, SHOW_PAGE) ;
  }

  public PageListDataHandler getPageListDataHandler() { return dataHandler_ ; }

  public void setPageList(PageList pageList) throws Exception {
    dataHandler_.setPageList(pageList) ;
  }

  public void encodeBegin(FacesContext context) throws IOException {
    PageList pageList = dataHandler_.getPageList() ;
    // Nothing is drawn without a list or with fewer than two pages; with three pages on page 2,
    // the output is links 1 and 3 around a selected 2.
    if(!isRendered() || pageList == null || pageList.getAvailablePage() < 2) return ;
    ResponseWriter w = context.getResponseWriter() ;
    w.write("<div class=\"UIPageListIterator\">") ;
    for(int page = 1; page <= pageList.getAvailablePage(); page++) {
      if(page == pageList.getCurrentPage()) w.write(" <span class=\"selected\">" + page + "</span>") ;
      else w.write(" <a href='" + getBaseURL() + "&amp;op=" + SHOW_PAGE + "&amp;objectId=" + page + "'>" + page + "</a>") ;
    }
    w.write("</div>") ;
  }

  public static class ShowPageActionListener extends ExoActionListener {
    public void execute(ExoActionEvent event) throws Exception {
      UIPageListIterator uiIterator = (UIPageListIterator) event.getComponent() ;
      // A non-numeric objectId throws here; the base class broadcast catches it and adds an error
      // message when it finds an information provider.
      uiIterator.dataHandler_.getPageList().getPage(Integer.parseInt(event.getParameter("objectId"))) ;
    }
  }
}
