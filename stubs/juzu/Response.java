/* Stand-in for the Juzu web framework (not fetched): only what the activity-composer app calls. */
package juzu;

/** What a controller method answers. */
public class Response {

  /** A body and its type. */
  public static class Content extends Response {

    private final String body;
    private final String mimeType;

    public Content(String body, String mimeType) {
      this.body = body;
      this.mimeType = mimeType;
    }

    public String getBody() { return body; }

    public String getMimeType() { return mimeType; }
  }

  public static Content ok(CharSequence body) {
    return new Content(body.toString(), "text/plain");
  }
}
