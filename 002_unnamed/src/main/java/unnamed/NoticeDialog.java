/*
 * Non-modal notice window that shows a message in an HTML label, with each newline turned into a
 * line break. A positive delay in milliseconds starts a Swing Timer whose DialogCloser disposes
 * the dialog when the delay elapses. A delay of zero or less leaves the dialog open until the user
 * closes it, which disposes it.
 */
package unnamed;

import java.awt.Font;
import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class NoticeDialog extends JDialog {
    private JLabel messageLabel;

    public NoticeDialog(Frame parent, String message, int ms) {
        super(parent, false);
        initComponents();
        // The message is placed inside HTML markup, so "\n" must become <br/> for line breaks to
        // show.
        messageLabel.setText("<html><style>body{margin:5px;padding:0;text-align:left;}</style><body>" + message.replace("\n", "<br/>") + "</body></html>");
        messageLabel.setFont(new Font("Serif", Font.PLAIN, 15));
        // This replaces the LEFT alignment set in initComponents, so the text block is centred
        // horizontally.
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        if (ms > 0) {
            DialogCloser dc = new DialogCloser(this);
            Timer timer = new Timer(ms, dc);
            timer.start();
        }
    }

    public void close() {
          this.dispose();
    }

    private void initComponents() {
        messageLabel = new JLabel();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Notice");
        messageLabel.setHorizontalAlignment(SwingConstants.LEFT);
        messageLabel.setVerticalAlignment(SwingConstants.TOP);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(messageLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 311, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(messageLabel, GroupLayout.DEFAULT_SIZE, 179, Short.MAX_VALUE)
        );
        pack();
    }
}
