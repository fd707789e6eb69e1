package org.welvelix.portal;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A user of the portal in the tests: signs in, follows links and posts forms, keeping its cookies.
 */
public class PortalClient {

  private String authorization_ ;
  private CookieManager cookies_ = new CookieManager() ;
  private int status_ ;
  private String page_ ;
  private byte[] bytes_ ;
  private HttpURLConnection connection_ ;

  public PortalClient(String user, String password) {
    if(user != null) {
      authorization_ = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)) ;
    }
  }

  public int getStatus() { return status_ ; }

  public String getPage() { return page_ ; }

  /** The body of the last answer, as sent. */
  public byte[] getBytes() { return bytes_ ; }

  public String getHeader(String name) { return connection_.getHeaderField(name) ; }

  /** Opens a path of the server, or a link's URL. */
  public String get(String url) throws Exception {
    return send(url, null) ;
  }

  /** Posts name, value, name, value... to the URL. */
  public String post(String url, String... fields) throws Exception {
    StringBuilder body = new StringBuilder() ;
    for(int i = 0; i < fields.length; i += 2) {
      if(body.length() > 0) body.append('&') ;
      body.append(URLEncoder.encode(fields[i], "UTF-8")).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8")) ;
    }
    return send(url, body.toString()) ;
  }

  /** Signs in to the Pluto portal (form sign-in) and opens its default page. */
  public String plutoSignIn(String user, String password) throws Exception {
    get("/pluto/portal") ;
    post("/pluto/j_security_check", "j_username", user, "j_password", password) ;
    return get("/pluto/portal") ;
  }

  /** Opens the link of the current page whose text is the label. */
  public String click(String label) throws Exception {
    Matcher m = Pattern.compile("<a\\s+href='([^']*)'>" + Pattern.quote(label) + "</a>").matcher(page_) ;
    if(!m.find()) throw new AssertionError("No link " + label + " in " + page_) ;
    return get(m.group(1).replace("&amp;", "&")) ;
  }

  /** Opens the first link of the current page whose URL ends with the text (as written in the page). */
  public String follow(String part) throws Exception {
    Matcher m = Pattern.compile("href='([^']*" + Pattern.quote(part) + ")'").matcher(page_) ;
    if(!m.find()) throw new AssertionError("No link with " + part + " in " + page_) ;
    return get(m.group(1).replace("&amp;", "&")) ;
  }

  /** Posts the form of the current page with this id. */
  public String submit(String formId, String... fields) throws Exception {
    Matcher m = Pattern.compile("<form id=\"" + Pattern.quote(formId) + "\"[^>]* action=\"([^\"]*)\"").matcher(page_) ;
    if(!m.find()) throw new AssertionError("No form " + formId + " in " + page_) ;
    return post(m.group(1).replace("&amp;", "&"), fields) ;
  }

  /** Posts the multipart form of the current page with this id: a file, then name, value... */
  public String submitFile(String formId, String fileField, String fileName, byte[] content, String... fields) throws Exception {
    Matcher m = Pattern.compile("<form id=\"" + Pattern.quote(formId) + "\"[^>]* action=\"([^\"]*)\"").matcher(page_) ;
    if(!m.find()) throw new AssertionError("No form " + formId + " in " + page_) ;
    String boundary = "----welvelix" + System.nanoTime() ;
    ByteArrayOutputStream body = new ByteArrayOutputStream() ;
    for(int i = 0; i < fields.length; i += 2) {
      body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8)) ;
    }
    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8)) ;
    body.write(content) ;
    body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8)) ;
    return send(m.group(1).replace("&amp;", "&"), body.toByteArray(), "multipart/form-data; boundary=" + boundary) ;
  }

  private String send(String url, String body) throws Exception {
    return send(url, body == null ? null : body.getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded") ;
  }

  private String send(String url, byte[] body, String contentType) throws Exception {
    if(url.startsWith("/")) url = PortalTestServer.url(url) ;
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection() ;
    connection.setInstanceFollowRedirects(false) ;
    if(authorization_ != null) connection.setRequestProperty("Authorization", authorization_) ;
    java.util.List<java.net.HttpCookie> cookies = cookies_.getCookieStore().get(connection.getURL().toURI()) ;
    for(java.net.HttpCookie cookie : cookies) connection.addRequestProperty("Cookie", cookie.toString()) ;
    if(body != null) {
      connection.setDoOutput(true) ;
      connection.setRequestProperty("Content-Type", contentType) ;
      try (OutputStream out = connection.getOutputStream()) { out.write(body) ; }
    }
    status_ = connection.getResponseCode() ;
    cookies_.put(connection.getURL().toURI(), connection.getHeaderFields()) ;
    InputStream in = status_ < 400 ? connection.getInputStream() : connection.getErrorStream() ;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream() ;
    if(in != null) try (InputStream stream = in) { stream.transferTo(bytes) ; }
    page_ = bytes.toString("UTF-8") ;
    bytes_ = bytes.toByteArray() ;
    connection_ = connection ;
    return page_ ;
  }
}
