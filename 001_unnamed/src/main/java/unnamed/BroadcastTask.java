/*
 * Fans one notification out to registered push clients: run walks the shared watcher list and
 * submits one PushSender per client to the given executor, so each client is written on its own
 * task.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

class BroadcastTask implements Runnable {
final List watchers;
final Executor executor;
final Notification notification;
final NotificationDispatcher dispatcher;

BroadcastTask(NotificationDispatcher dispatcher, List watchers, Executor executor, Notification notification) {
	this.dispatcher = dispatcher;
	this.watchers=watchers;
	this.executor=executor;
	this.notification=notification;
}

@Override
  public void run() {
    Iterator iterator=watchers.iterator();
    while(iterator.hasNext()){
    	executor.execute(new PushSender(this,(PushClient) iterator.next()));
    }
  }
}
