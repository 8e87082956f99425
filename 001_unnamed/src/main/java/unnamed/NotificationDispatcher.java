package unnamed;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.ServletContext;

public class NotificationDispatcher implements Runnable {
  ServletContext context;

  public NotificationDispatcher(ServletContext context) {
    this.context = context;
  }

  static void sleepQuietly(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  @Override
  public void run() {
    List<PushClient> watchers = (List<PushClient>) context.getAttribute("watchers");
    Queue<Notification> notifications = (Queue<Notification>) context.getAttribute("_notifications");

    Executor notifyExecutor = Executors.newCachedThreadPool();
    ExecutorService pushExecutor;
    pushExecutor = Executors.newCachedThreadPool();
    Notification notification;

    // polls the shared queue until the thread is interrupted (LicenseListener.contextDestroyed) and hands each notification to a broadcast task
    while (!Thread.currentThread().isInterrupted()) {
      if (!notifications.isEmpty()) {
        notification = notifications.poll();
        notifyExecutor.execute(new BroadcastTask(this,watchers,pushExecutor,notification));
      } else {
        sleepQuietly(100); // an empty queue is polled again after a short wait, not in a busy loop
      }
    }
  }
}
