/*
 * Runs one HTTP download for a row in the download list, showing its name and progress and
 * enabling the open and go-to buttons when done. initData must come first to set the owning
 * window, and start then downloads into a temporary file whose name comes from the save folder and
 * the URL's hash code. When a temporary file already exists, or a transfer stops short,
 * resumedownload asks for the rest with a Range request and appends it. On success the temporary
 * file is renamed to the final path. All status text goes to the window's onError, or to standard
 * output when there is no window.
 */
package client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Tooltip;

import unnamed.FileNameResolver;
import unnamed.ReportExporter;

public class DownloadItemProgressBarController implements Initializable {

    /**
     * When null, echo prints to standard output, and echodebug prints only if debugmode is set.
     */
    private BrowserWindow caller;
    @FXML
    private Label desc;
    @FXML
    private ProgressBar progress;
    @FXML
    private Button openbutton;
    @FXML
    private Button gotobutton;

    /**
     * savelocation starts as the folder and becomes the full final path in start. templocation is
     * saveFolder followed directly by the URL's hashCode and ".tmp": a folder "/d/x" and a hash of
     * 123 give "/d/x123.tmp". The same URL always gives the same temp name.
     */
    private String savelocation, templocation;
    private URL url;
    private String resumeurl = null;
    private int type;
    /**
     * Counts the bytes in the temporary file; resumedownload resets it from the file's length
     * before each request.
     */
    private long dloaded = 0l;
    private boolean debugmode;
    /**
     * Holds the Content-Length value: -1 when the server gives none, and bumped from 0 to 1 by
     * start.
     */
    private long size = 0l;

    private int timeout = 1800000; //30 minutes
    private static final int DEFAULT_BUFFER_SIZE = 10024;

    private boolean downloadinprogress = false;
    private boolean downloadcompleted = false;

    /**
     * Both buttons stay disabled until start finishes, and openFile and gotofolder also check
     * downloadcompleted.
     */
    public void initData(BrowserWindow parent) {
        this.caller = parent;
        openbutton.setDisable(true);
        gotobutton.setDisable(true);
    }

    public boolean downloadCompleted() {
        return downloadcompleted;
    }

    public boolean isDownloadInProgess() {
        return downloadinprogress;
    }

