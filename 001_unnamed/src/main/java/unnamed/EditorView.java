package unnamed;

import javax.swing.text.JTextComponent;

/**
 * The text view that CopyAction copies from and ScrollToRectTask scrolls; no component is attached until one is set.
 */
class EditorView {

    JTextComponent component;

    void copy() {
        if (component != null) {
            component.copy();
        }
    }
}
