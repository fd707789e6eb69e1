/*
 * A cache listener whose callbacks all have empty bodies, so registering it with an ExoCache
 * leaves expiry, removal, put, get and clear events without any handling.
 */
package org.welvelix.services.portal.log.impl;

import java.io.Serializable;

import org.welvelix.services.cache.CacheListener;
import org.welvelix.services.cache.ExoCache;

public class LogDataCacheListener implements CacheListener {

	public void onExpire(ExoCache cache, Serializable key, Object value) throws Exception {
	}
	
	public void onRemove(ExoCache cache, Serializable key, Object value) throws Exception {
	}
	
	public void onPut(ExoCache cache, Serializable key, Object value) throws Exception {
	}
	
	public void onGet(ExoCache cache, Serializable key, Object value) throws Exception {
	}
	
	public void onClearCache(ExoCache cache) throws Exception {
	}

}
