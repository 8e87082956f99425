package unnamed;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
 * Modal dialog with a text area, for keys and other long text.
 */
public class MultiInputDialog extends InputDialog {

    public MultiInputDialog(BaseFrame parent) {
        super(parent, textArea());
    }

    private static JTextArea textArea() {
        JTextArea a = new JTextArea(8, 50);
        a.setLineWrap(true);
        return a;
    }

    @Override
    protected java.awt.Component wrap(JTextComponent c) {
        return new JScrollPane(c);
    }
}
