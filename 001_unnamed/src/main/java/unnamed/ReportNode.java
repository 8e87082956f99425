package unnamed;

/**
 * A node of a report, whose header a ComponentRenderer writes.
 */
public class ReportNode {
}
