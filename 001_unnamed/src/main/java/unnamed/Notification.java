/*
 * Plain data for one pushed message, addressed by userId and siteId.
 */
package unnamed;

public class Notification {
  public int userId;
  public int siteId;
  public String data;
}
