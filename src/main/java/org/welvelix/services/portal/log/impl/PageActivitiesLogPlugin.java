/*
 * Counts page accesses per page and hourly slot in a FIFOExoCache and writes the counts to the
 * database through Hibernate. logPageAccess creates or updates the cache entry of the current
 * slot, and updateTime starts a new slot and queues the old entries in logsToSave_.
 * saveMonitorData, savePrevTimeSlotMonitorData and onExpire all write through savePageLogData,
 * which inserts a new row or adds counts to a stored one. Two query methods read the rows back, as
 * a paged list or as per-page sums for charts.
 */
package org.welvelix.services.portal.log.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

import org.welvelix.commons.utils.PageList;
import org.welvelix.container.component.BaseComponentPlugin;
import org.welvelix.services.cache.CacheListener;
import org.welvelix.services.cache.CacheService;
import org.welvelix.services.cache.ExoCache;
import org.welvelix.services.cache.FIFOExoCache;
import org.welvelix.services.database.DBObjectPageList;
import org.welvelix.services.database.HibernateService;
import org.welvelix.services.database.ObjectQuery;
import org.welvelix.services.portal.log.PageLogData;
import org.welvelix.services.portal.log.Query;
import org.hibernate.Session;

public class PageActivitiesLogPlugin extends BaseComponentPlugin implements CacheListener {
	
	private FIFOExoCache pageActivitiesLogCache_;
	/**
	 * Entries of finished slots waiting for savePrevTimeSlotMonitorData; the list is also the lock
	 * under which cache entries are looked up and moved out.
	 */
	private List<Object> logsToSave_ = new LinkedList<Object>();
	private int currentTimeIndex_;
	private Date currentTimeSlot_;
	/**
	 * Key suffix of the current slot, /YYYY-M-D/H with the month counted from 1 and no zero
	 * padding, e.g. /YYYY-M-D/14 for the 14:00 slot.
	 */
	private String uniqueId_ ; 
	private HibernateService hservice_ ;
	private CacheService cservice_ ;

	public PageActivitiesLogPlugin(HibernateService hservice, CacheService cservice) throws Exception {
		hservice_ = hservice ;
		cservice_ = cservice ;
		pageActivitiesLogCache_= (FIFOExoCache) cservice_.getCacheInstance("PageActivitiesLogCache");
		// Registered so that an entry the cache expires is saved by onExpire rather than dropped;
		// updateTime must run before any logging, or keys would end in null.
		pageActivitiesLogCache_.addCacheListener(this);
		updateTime();
	}
	
	// Starts a new hourly slot; entries of the previous slot are queued for saving
	public void updateTime() throws Exception {
		GregorianCalendar calendar = new GregorianCalendar();
		
		// Truncates the current time to the hour: an access at 14:37:12 falls in the slot starting
		// 14:00:00.000 with index 14.
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		currentTimeSlot_ = calendar.getTime();
		currentTimeIndex_ = calendar.get(GregorianCalendar.HOUR_OF_DAY);
		uniqueId_ = "/" + String.valueOf(calendar.get(GregorianCalendar.YEAR)) + "-"
						+ String.valueOf(calendar.get(GregorianCalendar.MONTH) + 1) + "-"
						+ String.valueOf(calendar.get(GregorianCalendar.DATE)) + "/"
						+ String.valueOf(currentTimeIndex_);
		// Copy and clear happen under the logging lock, so no access can be added to the cache
		// between them and then lost.
		if (!pageActivitiesLogCache_.isEmpty()) {
			synchronized (logsToSave_) {
				logsToSave_.addAll(pageActivitiesLogCache_.getCachedObjects());
				pageActivitiesLogCache_.clearCache();
			}
		}
	}

	public int getCurrentTimeIndex() { return currentTimeIndex_; }

	/**
	 * Exceptions from the cache update are caught and printed, so the caller never sees them and
	 * that access goes uncounted.
	 */
	public void logPageAccess(String pageId, String pageOwner, long exeTime, boolean error) {
		getOrCreatePageLogData(pageId, pageOwner, exeTime, error);
	}
	
	private void getOrCreatePageLogData(String pageId, String pageOwner, long exeTime,
																			boolean error) {
		try {
			// One cache entry per page and slot. The key is also the database id that
			// savePageLogData looks up. Under the lock of updateTime and saveMonitorData, so that
			// no access is lost between looking an entry up, adding it and moving it out.
			synchronized (logsToSave_) {
				PageLogDataImpl impl = (PageLogDataImpl) pageActivitiesLogCache_.get(pageId + uniqueId_);
				if (impl == null) {
					impl = new PageLogDataImpl();
					// A new entry starts at one access, one error if error is set, and exeTime as
					// its summed time.
					impl.logPageAccess(pageId + uniqueId_, pageId, pageOwner, currentTimeSlot_, currentTimeIndex_, exeTime, error);
					pageActivitiesLogCache_.put(pageId + uniqueId_, impl);
				} else impl.updateLogAccess(exeTime, error);
			}
		} catch(Exception ex) {ex.printStackTrace(); }
	}
	