    // Initializes the controller class.
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    /**
     * Adds "&getdurl=1" to the existing URL, so that URL must already have a query string. Only
     * -1, 404 and 500 count as failure. The whole response body, with each line followed by "\n",
     * becomes resumeurl, and an empty body throws.
     */
    private void getResumURL() throws Exception {

        String line;
        String html = "";
        BufferedReader r = null;

        HttpURLConnection huc = (HttpURLConnection) new URL(url + "&getdurl=1").openConnection();
        huc.setReadTimeout(timeout);
        huc.connect();
        int responseCode = huc.getResponseCode();
        if (responseCode == -1 || responseCode == HttpURLConnection.HTTP_NOT_FOUND || responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            String msg = "";
            try {
                msg = huc.getResponseMessage();
            } catch (Exception e) {
            }
            throw new Exception(responseCode + " " + msg);
        }
        echodebug(responseCode + " " + huc.getResponseMessage());
        try {
            r = new BufferedReader(new InputStreamReader(huc.getInputStream()));
            line = r.readLine();
            while (line != null) {
                try {
                    html += line + "\n";
                    line = r.readLine();
                } catch (Exception ex) {
                }
            }
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                }
            }
        }
        echodebug("Resume URl:" + html);
        if (html.equals("")) {
            throw new Exception("Could Not get resume Download");
        }

        resumeurl = html;

    }

    /**
     * With a temp file of 4096 bytes the request asks for "bytes=4096-". A 206 reply is appended
     * at offset 4096, while a 200 reply means the server sent the whole file, so dloaded drops to
     * 0 and the file is emptied before writing. Timeouts and I/O errors are reported, not thrown,
     * so the caller judges success from dloaded.
     */
    private void resumedownload() throws Exception {

        RandomAccessFile out = null;

        echo("About to Resuming Last Download " + dloaded / 1024 + " of " + size / 1024 + " KB");

        RandomAccessFile raf = new RandomAccessFile(templocation, "rw");
        dloaded = raf.length();
        raf.close();

        HttpURLConnection huc = (HttpURLConnection) new URL(url.toString()).openConnection();
        huc.setReadTimeout(timeout);
        huc.setRequestProperty("Range", "bytes=" + dloaded + "-");

        huc.connect();

        String msg = "";
        int responseCode = huc.getResponseCode();
        if (responseCode == -1 || responseCode == HttpURLConnection.HTTP_NOT_FOUND || responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            try {
                msg = huc.getResponseMessage();
            } catch (Exception e) {
            }
            throw new Exception(responseCode + " " + msg);
        }
        echodebug(responseCode + " " + huc.getResponseMessage());
        if (responseCode == HttpURLConnection.HTTP_OK) {
            dloaded = 0;
        }
        // When the length is unknown (size -1), nothing is read or written.
        if (size > 0) {
            InputStream in = null;
            try {
                in = new BufferedInputStream(huc.getInputStream(), DEFAULT_BUFFER_SIZE);
                out = new RandomAccessFile(templocation, "rw");
                // Cuts off any bytes past dloaded, so after a 200 reply the file starts again
                // empty.
                out.setLength(dloaded);
                out.seek(dloaded);
                byte data[] = new byte[DEFAULT_BUFFER_SIZE];
                int count;

                echo("Resuming Last Download downloaded: " + dloaded / 1024 + " of " + size / 1024 + " KB");
                progress.setProgress((double) dloaded / size);
                try {
                    while ((count = in.read(data)) > 0) {
                        out.write(data, 0, count);
                        dloaded += count;
                        //update progress
                        progress.setProgress((double) dloaded / size);
                    }
                    echo("downloaded: " + dloaded / 1024 + " of " + size / 1024 + " KB");

                } catch (SocketTimeoutException e) {
                    echo("SocketTimeoutException \n Lost Network Connection");
                    echodebug(e.getMessage());
                }
            } catch (IOException e) {
                echo("Network IOException, Downloaded:" + dloaded + "");
                echodebug(e.getMessage());
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ex) {
                    }
                }
            }
        }
    }

    /**
     * Returns the saved file's name, or "" after any failure. Only the first request carries the
     * user agent; resume requests are sent without it.
     */
    public String start(String httpUrl, String saveFolder, String useragent) {
        try {
            downloadinprogress = true;
            url = new URL(httpUrl);
            savelocation = saveFolder;
            templocation = saveFolder + httpUrl.hashCode() + ".tmp";
            desc.setText(url.toString());
            desc.setTooltip(new Tooltip(url.toString()));

            HttpURLConnection huc = (HttpURLConnection) url.openConnection();
            if (useragent != null) {
                huc.setRequestProperty("User-Agent", useragent);
            }
            huc.setReadTimeout(timeout);
            huc.connect();

            String msg = "";
            int responseCode = huc.getResponseCode();
            if (responseCode == -1 || responseCode == HttpURLConnection.HTTP_NOT_FOUND || responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                try {
                    msg = huc.getResponseMessage();
                } catch (Exception e) {
                }
                throw new Exception(responseCode + " " + msg);
            }

            // The name comes from FileNameResolver, using the Content-Disposition header and the
            // URL, and fileNameOnly then keeps only its last path segment.
            String dloaddesc = fileNameOnly(FileNameResolver.fromContentDisposition(
                    huc.getHeaderField("content-disposition"), httpUrl));
            savelocation += File.separator + dloaddesc;
            // The result of ReportExporter.uniqueName becomes the final path.
            savelocation = ReportExporter.uniqueName(savelocation, 0);
            desc.setText(dloaddesc);
            size = huc.getContentLength();
            echo("Downloading File of Size: " + size / 1024 + " KB");
            // With a size of 0, the progress ratio would be NaN or Infinity as a double; 1 keeps
            // it finite.
            if (size == 0) {
                size = 1;
            }

            // An existing temp file from an earlier attempt is resumed, so the first connection is
            // closed unread.
            if (new File(templocation).exists()) {
                huc.disconnect();
                resumedownload();
            } else { //start fresh download
                InputStream in = null;
                OutputStream out = null;
                try {

                    try {
                        in = new BufferedInputStream(huc.getInputStream(), DEFAULT_BUFFER_SIZE);
                        out = new BufferedOutputStream(new FileOutputStream(new File(templocation)), DEFAULT_BUFFER_SIZE);

                        byte data[] = new byte[DEFAULT_BUFFER_SIZE];
                        int count;

                        try {

                            while ((count = in.read(data)) > 0) {
                                out.write(data, 0, count);
                                dloaded += count;
                                //update progress
                                progress.setProgress((double) dloaded / size);
                            }
                            echo("downloaded: " + dloaded / 1024 + " of " + size / 1024 + " KB");

                        } catch (SocketTimeoutException e) {
                            echo("Network Timeout Exception, Downloaded:" + dloaded + " So far. ");
                            echodebug(e.getMessage());
                            e.printStackTrace(System.out);
                        } catch (IOException e) {
                            echo("Network IOException, Downloaded:" + dloaded + " So far.:");
                            echodebug(e.getMessage());
                            e.printStackTrace(System.out);
                        }
                    } finally {
                    }
                } finally {

                    if (out != null) {

                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }

                    if (in != null) {

                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }

                }

            }

            // Example: with size 1000 and 600 bytes after the first pass, resumedownload runs
            // again; the loop ends once it reaches 999 or more, or when a pass adds no bytes. With
            // size -1 the condition is never true.
            if (dloaded < size - 1) {
                // keep resuming while the download makes progress
                while (dloaded < size - 1) {
                    long before = dloaded;
                    resumedownload();
                    if (dloaded <= before) {
                        break;
                    }
                }
            }

            // Checks against a new getContentLength call instead of size, so with an unknown
            // length (-1) or a real 0 the check always passes.
            if (dloaded < huc.getContentLength()) {
                throw new Exception("Download Failed");
            }
            progress.setProgress(100);
            downloadcompleted = true;
            downloadinprogress = false;
            openbutton.setDisable(false);
            gotobutton.setDisable(false);
            echo("Finished Downloading  downloaded: " + dloaded + " of " + size + " bytes");
        } catch (Exception ex) {
            echo(ex.getMessage());
            ex.printStackTrace(System.out);
            return "";
        }
        // Reached only on success; the temporary file is moved to the final name.
        new File(templocation).renameTo(new File(savelocation));
        return (new File(savelocation)).getName();
    }

    public void openFile() {
        if (!downloadcompleted) {
            return;
        }
        caller.openFile(savelocation);
    }

    public void gotofolder() {
        if (!downloadcompleted) {
            return;
        }
        caller.openFolder(new File(savelocation).getParent());
    }

    /**
     * Cuts at the last '/' or '\\', so "a/b\\c.pdf" gives "c.pdf". An empty result, ".", or "..",
     * as from "reports/", throws; null is returned as null.
     */
    private static String fileNameOnly(String name) throws Exception {
        if (name == null) {
            return null;
        }
        int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(cut + 1);
        if (base.isEmpty() || base.equals(".") || base.equals("..")) {
            throw new Exception("Invalid file name: " + name);
        }
        return base;
    }

    private void echodebug(String x) {
        if (caller != null) {
            caller.logIfDebug(x);
        } else if (debugmode) {
            System.out.println(x);
        }
    }

    /**
     * Every status message, progress reports included, goes through the window's onError handler.
     */
    private void echo(String x) {
        if (caller != null) {
            caller.onError(x);
        } else {
            System.out.println(x);
        }
    }
}
