/*
 * Pages through the results of an ObjectQuery ten at a time. The constructor runs the count query
 * once; each page then reruns the object query with an offset.
 */
package org.welvelix.services.database;

import java.util.List;

import org.welvelix.commons.utils.PageList;

/**
 * The objects an {@link ObjectQuery} finds, read from the database one page at a time.
 */
public class DBObjectPageList extends PageList {

  private HibernateService service_ ;
  private ObjectQuery query_ ;

  public DBObjectPageList(HibernateService service, ObjectQuery query) throws Exception {
    super(10) ;
    service_ = service ;
    query_ = query ;
    // max 0 means the count query runs unpaged, and its single row holds the count.
    setAvailablePage(((Number) list(query.getHibernateCountQuery(), 0, 0).get(0)).intValue()) ;
  }

  protected void populateCurrentPage(int page) throws Exception {
    // Pages start at 1, so page 3 with ten rows per page starts at row 20.
    currentListPage_ = list(query_.getHibernateQuery(), (page - 1) * getPageSize(), getPageSize()) ;
  }

  public List getAll() throws Exception { return list(query_.getHibernateQuery(), 0, 0) ; }

  private List list(String hql, int first, int max) {
    // Each call gets a new session; HibernateService closes the thread's previous one.
    org.hibernate.Query query = service_.openSession().createQuery(hql) ;
    query_.setParameters(query) ;
    // With max 0 no limits are set, which is how getAll returns every row.
    if(max > 0) query.setFirstResult(first).setMaxResults(max) ;
    return query.list() ;
  }
}
