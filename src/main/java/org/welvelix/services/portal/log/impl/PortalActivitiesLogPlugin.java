/*
 * Collects portal access statistics per portal owner and hourly slot in a FIFOExoCache and
 * persists them through Hibernate. Logging updates the entry of the current slot, and updateTime
 * moves the previous slot's entries into logsToSave_. saveMonitorData, savePrevTimeSlotMonitorData
 * and onExpire hand entries to savePortalLogData, which inserts new rows or adds counts to stored
 * ones. Queries return rows as a paged list or as per-owner sums for charts.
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
import org.welvelix.services.portal.log.PortalLogData;
import org.welvelix.services.portal.log.Query;
import org.hibernate.Session;

public class PortalActivitiesLogPlugin extends BaseComponentPlugin implements CacheListener {
	
	private FIFOExoCache portalActivitiesLogCache_;
	/**
	 * Holds entries of past slots until savePrevTimeSlotMonitorData writes them, and is the
	 * monitor shared by logging, slot changes and saveMonitorData.
	 */
	private List<Object> logsToSave_ = new LinkedList<Object>();
	private int currentTimeIndex_;
	private Date currentTimeSlot_;
	private HibernateService hservice_ ;
	private CacheService cservice_ ;
	/**
	 * Suffix of the current slot, appended to the owner to form cache keys and row ids.
	 */
	private String uniqueId_ ; 

	public PortalActivitiesLogPlugin(HibernateService hservice, CacheService cservice) throws Exception {
		hservice_ = hservice ;
		cservice_ = cservice ;
		portalActivitiesLogCache_= (FIFOExoCache) cservice_.getCacheInstance("PortalActivitiesLogCache");
		// The listener registration lets onExpire persist entries the cache expires; updateTime
		// sets the slot fields that every key depends on.
		portalActivitiesLogCache_.addCacheListener(this);
		updateTime();
	}
	
	// Starts a new hourly slot; entries of the previous slot are queued for saving
	public void updateTime() throws Exception {
		GregorianCalendar calendar = new GregorianCalendar();
		// Slot start is the hour boundary and the index is HOUR_OF_DAY, 0 to 23, so an access at
		// 23:50 gets index 23.
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		currentTimeSlot_ = calendar.getTime();
		currentTimeIndex_ = calendar.get(GregorianCalendar.HOUR_OF_DAY);
		// For the 9:00 slot this yields /YYYY-M-D/9, and an owner's key is the owner name followed
		// by that suffix.
		uniqueId_ = "/" + String.valueOf(calendar.get(GregorianCalendar.YEAR)) + "-"
						+ String.valueOf(calendar.get(GregorianCalendar.MONTH) + 1) + "-"
						+ String.valueOf(calendar.get(GregorianCalendar.DATE)) + "/"
						+ String.valueOf(currentTimeIndex_);
		if (!portalActivitiesLogCache_.isEmpty()) {
			synchronized (logsToSave_) {
				logsToSave_.addAll(portalActivitiesLogCache_.getCachedObjects());
				portalActivitiesLogCache_.clearCache();
			}
		}
	}

	public int getCurrentTimeIndex() { return currentTimeIndex_; }

	/**
	 * Exceptions inside are caught and printed, so a logging failure never reaches the caller.
	 */
	public void logPortalAccess(String portalId, String portalOwner, long exeTime, boolean error) {
		getOrCreatePortalLogData(portalId, portalOwner, exeTime, error);
	}
	
	private void getOrCreatePortalLogData(String portalId, String portalOwner, long exeTime, boolean error) {
		try {
			// Keyed by owner, not portal id. Accesses to different portals of one owner share an
			// entry, which keeps the portalId of its first access. Under the lock of updateTime and
			// saveMonitorData, so that no access is lost between looking an entry up, adding it and
			// moving it out.
			synchronized (logsToSave_) {
				PortalLogDataImpl impl = (PortalLogDataImpl) portalActivitiesLogCache_.get(portalOwner + uniqueId_);
				if (impl == null) {
					impl = new PortalLogDataImpl();
					// The first access sets the id to the cache key, so savePortalLogData can find
					// the saved row again by that id.
					impl.logPortalAccess(portalOwner + uniqueId_, portalId, portalOwner, currentTimeSlot_,
																			currentTimeIndex_, exeTime, error);
					portalActivitiesLogCache_.put(portalOwner + uniqueId_, impl);
				} else {
					// accumulate data
					impl.updatePortalAccess(exeTime, error);
				}
			}
		} catch(Exception ex) {ex.printStackTrace(); }
	}
	
	/**
	 * One write at a time per plugin: the row is looked up by id, then the given object is saved
	 * as new or its counts are merged into the stored row, and the flush sends the change to the
	 * database.
	 */
	public synchronized void savePortalLogData(PortalLogData data) throws Exception {
		Session session = hservice_.openSession();
		PortalLogDataImpl impl = (PortalLogDataImpl)session.get(PortalLogDataImpl.class, data.getId());
		if (impl == null) {
			impl = (PortalLogDataImpl)data;
			session.save(impl);
		} else {
			impl.merge((PortalLogDataImpl)data);
			session.update(impl);
		}
		session.flush();
	}
	
	public PageList getPortalLogDatas(Query q) throws Exception {
		ObjectQuery oq = new ObjectQuery(PortalLogDataImpl.class);
		oq.addGT("timeSlot", q.getFromTimeSlot());
		oq.addLT("timeSlot", q.getToTimeSlot());
		oq.addGT("accessCounter", q.getCounter());
		String componentId = q.getComponentId();
		// The filter on portalOwner is added only for a non-empty componentId.
		if (!componentId.equals("") || componentId.length() > 0) {
			oq.addLIKE("portalOwner", componentId);
		}
		// Desc or Asc sorts by timeSlot; other values add no sort.
		if(q.getOrder() != "" && q.getOrder().equals("Desc")){
			oq.setDescOrderBy("timeSlot");
		}else if(q.getOrder() != "" && q.getOrder().equals("Asc")){
			oq.setAscOrderBy("timeSlot");
		}
		return new DBObjectPageList(hservice_, oq);
	}
	
	public List getPortalLogChartDatas(Query q) throws Exception {
		ObjectQuery oq = new ObjectQuery(PortalLogDataImpl.class);
		// Each result row is a portalOwner with its summed access count, error count and access
		// time.
		oq.addSelect("portalOwner");
		oq.addSUM("accessCounter");
		oq.addSUM("errorCounter");
		oq.addSUM("summaryAccessTime");
		
		if(q.getMostAccess() !="" && q.getMostAccess().equals("most24")){
			GregorianCalendar calendar = new GregorianCalendar();
			oq.addLT("timeSlot", calendar.getTime());
			// most24 reaches back one calendar day from now; on the first of a month, day 0
			// resolves under the lenient default calendar to the previous month's last day.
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
		
		// Same accessCounter threshold as the paged query, applied in every mode.
		oq.addGT("accessCounter", q.getCounter());
		String componentId = q.getComponentId();
		if (!componentId.equals("") || componentId.length() > 0) {
			oq.addLIKE("portalOwner", componentId);
		}
		oq.setGroupBy("portalOwner");
		String groupQueryString = oq.getHibernateGroupByQuery();
		
		Session session = hservice_.openSession();
		// most24 and overall list owners by summed access count, highest first.
		if(q.getMostAccess() !=""){
			groupQueryString = groupQueryString.concat(" order by sum(o.accessCounter) desc ");
		}
		org.hibernate.Query query = session.createQuery(groupQueryString);
		oq.setParameters(query);
		return query.list();
	}
	
	public void saveMonitorData() throws Exception {
		List cacheObjectList = null;
		synchronized (logsToSave_) {
			// The lock is held only while the current entries are taken, not during the database
			// writes below.
			cacheObjectList = portalActivitiesLogCache_.removeCachedObjects();
		}
		for (int i = 0; i < cacheObjectList.size(); i++) {
			PortalLogDataImpl data = (PortalLogDataImpl)cacheObjectList.get(i);
			savePortalLogData(data);
		}
	}
	
	public void savePrevTimeSlotMonitorData() throws Exception {
		// Early exit when the queue is empty; copying and clearing under the lock lets logging
		// continue while the rows are written.
		if (logsToSave_.size() == 0) return;
		List<Object> list = null;
		synchronized (logsToSave_) {
			list = new ArrayList<Object>(logsToSave_);
			logsToSave_.clear();
		}
		for (int i = 0; i < list.size(); i++) {
			PortalLogDataImpl data = (PortalLogDataImpl)list.get(i);
			savePortalLogData(data);
		}
	}
	
	public void onExpire(ExoCache cache, Serializable key, Object value) throws Exception {
		// An entry the cache expires is persisted immediately so its counts are kept.
		PortalLogDataImpl data = (PortalLogDataImpl)value;
		savePortalLogData(data);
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
