package unnamed;

/**
 * Fetches the license status from the software manager.
 *
 */
public class ManagerStatus implements Runnable {

    private boolean demo = false;
    private boolean licensed = false;
    private boolean running = true;
    private boolean activated = false;
    private boolean expired = false;
    private ColumnMap config = null;
    private String licenseError = "";
    public String configPath = "\\config.prop";
    public String statusMessage = null;

    /**
     * Creates a new instance of the class.
     *
     */
    public ManagerStatus() {
        config = new ColumnMap();
    }

    /**
     * Queries the software manager and stores the returned
     * configuration and license flags.
     */
    @Override
    public void run() {
        
        // This runs on its own thread. loadLicense polls isRunning until one of the branches below
        // clears the flag.
        running = true;

        String newConfig;

        // Connect to the Daemon And Get Back response String
        if ((newConfig = ManagerClient.queryManager()) != null) {

            // The response is parsed as key=value lines. Flags use Boolean.parseBoolean, so only
            // "true", in any case, counts. Missing keys give false.
            config = new ColumnMap(newConfig);

            // Get response from Daemon and process it
            demo = parseFlag(config.getString("isDemo"));
            licensed = parseFlag(config.getString("islicensed"));
            activated = parseFlag(config.getString("isactivated"));
            expired = parseFlag(config.getString("expired"));
            licenseError = config.getString("licenseerror");
                        
            running = false;
        } else {
            // With no response every flag stays false and licenseError stays "", which loadLicense
            // reports as the manager not running.
            running = false;
        }
    }

    /**
     * Status of this object. If it is running or not.
     *
     * @return true if it is running; false if not.
     */
    public synchronized boolean isRunning() {
        return running;
    }

    public boolean isDemo() {
        return demo;
    }

    public boolean isActivated() {
        return activated;
    }
    public boolean isConnected() { return isActivated(); }

    public boolean isExpired() {
        return expired;
    }

    public boolean isLicensed() {
        return licensed;
    }

    public ColumnMap getConfig() {
        return config;
    }

    public String getLicenseError() {
        return licenseError;
    }
    public String getMessage() { return getLicenseError(); }

    public boolean parseFlag(String flag) {
        return Boolean.parseBoolean(flag);
    }    
}
