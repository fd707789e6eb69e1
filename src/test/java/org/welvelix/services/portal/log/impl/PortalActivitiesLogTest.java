/*
 * Checks the portal activities log: logged accesses reach the database as page and portal rows per
 * time slot when the save job runs, when the time-slot job runs, or when an entry is pushed out of
 * the page cache. Rows are read back with HQL and summed with merge, because one page or owner can
 * have rows for several slots. Most tests use names made unique with nanoTime so rows of other
 * tests do not mix in, and storeEarlier inserts older rows to test range queries and charts.
 */
package org.welvelix.services.portal.log.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Session;
import org.junit.Test;
import org.welvelix.container.PortalContainer;
import org.welvelix.portal.PortalClient;
import org.welvelix.portal.PortalTestServer;
import org.welvelix.services.cache.CacheService;
import org.welvelix.services.cache.FIFOExoCache;
import org.welvelix.services.database.HibernateService;
import org.welvelix.services.portal.log.PortalActivitiesLogService;
import org.welvelix.services.portal.log.Query;
import org.welvelix.services.scheduler.JobContext;

public class PortalActivitiesLogTest {

  /**
   * One hour in milliseconds, used to round times to whole hours.
   */
  static final long HOUR = 3600000L ;

  private PortalActivitiesLogService log() throws Exception {
    PortalTestServer.url("/") ;
    return (PortalActivitiesLogService) PortalContainer.getComponent(PortalActivitiesLogService.class) ;
  }

  private void save() throws Exception { new PeriodicSaveLogDataJob().execute(new JobContext()) ; }

  /** The stored rows of a class whose field has the value. */
  private List rows(Class type, String field, String value) throws Exception {
    HibernateService hibernate = (HibernateService) PortalContainer.getComponent(HibernateService.class) ;
    // The field name is part of the HQL text while the value is bound as parameter v; the list
    // holds the rows of every slot.
    return hibernate.openSession().createQuery("from " + type.getName() + " o where o." + field + " = :v").setParameter("v", value).list() ;
  }

  /** The totals of the stored rows of a page. */
  private PageLogDataImpl page(String pageId) throws Exception {
    PageLogDataImpl total = new PageLogDataImpl() ;
    // Sums all rows of the page into one object, so totals are compared across slots.
    for(Object row : rows(PageLogDataImpl.class, "pageId", pageId)) total.merge((PageLogDataImpl) row) ;
    return total ;
  }

  private PortalLogDataImpl portal(String owner) throws Exception {
    PortalLogDataImpl total = new PortalLogDataImpl() ;
    for(Object row : rows(PortalLogDataImpl.class, "portalOwner", owner)) total.merge((PortalLogDataImpl) row) ;
    return total ;
  }

  /** A stored row of an earlier slot, hours before the current one. */
  private void storeEarlier(String pageId, String owner, int hours, long count) throws Exception {
    // Rounds the current time down to the hour and steps back: if currentTimeMillis / HOUR is
    // 480000, hours 5 gives a slot at 479995 * HOUR.
    Date slot = new Date(((System.currentTimeMillis() / HOUR) - hours) * HOUR) ;
    PageLogDataImpl page = new PageLogDataImpl() ;
    // The row id is the page id plus /earlier and the hour count, such as ...a/earlier5, which the
    // range assertions expect; the counter is then overwritten with count.
    page.logPageAccess(pageId + "/earlier" + hours, pageId, owner, slot, 0, 10, false) ;
    page.setAccessCounter(count) ;
    PortalLogDataImpl portal = new PortalLogDataImpl() ;
    portal.logPortalAccess(owner + "/earlier" + hours, "portal", owner, slot, 0, 10, false) ;
    portal.setAccessCounter(count) ;
    Session session = ((HibernateService) PortalContainer.getComponent(HibernateService.class)).openSession() ;
    session.save(page) ;
    session.save(portal) ;
    session.flush() ;
  }

  private Query query(String owners, long counter, String order, int fromHours, int toHours) {
    Query q = new Query() ;
    q.setComponentId(owners) ;
    q.setCounter(counter) ;
    q.setOrder(order) ;
    // The window runs from fromHours before now to toHours after it, so 2 and 1 cover the current
    // slot but not one 5 hours back, while 8 covers both.
    q.setFromTimeSlot(new Date(System.currentTimeMillis() - fromHours * HOUR)) ;
    q.setToTimeSlot(new Date(System.currentTimeMillis() + toHours * HOUR)) ;
    return q ;
  }

  private List<String> ids(List rows) {
    List<String> ids = new ArrayList<String>() ;
    for(Object row : rows) ids.add(row instanceof PageLogDataImpl ? ((PageLogDataImpl) row).getId() : ((PortalLogDataImpl) row).getId()) ;
    return ids ;
  }

