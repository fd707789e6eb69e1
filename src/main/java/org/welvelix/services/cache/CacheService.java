package org.welvelix.services.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * The portal's caches, one by name: each one a {@link FIFOExoCache} of
 * {@link #DEFAULT_MAX_SIZE} entries.
 */
public class CacheService {

  public static final int DEFAULT_MAX_SIZE = 1000 ;

  private Map<String, ExoCache> caches_ = new HashMap<String, ExoCache>() ;

  public synchronized ExoCache getCacheInstance(String name) {
    ExoCache cache = caches_.get(name) ;
    if(cache == null) caches_.put(name, cache = new FIFOExoCache(DEFAULT_MAX_SIZE)) ;
    return cache ;
  }
}
