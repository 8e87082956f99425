/*
 * Field presentation contract for any source object: value formatting with a label and options,
 * label, tooltip, style, script and HTML text, plus editable, required, visible, read-only and
 * empty checks.
 */
package unnamed;

public interface FieldFormatter {

    String formatValue(Object source, String label, String options);

    String getLabel(Object source);

    String getTooltip(Object source);

    String getStyle(Object source);

    String getScript(Object source);

    String getHtmlValue(Object source);

    boolean isEditable(Object source);

    boolean isRequired(Object source);

    boolean isVisible(Object source);

    boolean isReadOnly(Object source);

    boolean isEmpty(Object source);
}
