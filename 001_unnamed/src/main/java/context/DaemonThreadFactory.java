/*
 * Thread factory that has another factory build each thread and then marks it as a daemon, so the
 * thread cannot keep the JVM running on its own.
 */
package context;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class DaemonThreadFactory implements ThreadFactory {
    
    private final ThreadFactory delegate;
    
    public DaemonThreadFactory() {
        this(Executors.defaultThreadFactory());
    }

    public DaemonThreadFactory(ThreadFactory delegatedFactory) {
        if (delegatedFactory == null) {
            throw new NullPointerException("factory cannot be null");
        }
        this.delegate = delegatedFactory;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread t = delegate.newThread(runnable);
        // This is set after the delegate has built the thread, so it overrides whatever daemon
        // setting the delegate chose.
        t.setDaemon(true);
        return t;
    }
}
