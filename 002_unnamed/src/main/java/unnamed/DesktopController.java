package unnamed;

/**
 * Source of the company details a new installation writes into its database.
 */
public interface DesktopController {
    ServerResponse buildSettings();
}
