package org.welvelix.services.cache;

import java.io.Serializable;
import java.util.List;

/**
 * A cache of values by key, in memory.
 */
public interface ExoCache {

  public Object get(Serializable key) throws Exception ;

  public void put(Serializable key, Object value) throws Exception ;

  public boolean isEmpty() ;

  /** A copy of the values. */
  public List getCachedObjects() ;

  /** Empties the cache; no entry is expired. */
  public void clearCache() throws Exception ;

  /** Empties the cache and returns its values; no entry is expired. */
  public List removeCachedObjects() throws Exception ;

  public void addCacheListener(CacheListener listener) ;
}
