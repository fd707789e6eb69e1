package org.welvelix.text.template;

import java.util.Iterator;

/**
 * The beans of a collection, walked with its iterator; <code>begin()</code> sets the iterator.
 */
public abstract class CollectionBeanDataHandler implements DataHandler {

  protected Iterator iterator_ ;
  protected Object bean_ ;

  public void begin() {
  }

  public boolean nextBean() {
    if(iterator_ == null || !iterator_.hasNext()) return false ;
    bean_ = iterator_.next() ;
    return true ;
  }

  public abstract Object getValue(BeanDataBindingValue value) ;
}