  private String chart(List rows) {
    StringBuilder b = new StringBuilder() ;
    // Each chart row is an Object[] printed as [id, count, errors, time], the format of the
    // expected strings.
    for(Object row : rows) b.append(java.util.Arrays.toString((Object[]) row)) ;
    return b.toString() ;
  }

  @Test
  public void countsThePagesTheUsersOpen() throws Exception {
    log() ;
    // Saving first flushes counts left by earlier tests, so the differences below hold only this
    // test's accesses.
    save() ;
    PageLogDataImpl before = page("cms-admin") ;
    PortalLogDataImpl adminBefore = portal("admin"), demoBefore = portal("demo") ;
    PortalClient admin = new PortalClient("admin", "admin") ;
    for(int i = 0; i < 3; i++) admin.get("/portal/faces/cms-admin") ;
    new PortalClient("demo", "demo").get("/portal/faces/cms-admin") ;
    new PortalClient("demo", "demo").get("/portal/faces/no-such-portlet") ;
    save() ;
    PageLogDataImpl after = page("cms-admin") ;
    PortalLogDataImpl adminAfter = portal("admin"), demoAfter = portal("demo") ;
    // Three admin visits and one demo visit make 4 on the page, and 3 and 1 for the two owners.
    assertEquals(4, after.getAccessCounter() - before.getAccessCounter()) ;
    assertEquals(3, adminAfter.getAccessCounter() - adminBefore.getAccessCounter()) ;
    assertEquals(1, demoAfter.getAccessCounter() - demoBefore.getAccessCounter()) ;
    // The time added to the page equals the time added for the two owners together.
    assertEquals(after.getSummaryAccessTime() - before.getSummaryAccessTime(),
        adminAfter.getSummaryAccessTime() - adminBefore.getSummaryAccessTime() + demoAfter.getSummaryAccessTime() - demoBefore.getSummaryAccessTime()) ;
    assertTrue(rows(PageLogDataImpl.class, "pageId", "no-such-portlet").isEmpty()) ;
  }

  @Test
  public void aSecondSaveMergesIntoTheSameRows() throws Exception {
    String name = "merged" + System.nanoTime() ;
    log().logPageAccess(name, name, 10, false) ;
    log().logPageAccess(name, name, 20, false) ;
    log().logPortalAccess("portal", name, 10, false) ;
    save() ;
    log().logPageAccess(name, name, 5, true) ;
    log().logPortalAccess("portal", name, 7, true) ;
    save() ;
    PageLogDataImpl page = page(name) ;
    // 3 accesses, 1 error and 10 + 20 + 5 = 35, with one row each, show that the second save added
    // to the first row instead of making a new one.
    assertEquals(3, page.getAccessCounter()) ;
    assertEquals(1, page.getAccessErrorCounter()) ;
    assertEquals(35, page.getSummaryAccessTime()) ;
    assertEquals(1, rows(PageLogDataImpl.class, "pageId", name).size()) ;
    assertEquals(1, rows(PortalLogDataImpl.class, "portalOwner", name).size()) ;
    PortalLogDataImpl portal = portal(name) ;
    assertEquals(2, portal.getAccessCounter()) ;
    assertEquals(1, portal.getErrorCounter()) ;
    assertEquals(17, portal.getSummaryAccessTime()) ;
  }

  @Test
  public void listsTheRowsOfARangeAboveACountForOwners() throws Exception {
    String name = "listed" + System.nanoTime() ;
    for(int i = 0; i < 3; i++) log().logPageAccess(name + "a", name + "a", 1, false) ;
    log().logPageAccess(name + "b", name + "b", 1, false) ;
    for(int i = 0; i < 3; i++) log().logPortalAccess("portal", name + "a", 1, false) ;
    log().logPortalAccess("portal", name + "b", 1, false) ;
    save() ;
    // An older row of a, 5 hours back with count 4, lies only inside the 8-hour windows below.
    storeEarlier(name + "a", name + "a", 5, 4) ;
    // The id of b's current row minus its page id is the slot part, which joined to a page id
    // gives that page's current row id.
    String slot = ((PageLogDataImpl) rows(PageLogDataImpl.class, "pageId", name + "b").get(0)).getId().substring((name + "b").length()) ;
    List<String> recent = ids(log().getPageLogDatas(query(name + "%", 0, "Desc", 2, 1)).getAll()) ;
    assertEquals(2, recent.size()) ;
    assertTrue(recent.contains(name + "a" + slot) && recent.contains(name + "b" + slot)) ;
    // With counter 1, b with one access drops out and a with three stays, so a row's count must be
    // above the counter.
    assertEquals(List.of(name + "a" + slot), ids(log().getPageLogDatas(query(name + "%", 1, "Desc", 2, 1)).getAll())) ;
    assertEquals(List.of(name + "b" + slot), ids(log().getPageLogDatas(query(name + "b", 0, "Asc", 2, 1)).currentPage())) ;
    // Desc puts the current row of a first although the earlier count 4 is higher, so the order
    // follows the time slot, not the count.
    assertEquals(List.of(name + "a" + slot, name + "a/earlier5"), ids(log().getPageLogDatas(query(name + "a", 0, "Desc", 8, 1)).getAll())) ;
    assertEquals(List.of(name + "a/earlier5", name + "a" + slot), ids(log().getPageLogDatas(query(name + "a", 0, "Asc", 8, 1)).getAll())) ;
    assertEquals(List.of(name + "a" + slot, name + "a/earlier5"), ids(log().getPortalLogDatas(query(name + "a", 2, "Desc", 8, 1)).getAll())) ;
    assertEquals(List.of(name + "a/earlier5", name + "a" + slot), ids(log().getPortalLogDatas(query(name + "a%", 2, "Asc", 8, 1)).getAll())) ;
    assertEquals(3, log().getPortalLogDatas(query(name + "%", 0, "", 8, 1)).getAvailable()) ;
  }

