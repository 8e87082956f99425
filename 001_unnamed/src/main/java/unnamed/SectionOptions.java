package unnamed;

/**
 * The options a ComponentRenderer writes a section body with.
 */
public class SectionOptions {
}
