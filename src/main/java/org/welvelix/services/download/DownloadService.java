/*
 * Maps random ids to downloadable resources. DownloadServlet removes the entry on each request and
 * streams it, so each link works once.
 */
package org.welvelix.services.download;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.welvelix.container.PortalContainer;

/**
 * Keeps the resources offered for download by id; the portal's download servlet serves each one
 * at its link, once.
 */
public class DownloadService {

  private Map<String, DownloadResource> resources_ = new ConcurrentHashMap<String, DownloadResource>() ;

  public String addDownloadResource(DownloadResource resource) {
    // A random UUID keeps the ids of concurrent callers distinct.
    String id = UUID.randomUUID().toString() ;
    resources_.put(id, resource) ;
    return id ;
  }

  public String getDownloadLink(String id) {
    return "/portal/download?resourceId=" + id ;
  }

  public DownloadResource removeDownloadResource(String id) {
    // ConcurrentHashMap rejects a null key, so a request without resourceId is answered with null
    // here instead of an exception.
    return id == null ? null : resources_.remove(id) ;
  }

  /** The servlet at <code>/download</code> of the portal. */
  public static class DownloadServlet extends HttpServlet {
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
      DownloadService service = (DownloadService) PortalContainer.getComponent(DownloadService.class) ;
      // Removing the entry before streaming means a second request for the same link gets 404.
      DownloadResource resource = service.removeDownloadResource(request.getParameter("resourceId")) ;
      if(resource == null) {
        response.sendError(HttpServletResponse.SC_NOT_FOUND) ;
        return ;
      }
      response.setContentType(resource.getMimeType()) ;
      if(resource.getDownloadName() != null) {
        // Without a download name no Content-Disposition header is sent, and the browser chooses
        // how to show the data.
        response.setHeader("Content-Disposition", "attachment; filename=\"" + resource.getDownloadName() + "\"") ;
      }
      // try-with-resources closes both the resource stream and the response stream once the copy
      // finishes or fails.
      try (InputStream in = resource.getInputStream(); OutputStream out = response.getOutputStream()) {
        in.transferTo(out) ;
      }
    }
  }
}
