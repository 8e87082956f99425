package unnamed;

/**
 * The most popular operating systems.
 */
public enum OperatingSystem { 
    /**
     * Coarse platform grouping; anything unrecognised belongs in Other.
     */
    Windows, Linux, MacOS, Other;
}
