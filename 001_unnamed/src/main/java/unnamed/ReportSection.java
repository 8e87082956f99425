package unnamed;

/**
 * A section of a report, whose body a ComponentRenderer writes.
 */
public class ReportSection {
}
