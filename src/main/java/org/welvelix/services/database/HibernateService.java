package org.welvelix.services.database;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.welvelix.container.PortalContainer;

/**
 * Hibernate on the H2 database <code>database/welvelix</code> of the data folder, with the
 * settings of <code>conf/hibernate.properties</code> (autocommitting connections) and every
 * mapping <code>conf/hibernate/*.hbm.xml</code>.
 */
public class HibernateService implements AutoCloseable {

  private SessionFactory factory_ ;
  private ThreadLocal<Session> sessions_ = new ThreadLocal<Session>() ;

  public HibernateService() throws Exception {
    Properties settings = new Properties() ;
    try (InputStream in = getClass().getClassLoader().getResourceAsStream("conf/hibernate.properties")) { settings.load(in) ; }
    File database = new File(PortalContainer.getInstance().getDataDirectory(), "database/welvelix") ;
    settings.setProperty("hibernate.connection.url", "jdbc:h2:file:" + database.getAbsolutePath()) ;
    Configuration configuration = new Configuration().addProperties(settings) ;
    for(URL url : PortalContainer.getResources("conf/hibernate", ".hbm.xml")) configuration.addURL(url) ;
    factory_ = configuration.buildSessionFactory() ;
  }

  /**
   * A new session for the calling thread. Its callers neither commit nor close their sessions:
   * the thread's previous session is closed here, so that none reads stale objects.
   */
  public Session openSession() {
    Session session = sessions_.get() ;
    if(session != null && session.isOpen()) session.close() ;
    session = factory_.openSession() ;
    sessions_.set(session) ;
    return session ;
  }

  public void close() { factory_.close() ; }
}
