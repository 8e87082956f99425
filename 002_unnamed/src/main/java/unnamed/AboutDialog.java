package unnamed;

import java.awt.BorderLayout;
import java.net.URL;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class AboutDialog extends JDialog {

    public AboutDialog(MainFrame owner, String version, String appName, String tagline, String website, String imageUrl) {
        super(owner, "About " + appName, true);
        JLabel text = new JLabel("<html><h2>" + appName + "</h2>" + tagline + "<br><br>Version: " + version + "<br>" + website + "</html>");
        text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        try {
            getContentPane().add(new JLabel(new ImageIcon(new URL(imageUrl))), BorderLayout.WEST);
        } catch (Exception e) {
        }
        getContentPane().add(text, BorderLayout.CENTER);
        pack();
    }
}
