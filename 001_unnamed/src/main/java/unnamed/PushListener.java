package unnamed;

import java.util.List;

import javax.servlet.AsyncEvent;
import javax.servlet.AsyncListener;
import javax.servlet.http.HttpServlet;

/** Takes a push client off the watchers list once its event stream ends (completed, timed out or failed). */
class PushListener implements AsyncListener {
  final HttpServlet servlet;
  final List<PushClient> watchers;
  final PushClient client;

  PushListener(HttpServlet servlet, List<PushClient> watchers, PushClient client) {
    this.servlet = servlet;
    this.watchers = watchers;
    this.client = client;
  }

  @Override
  public void onComplete(AsyncEvent event) {
    watchers.remove(client);
  }

  @Override
  public void onTimeout(AsyncEvent event) {
    watchers.remove(client);
    event.getAsyncContext().complete();
  }

  @Override
  public void onError(AsyncEvent event) {
    watchers.remove(client);
  }

  @Override
  public void onStartAsync(AsyncEvent event) {
  }
}
