package org.welvelix.faces.core;

/**
 * Takes the value picked on a {@link Selector}, or learns that the pick was cancelled.
 */
public interface SelectorHandler {

  public void select(Selector selector) throws Exception ;

  public void cancel(Selector selector) ;
}
