/*
 * Servlet context listener that starts and stops the application's background work. On start
 * outside web mode, it asks the software manager for the license status and records the flags and
 * start times as context attributes. In both modes it then starts a single daemon thread that runs
 * SmsScheduleTask every 20 minutes. It also starts a notification dispatcher thread that is fed
 * through shared context attributes. On shutdown it removes the license attributes when not in web
 * mode, stops the scheduler and interrupts the dispatcher.
 */
package context;

import java.io.File;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import unnamed.ColumnMap;
import unnamed.KeyProvider;
import unnamed.ManagerStatus;
import unnamed.SecondsTimer;
import unnamed.UtilityServlet;

/**
 * Entry point of the webapplication. 
 *
 */
@WebListener
public final class LicenseListener extends UtilityServlet implements ServletContextListener {
    
    /**
     * Each lifecycle callback assigns this before anything else runs, and startExecutor reads it,
     * so it must be set before startExecutor is called.
     */
    private ServletContext servletContext = null;
    /**
     * Created in startExecutor and shut down in stopExecutor, so contextDestroyed relies on
     * contextInitialized having run first.
     */
    private ScheduledExecutorService executor;
    /**
     * Stays null if contextInitialized failed before creating it, which is why contextDestroyed
     * checks it.
     */
    private Thread dispatcher;
    
    private void startExecutor() {
        executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
        
        ColumnMap config = null;
        
        // In web mode the settings come from online.config under the application's real path, and
        // ColumnMap creates that file when it is missing. Otherwise the task reuses the "config"
        // attribute that loadLicense stored, so loadLicense has to run before this method.
        if (isWebApp)
            config = new ColumnMap(new File(getRealPath(servletContext, "online.config")));
        else
            config = (ColumnMap) servletContext.getAttribute("config");
        
        // The first run happens 20 minutes after start and then every 20 minutes. The window
        // passed to the task equals the period, so each run looks back over roughly the time since
        // the previous run.
        executor.scheduleAtFixedRate(new SmsScheduleTask(config, 20, isWebApp), 20, 20, TimeUnit.MINUTES);

        
        // The executor is published under this name so other code can reach the running scheduler.
        servletContext.setAttribute("BGTASK_EXECUTOR", executor);
        
        System.out.println("Baground Task Executor Daemon Running");      
    }
    
    private void stopExecutor() {
        // shutdownNow cancels the periodic task and interrupts a run that is in progress.
        executor.shutdownNow();
        System.out.println("Baground Task Executor Daemon Shutdown");
    }
    
    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        servletContext = sce.getServletContext();
        detectWebMode(servletContext);
        
        // These attributes are only set outside web mode, so they are only removed there.
        if (!isWebApp) {
            // Remove Flags and status
            servletContext.removeAttribute("demo");
            servletContext.removeAttribute("licensed");
            servletContext.removeAttribute("expired");
            servletContext.removeAttribute("activated");
            servletContext.removeAttribute("ErrorMsg");
            servletContext.removeAttribute("config");

            SecondsTimer usageDaemon = (SecondsTimer) servletContext.getAttribute("daemon");

            if (usageDaemon != null) {
                // Asks the timer found under "daemon" to stop before its attribute entries go
                // away.
                usageDaemon.requestStop();
            }
            servletContext.removeAttribute("UsageDaemon");
        }
        stopExecutor();
        if (dispatcher != null) {
            dispatcher.interrupt();
        }
    }

    /**
     * Checks whether the given key matches the stored key.
     *
     * @param key
     * @return true if the key and the value matched otherwise false.
     */
    public static boolean isValidKey(String key) {
        // The stored hex key is turned into bytes and then into a String with the platform default
        // charset. The match is exact and case-sensitive, and a null key throws a
        // NullPointerException.
        String valueb = new String(hexToBytes(KeyProvider.getKey()));

        if (!key.equals(valueb)) {
            return false;
        }

        return true;
    }

    @Override
    public final void contextInitialized(ServletContextEvent sce) {
        servletContext = sce.getServletContext();
        detectWebMode(servletContext);

        if (!isWebApp) {
            // Blocks until the software manager query finishes, whether it succeeds or fails.
            ManagerStatus status = loadLicense(servletContext, servletContext.getRealPath("/config.prop"));            

            if (status.isActivated()) {
                System.out.println("Manager Running and Communicated");
            } else {
                System.out.println(status.getLicenseError());
            }
            
            servletContext.setAttribute("StartTime", new Date());
            servletContext.setAttribute("GenralLogTime", new Date());
        }
        // Runs after loadLicense because, outside web mode, startExecutor reads the "config"
        // attribute that loadLicense sets.
        startExecutor();
        // the push clients (NotificationPushRegister) and the queue the dispatcher sends them
        servletContext.setAttribute("watchers", new java.util.concurrent.CopyOnWriteArrayList<Object>());
        servletContext.setAttribute("_notifications", new java.util.concurrent.ConcurrentLinkedQueue<Object>());
        // The dispatcher is created only after both attributes exist, and it receives the context
        // so it can use them.
        dispatcher = new Thread(new unnamed.NotificationDispatcher(servletContext), "NotificationDispatcher");
        // As a daemon, this thread cannot hold the JVM open if contextDestroyed never interrupts
        // it.
        dispatcher.setDaemon(true);
        dispatcher.start();
    }

    /**
     * Same result as loadLicense, under another name.
     */
    public static ManagerStatus queryManager(ServletContext servletContext, String configPath) { return loadLicense(servletContext, configPath); }

    public static ManagerStatus loadLicense(ServletContext servletContext, String configPath) {
        // prime Context attributes
        servletContext.setAttribute("demo", false);
        servletContext.setAttribute("licensed", false);
        servletContext.setAttribute("expired", false);
        servletContext.setAttribute("activated", false);
        servletContext.setAttribute("ErrorMsg", "");
        // These defaults mean that a failed query still leaves every flag false, an empty error
        // and an empty config map in place for readers.
        servletContext.setAttribute("config", new ColumnMap());

        // load the status of the license from the key manager service
        ManagerStatus status = new ManagerStatus();
        status.configPath = configPath;        
        // The status query runs on its own thread, and the loop below waits for it.
        new Thread(status).start();

        // wait for status
        while (status.isRunning()) {
        }

        // The loop above spins until run clears the running flag. That happens on both success and
        // failure, so this code is reached after the socket exchange ends.
        if (status.isActivated()) {
            // Override the sessions flags with manager status
            servletContext.setAttribute("demo", status.isDemo());
            servletContext.setAttribute("licensed", status.isLicensed());
            servletContext.setAttribute("activated", status.isActivated());
            servletContext.setAttribute("config", status.getConfig());
            servletContext.setAttribute("expired", status.isExpired());            
        } else {
            // When the manager cannot be reached, ManagerClient returns null, so licenseError
            // stays "" and activated stays false. That case gets the fixed message.
            if (status.getLicenseError().equals(""))
                servletContext.setAttribute("ErrorMsg", "Software Manager Not Running. Application Cannot start. <br/> If the software manager is actually running, try closing and re-opening it.");
            else 
                servletContext.setAttribute("ErrorMsg", status.getLicenseError());
        }
        // Callers read the activation state and the error from the returned status.
        return status;
    }


}
