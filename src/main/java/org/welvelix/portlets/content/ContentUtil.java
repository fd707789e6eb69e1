package org.welvelix.portlets.content;

import javax.jcr.Session;

import org.welvelix.container.PortalContainer;
import org.welvelix.services.cms.CmsConfigurationService;
import org.welvelix.services.jcr.RepositoryService;

/**
 * Helpers of the content portlets.
 */
public class ContentUtil {

  /** A session of the signed-in user on the content workspace. */
  public static Session getCurrentSession() throws Exception {
    RepositoryService repositoryService = (RepositoryService) PortalContainer.getComponent(RepositoryService.class) ;
    CmsConfigurationService cmsConfiguration = (CmsConfigurationService) PortalContainer.getComponent(CmsConfigurationService.class) ;
    return repositoryService.getRepository().login(cmsConfiguration.getWorkspace()) ;
  }
}
