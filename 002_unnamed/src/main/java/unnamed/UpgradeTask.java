/*
 * Timer task that, when the server is running and the app is deployed, asks the local web app to
 * run its upgrade steps starting from an older version and build. It sends a GET to RunUpgrades
 * and logs the full response body. For 404 or 500 answers it logs only the status and message. URL
 * and I/O errors are logged rather than thrown.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.TimerTask;

class UpgradeTask extends TimerTask {
    final float fromVersion;
    final int fromBuild;
    final MainFrame owner;

    UpgradeTask(MainFrame owner, float fromVersion, int fromBuild) {
        this.owner = owner;
        this.fromVersion = fromVersion;
        this.fromBuild = fromBuild;
    }

    public void run() {
        if (owner.serverRunning && owner.appDeployed) {
            owner.logInfo("About to execute upgrades on server from: " + this.fromVersion + "_" + this.fromBuild
                    + " to " + owner.appVersion + "_" + owner.releaseLevel);
            URL url;
            BufferedReader reader = null;
            try {
                // ov is fromVersion multiplied by ten as a float, so version 2.5 is sent as
                // ov=25.0; ob is the build as given.
                url = new URL("http://" + owner.webAppHost + ":" + owner.httpPort + "/" + owner.webAppPath + "/RunUpgrades?ov=" + (this.fromVersion * 10) + "&ob=" + this.fromBuild);
                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                int status = http.getResponseCode();
                // getResponseCode returns -1 when the reply is not valid HTTP, which is reported
                // as an IOException.
                if (status == -1) {
                    throw new IOException("Invalid Server Response ");
                } else if (status == HttpURLConnection.HTTP_NOT_FOUND || status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    if (owner.debugEnabled) {
                        owner.logDebugIfEnabled(url.toExternalForm() + " " + status);
                    }
                    owner.logInfo("" + status + " " + http.getResponseMessage() + "\n Application response");
                } else {
                    String response = "";
                    try {
                        reader = new BufferedReader(new InputStreamReader(http.getInputStream()));
                        String line = reader.readLine();
                        while (line != null) {
                            // A failure in the middle of the body ends the loop but keeps the
                            // lines already read, so a partial response is still logged.
                            try {
                                response = response + line + "\n";
                                line = reader.readLine();
                            } catch (Exception e) {
                                line = null;
                            }
                        }
                    } finally {
                        // The reader is closed even when reading fails, and any close error is
                        // ignored.
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException ignore) {
                            }
                        }
                    }
                    owner.logInfo(response);
                }
            } catch (MalformedURLException ex) {
                owner.logInfo("MalformedURLException: " + ex.getMessage());
            } catch (IOException e) {
                owner.logInfo("IOException:Connecting to Server " + e.getMessage());
            }
        }
    }
}
