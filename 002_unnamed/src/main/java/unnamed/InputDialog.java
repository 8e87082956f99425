package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Modal dialog asking for one line of text. getInputValue gives null when cancelled.
 */
public class InputDialog extends JDialog {
    protected final JLabel messageLabel = new JLabel();
    protected JTextComponent input;
    protected String inputValue = null;

    public InputDialog(BaseFrame parent) {
        this(parent, new JTextField(30));
    }

    protected InputDialog(BaseFrame parent, JTextComponent input) {
        super(parent, true);
        this.input = input;
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> { inputValue = this.input.getText(); dispose(); });
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(messageLabel, BorderLayout.NORTH);
        getContentPane().add(wrap(input), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        pack();
    }

    protected java.awt.Component wrap(JTextComponent c) {
        return c;
    }

    public void setDialogTitle(String title) {
        setTitle(title);
    }

    public void setMessage(String message) {
        messageLabel.setText(message == null ? "" : message);
        pack();
    }

    public void setDefaultValue(String value) {
        input.setText(value);
    }

    public String getInputValue() {
        return inputValue;
    }
}