	/**
	 * Synchronized on the plugin, so the jobs and onExpire write one record at a time and two
	 * merges into the same row cannot interleave.
	 */
	public synchronized void savePageLogData(PageLogData data) throws Exception {
		Session session = hservice_.openSession();
		PageLogDataImpl impl = (PageLogDataImpl)session.get(PageLogDataImpl.class, data.getId());
		if (impl == null) {
			impl = (PageLogDataImpl)data;
			session.save(impl);
		} else {
			// A row for this slot already exists, for example from an earlier saveMonitorData run
			// in the same hour, so its counts are increased by the cached ones.
			impl.merge((PageLogDataImpl)data);
			session.update(impl);
		}
		session.flush();
	}

	public PageList getPageLogDatas(Query q) throws Exception {
		ObjectQuery oq = new ObjectQuery(PageLogDataImpl.class);
		oq.addGT("timeSlot", q.getFromTimeSlot());
		oq.addLT("timeSlot", q.getToTimeSlot());
		oq.addGT("accessCounter", q.getCounter());
		String componentId = q.getComponentId();
		// Only a non-empty componentId adds the LIKE filter on pageOwner.
		if (!componentId.equals("") || componentId.length() > 0) {
			oq.addLIKE("pageOwner", componentId);
		}
		// Desc or Asc sorts on timeSlot; any other value adds no ordering.
		if(q.getOrder() != "" && q.getOrder().equals("Desc")){
			oq.setDescOrderBy("timeSlot");
		}else if(q.getOrder() != "" && q.getOrder().equals("Asc")){
			oq.setAscOrderBy("timeSlot");
		}
		return new DBObjectPageList(hservice_, oq);
	}

	public List getPageLogChartDatas(Query q) throws Exception {
		ObjectQuery oq = new ObjectQuery(PageLogDataImpl.class);
		oq.addSelect("pageId");
		oq.addSUM("accessCounter");
		oq.addSUM("accessErrorCounter");
		oq.addSUM("summaryAccessTime");
		
		// most24 spans from the same time on the previous day up to now; GregorianCalendar is
		// lenient by default, so on the first of a month day 0 rolls back to the previous month's
		// last day.
		if(q.getMostAccess() !="" && q.getMostAccess().equals("most24")){
			GregorianCalendar calendar = new GregorianCalendar();
			oq.addLT("timeSlot", calendar.getTime());
			int dateBefore = calendar.get(Calendar.DATE) - 1;
			calendar.set(Calendar.DATE, dateBefore);
			oq.addGT("timeSlot", calendar.getTime());
		}else if(q.getMostAccess() !="" && q.getMostAccess().equals("overall")){
			GregorianCalendar calendar = new GregorianCalendar();
			oq.addLT("timeSlot", calendar.getTime());
		}else{
			oq.addGT("timeSlot", q.getFromTimeSlot());
			oq.addLT("timeSlot", q.getToTimeSlot());
		}
		
		oq.addGT("accessCounter", q.getCounter());
		
		String componentId = q.getComponentId();
		if (!componentId.equals("") || componentId.length() > 0) {
			oq.addLIKE("pageOwner", componentId);
		}
		oq.setGroupBy("pageId");
		String groupQueryString = oq.getHibernateGroupByQuery();
		// For most24 and overall, the pages with the highest summed accessCounter come first.
		if(q.getMostAccess() !=""){
			groupQueryString = groupQueryString.concat(" order by sum(o.accessCounter) desc ");
		}
		Session session = hservice_.openSession();
		org.hibernate.Query query = session.createQuery(groupQueryString);
		oq.setParameters(query);
		return query.list();
	}
	
	/**
	 * The lock is held only while the entries are taken; the database writes run after it.
	 * Accesses arriving later start new entries for the same keys, which a later save merges into
	 * the stored rows.
	 */
	public void saveMonitorData() throws Exception {
		List cacheObjectList = null;
		synchronized (logsToSave_) {
			cacheObjectList = pageActivitiesLogCache_.removeCachedObjects();
		}
		for (int i = 0; i < cacheObjectList.size(); i++) {
			PageLogDataImpl data = (PageLogDataImpl)cacheObjectList.get(i);
			savePageLogData(data);
		}
	}
	
	public void savePrevTimeSlotMonitorData() throws Exception {
		// Returns early when nothing is queued; otherwise the queue is copied and emptied under
		// the lock and written afterwards.
		if (logsToSave_.size() == 0) return;
		List<Object> list = null;
		synchronized (logsToSave_) {
			list = new ArrayList<Object>(logsToSave_);
			logsToSave_.clear();
		}
		for (int i = 0; i < list.size(); i++) {
			PageLogDataImpl data = (PageLogDataImpl)list.get(i);
			savePageLogData(data);
		}
	}
	
	public void onExpire(ExoCache cache, Serializable key, Object value) throws Exception {
		// Writes an expired entry at once, merging it with any row already saved for the same
		// slot.
		PageLogDataImpl data = (PageLogDataImpl)value;
		savePageLogData(data);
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
