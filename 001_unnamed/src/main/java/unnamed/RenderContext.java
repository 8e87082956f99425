package unnamed;

/**
 * What a ComponentRenderer renders in.
 */
public class RenderContext {
}
