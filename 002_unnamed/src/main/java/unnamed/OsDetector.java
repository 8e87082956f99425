package unnamed;

/**
 * Tells which operating system the manager runs on.
 */
public class OsDetector {

    public static OperatingSystem detect() {
        String os = System.getProperty("os.name", "").toLowerCase();
        if (os.startsWith("windows")) {
            return OperatingSystem.Windows;
        }
        if (os.contains("linux")) {
            return OperatingSystem.Linux;
        }
        if (os.contains("mac")) {
            return OperatingSystem.MacOS;
        }
        return OperatingSystem.Other;
    }
}
