/*
 * Renderer contract: a title, an enabled flag, an applicability test per model and context, and
 * header and section-body rendering.
 */
package unnamed;

public interface ComponentRenderer {

    boolean isEnabled();

    String renderHeader(ReportNode model, RenderContext context);

    String renderBody(ReportSection node, RenderContext context, SectionOptions options);

    String getTitle();

    boolean canHandle(ReportNode model, RenderContext context);
}
