/*
 * Holds cached values in a map that keeps the order of first insertion, and drops the oldest
 * entries once the count passes the size limit. Every method touches the map only inside the
 * object's lock. It collects what listeners need to see there and notifies them afterwards, so a
 * listener that calls back into the cache cannot deadlock on it. The expired entries of a put are
 * reported after that put's onPut, listener by listener.
 */
package org.welvelix.services.cache;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A cache of at most <code>maxSize</code> entries: past it, the oldest entries are evicted and
 * handed to the listeners' <code>onExpire</code>. Listeners are called outside the cache's lock.
 */
public class FIFOExoCache implements ExoCache {

  private int maxSize_ ;
  /**
   * Insertion order means putting an existing key again replaces its value but keeps its place, so
   * eviction goes by first insertion, not by last use.
   */
  private LinkedHashMap<Serializable, Object> entries_ = new LinkedHashMap<Serializable, Object>() ;
  /**
   * A copy-on-write list lets the loops iterate outside the lock while addCacheListener runs
   * concurrently.
   */
  private List<CacheListener> listeners_ = new CopyOnWriteArrayList<CacheListener>() ;

  public FIFOExoCache(int maxSize) { maxSize_ = maxSize ; }

  public int getMaxSize() { return maxSize_ ; }

  public Object get(Serializable key) throws Exception {
    Object value ;
    synchronized(this) { value = entries_.get(key) ; }
    // Listeners also see misses, with a null value.
    for(CacheListener listener : listeners_) listener.onGet(this, key, value) ;
    return value ;
  }

  public void put(Serializable key, Object value) throws Exception {
    // Evicted entries are gathered under the lock and reported only after it is released.
    List<Map.Entry<Serializable, Object>> expired = new ArrayList<Map.Entry<Serializable, Object>>() ;
    synchronized(this) {
      entries_.put(key, value) ;
      // The iterator starts at the oldest entry. For example, with a limit of 2 and puts a, b, c,
      // only a is removed. With a limit of 0 or below, the entry just put is evicted at once.
      for(Iterator<Map.Entry<Serializable, Object>> i = entries_.entrySet().iterator(); entries_.size() > maxSize_;) {
        // The entry is copied because it may not stay valid after the iterator removes it.
        expired.add(new AbstractMap.SimpleEntry<Serializable, Object>(i.next())) ;
        i.remove() ;
      }
    }
    for(CacheListener listener : listeners_) {
      listener.onPut(this, key, value) ;
      for(Map.Entry<Serializable, Object> entry : expired) listener.onExpire(this, entry.getKey(), entry.getValue()) ;
    }
  }

  public synchronized boolean isEmpty() { return entries_.isEmpty() ; }

  public synchronized List getCachedObjects() { return new ArrayList<Object>(entries_.values()) ; }

  public void clearCache() throws Exception {
    // Clearing reports only onClearCache, never onRemove or onExpire for each entry.
    synchronized(this) { entries_.clear() ; }
    for(CacheListener listener : listeners_) listener.onClearCache(this) ;
  }

  public List removeCachedObjects() throws Exception {
    Map<Serializable, Object> removed ;
    synchronized(this) {
      // The snapshot keeps the order, so listeners and the returned list see the entries oldest
      // first.
      removed = new LinkedHashMap<Serializable, Object>(entries_) ;
      entries_.clear() ;
    }
    for(CacheListener listener : listeners_) {
      for(Map.Entry<Serializable, Object> entry : removed.entrySet()) listener.onRemove(this, entry.getKey(), entry.getValue()) ;
    }
    return new ArrayList<Object>(removed.values()) ;
  }

  public void addCacheListener(CacheListener listener) { listeners_.add(listener) ; }
}
