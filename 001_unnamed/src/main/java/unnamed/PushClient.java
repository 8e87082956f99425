/*
 * One open event-stream connection, with the userId and siteId that PushSender matches
 * notifications against.
 */
package unnamed;

import javax.servlet.AsyncContext;

public class PushClient {
  public int userId=0;
  public int siteId=0;
  public AsyncContext asyncContext;

  public PushClient(int userId, int siteId, AsyncContext asyncContext) {
    this.userId = userId;
    this.siteId = siteId;
    this.asyncContext = asyncContext;
  }
}
