package org.welvelix.text.template;

/**
 * Gives a template the values of its <code>${bean.property}</code> bindings, bean after bean.
 */
public interface DataHandler {

  /** Starts a walk over the beans. */
  public void begin() ;

  /** Moves to the next bean; false when there is none. */
  public boolean nextBean() ;

  public Object getValue(BeanDataBindingValue value) ;
}
