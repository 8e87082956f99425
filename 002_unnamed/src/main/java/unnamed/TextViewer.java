package unnamed;

import java.awt.Dimension;
import java.io.File;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * Shows a text file (the licence agreement tc.rtf, the third-party licences tpl.rtf).
 */
public class TextViewer extends JDialog {

    public TextViewer(MainFrame owner, String path) {
        super(owner, "License Agreement", true);
        JEditorPane pane = new JEditorPane();
        pane.setEditable(false);
        try {
            pane.setPage(new File(path).toURI().toURL());
        } catch (Exception e) {
            pane.setText("Could not open " + path);
        }
        getContentPane().add(new JScrollPane(pane));
        setSize(new Dimension(700, 500));
    }
}