  @Test
  public void chartsTheTotalsPerPageAndPerOwner() throws Exception {
    String name = "charted" + System.nanoTime() ;
    for(int i = 0; i < 3; i++) log().logPageAccess(name + "a", name + "a", 10, i == 0) ;
    log().logPageAccess(name + "b", name + "b", 10, false) ;
    for(int i = 0; i < 3; i++) log().logPortalAccess("portal", name + "a", 10, i == 0) ;
    log().logPortalAccess("portal", name + "b", 10, false) ;
    save() ;
    // b gets older rows 5 and 50 hours back with counts 5 and 6; each carries time 10, as the sums
    // below show.
    storeEarlier(name + "b", name + "b", 5, 5) ;
    storeEarlier(name + "b", name + "b", 50, 6) ;
    Query q = query(name + "%", 0, "", 2, 1) ;
    q.setMostAccess("range") ;
    // range keeps to the query window, so only the current rows count, listed highest count first.
    assertEquals("[" + name + "a, 3, 1, 30][" + name + "b, 1, 0, 10]", chart(log().getPageLogChartDatas(q))) ;
    assertEquals("[" + name + "a, 3, 1, 30][" + name + "b, 1, 0, 10]", chart(log().getPortalLogChartDatas(q))) ;
    q.setMostAccess("most24") ;
    // most24 takes the last 24 hours whatever the window: b has 1 + 5 = 6 accesses and 10 + 10 =
    // 20 time, ahead of a's 3, while the row 50 hours back is left out.
    assertEquals("[" + name + "b, 6, 0, 20][" + name + "a, 3, 1, 30]", chart(log().getPageLogChartDatas(q))) ;
    assertEquals("[" + name + "b, 6, 0, 20][" + name + "a, 3, 1, 30]", chart(log().getPortalLogChartDatas(q))) ;
    q.setMostAccess("overall") ;
    q.setCounter(1) ;
    // overall reaches the row 50 hours back, and counter 1 leaves out b's current row with one
    // access: 5 + 6 = 11 and time 20.
    assertEquals("[" + name + "b, 11, 0, 20][" + name + "a, 3, 1, 30]", chart(log().getPageLogChartDatas(q))) ;
    assertEquals("[" + name + "b, 11, 0, 20][" + name + "a, 3, 1, 30]", chart(log().getPortalLogChartDatas(q))) ;
  }

  @Test
  public void aNewSlotSavesThePreviousSlotsCounts() throws Exception {
    String name = "slotted" + System.nanoTime() ;
    log().logPageAccess(name, name, 4, false) ;
    log().logPageAccess(name, name, 4, false) ;
    log().logPortalAccess("portal", name, 4, false) ;
    // The time-slot job stores the pending counts on its own, with no save.
    new PeriodicTimeSlotJob().execute(new JobContext()) ;
    assertEquals(2, page(name).getAccessCounter()) ;
    assertEquals(1, portal(name).getAccessCounter()) ;
    save() ;
    // The save after it must not add them again, so the counts stay 2 and 1.
    assertEquals(2, page(name).getAccessCounter()) ;
    assertEquals(1, portal(name).getAccessCounter()) ;
  }

  @Test
  public void aCacheEvictionSavesTheEvictedEntry() throws Exception {
    String name = "evicted" + System.nanoTime() ;
    log().logPageAccess(name, name, 3, true) ;
    // The cache's maximum size is read so that this many further entries overflow it by one.
    int size = ((FIFOExoCache) ((CacheService) PortalContainer.getComponent(CacheService.class)).getCacheInstance("PageActivitiesLogCache")).getMaxSize() ;
    for(int i = 0; i < size; i++) log().logPageAccess(name + "-" + i, name, 1, false) ;
    PageLogDataImpl page = page(name) ;
    // The stored row carries exactly the first entry's 1 access, 1 error and time 3, so that entry
    // was written out when the cache pushed it out.
    assertEquals(1, page.getAccessCounter()) ;
    assertEquals(1, page.getAccessErrorCounter()) ;
    assertEquals(3, page.getSummaryAccessTime()) ;
  }
}
