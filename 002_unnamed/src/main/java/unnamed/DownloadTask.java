package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file (an update installer or an online backup) in an internal frame showing the
 * progress, then hands it to MainFrame.onDownloadComplete.
 */
public class DownloadTask extends ProgressDialog {
    private final MainFrame owner;
    private final int operationType;
    private final String downloadUrl;
    private final String filePath;
    private final String title;

    public DownloadTask(MainFrame owner, boolean debugEnabled, int operationType, String downloadUrl, String filePath, String title, boolean unzipAfter) {
        super(debugEnabled, "Downloading: " + title);
        this.owner = owner;
        this.operationType = operationType;
        this.downloadUrl = downloadUrl;
        this.filePath = filePath;
        this.title = title;
    }

    public void download() {
        start();
        new Thread(this::transfer).start();
    }

    private void transfer() {
        File target = new File(filePath);
        try {
            debug("Download url: " + downloadUrl);
            HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception(conn.getResponseCode() + " " + conn.getResponseMessage());
            }
            long size = conn.getContentLengthLong();
            long done = 0;
            long started = System.currentTimeMillis();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    if (size > 0) {
                        setProgress((int) (100 * done / size));
                    }
                    long ms = System.currentTimeMillis() - started;
                    if (ms > 0) {
                        setSpeed((done / ms) + " kb/s");
                    }
                }
            }
            log("Download completed: " + title);
            setClosable(true);
            owner.onDownloadComplete(operationType, filePath, title);
        } catch (Exception e) {
            target.delete();
            log("Download failed: " + e.getMessage());
            setClosable(true);
        }
    }
}
