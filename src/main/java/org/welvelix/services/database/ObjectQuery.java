package org.welvelix.services.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds HQL queries on one mapped class, aliased <code>o</code>. A condition with a null value is
 * left out.
 */
public class ObjectQuery {

  private Class type_ ;
  private List<String> selects_ = new ArrayList<String>() ;
  private List<Object[]> conditions_ = new ArrayList<Object[]>() ;
  private String orderBy_ = "" ;
  private String groupBy_ = "" ;

  public ObjectQuery(Class type) { type_ = type ; }

  public void addGT(String field, Object value) { addCondition(field, " > ", value) ; }

  public void addLT(String field, Object value) { addCondition(field, " < ", value) ; }

  public void addLIKE(String field, String value) { addCondition(field, " like ", value) ; }

  public void addSelect(String field) { selects_.add("o." + field) ; }

  public void addSUM(String field) { selects_.add("sum(o." + field + ")") ; }

  public void setGroupBy(String field) { groupBy_ = " group by o." + field ; }

  public void setAscOrderBy(String field) { orderBy_ = " order by o." + field + " asc" ; }

  public void setDescOrderBy(String field) { orderBy_ = " order by o." + field + " desc" ; }

  /** The objects, with named parameters that {@link #setParameters} binds. */
  public String getHibernateQuery() { return "select o" + from() + orderBy_ ; }

  public String getHibernateCountQuery() { return "select count(o)" + from() ; }

  /** The selected fields and sums grouped by the group-by field; nothing follows the group by. */
  public String getHibernateGroupByQuery() {
    return "select " + String.join(", ", selects_) + from() + groupBy_ ;
  }

  public void setParameters(org.hibernate.Query query) {
    for(int i = 0; i < conditions_.size(); i++) query.setParameter("p" + i, conditions_.get(i)[2]) ;
  }

  private void addCondition(String field, String operator, Object value) {
    if(value != null) conditions_.add(new Object[] {field, operator, value}) ;
  }

  private String from() {
    StringBuilder b = new StringBuilder(" from " + type_.getName() + " o") ;
    for(int i = 0; i < conditions_.size(); i++) {
      Object[] c = conditions_.get(i) ;
      b.append(i == 0 ? " where o." : " and o.").append(c[0]).append(c[1]).append(":p" + i) ;
    }
    return b.toString() ;
  }
}
