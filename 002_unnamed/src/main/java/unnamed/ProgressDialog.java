package unnamed;

import java.awt.BorderLayout;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Internal frame showing the progress and the log of a long operation (backup, restore, sync).
 */
public class ProgressDialog extends JInternalFrame {
    private final boolean debugEnabled;
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private final JLabel speedLabel = new JLabel(" ");
    private final JTextArea logText = new JTextArea(12, 50);

    public ProgressDialog(boolean debugEnabled, String title) {
        super(title, true, false, true, true);
        this.debugEnabled = debugEnabled;
        logText.setEditable(false);
        progressBar.setStringPainted(true);
        getContentPane().add(progressBar, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(logText), BorderLayout.CENTER);
        getContentPane().add(speedLabel, BorderLayout.SOUTH);
        pack();
    }

    public void start() {
        setClosable(false);
        setProgress(0);
    }

    public void log(String text) {
        appendText(text + "\n");
    }

    public void appendLog(String text) {
        log(text);
    }

    public void appendText(String text) {
        logText.append(text);
        logText.setCaretPosition(logText.getDocument().getLength());
    }

    public void debug(String text) {
        if (debugEnabled) {
            log(text);
        }
    }

    public void setProgress(int value) {
        progressBar.setValue(value);
    }

    public void setProgress(int maximum, int value) {
        progressBar.setMaximum(maximum);
        progressBar.setValue(value);
    }

    public void setSpeed(String speed) {
        speedLabel.setText(speed);
    }

    public void setSpeedText(String speed) {
        setSpeed(speed);
    }
}
