package unnamed;

import java.awt.GridLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Asks for the client ID and key of the installation whose online backups are to be listed.
 * Both are "" when cancelled.
 */
public class BackupSelectDialog extends JDialog {
    private final JTextField idField = new JTextField(20);
    private final JTextField serialField = new JTextField(40);
    private boolean accepted = false;

    public BackupSelectDialog(MainFrame owner, boolean modal) {
        super(owner, "Online backups of another installation", modal);
        getContentPane().setLayout(new GridLayout(3, 2, 5, 5));
        getContentPane().add(new JLabel("Client ID (empty for this installation)"));
        getContentPane().add(idField);
        getContentPane().add(new JLabel("Key"));
        getContentPane().add(serialField);
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> { accepted = true; dispose(); });
        cancel.addActionListener(e -> dispose());
        getContentPane().add(ok);
        getContentPane().add(cancel);
        pack();
    }

    public String getSelectedId() {
        return accepted ? idField.getText().trim() : "";
    }

    public String getSerial() {
        return accepted ? serialField.getText().trim() : "";
    }
}
