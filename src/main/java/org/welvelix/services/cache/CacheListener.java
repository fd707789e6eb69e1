package org.welvelix.services.cache;

import java.io.Serializable;

/**
 * Told of what happens in a cache; <code>onExpire</code> receives each entry the cache evicts.
 */
public interface CacheListener {

  public void onExpire(ExoCache cache, Serializable key, Object value) throws Exception ;

  public void onRemove(ExoCache cache, Serializable key, Object value) throws Exception ;

  public void onPut(ExoCache cache, Serializable key, Object value) throws Exception ;

  public void onGet(ExoCache cache, Serializable key, Object value) throws Exception ;

  public void onClearCache(ExoCache cache) throws Exception ;
}
