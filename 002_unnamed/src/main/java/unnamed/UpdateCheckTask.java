/*
 * Asks the update server whether a newer build exists and, when downloading is allowed, offers to
 * fetch it. A non-blank newbuild value signals an update. If candownload is true the user is
 * prompted, otherwise the response's Error value is shown. On consent, startDownload saves the
 * file into an updates folder under the working directory. updateCheckRunning is cleared on both
 * the normal path and the exception path.
 */
package unnamed;

import java.io.File;

import javax.swing.JOptionPane;

class UpdateCheckTask implements Runnable {
    final MainFrame owner;

    UpdateCheckTask(MainFrame owner) {
        this.owner = owner;
    }

    public void run() {
        try {
            ServerResponse resp;
            resp = owner.requestServer(owner.dbUser + "?", "Check for update");
            // A blank newbuild means no update, which leads to the "No New Updates Available"
            // message.
            if (owner.notBlank(resp.getValue("newbuild"))) {
                if (BaseFrame.parseBooleanValue(resp.getValue("candownload"))) {
                    int permission = JOptionPane.YES_OPTION;
                    if (JOptionPane.showConfirmDialog(
                            null, "Updates Available\n"
                            + " Version: " + resp.getValue("newversion") + " Build: " + resp.getValue("newbuild") + "\n"
                            + " Should I download the update?", "Confirm Update Download Operation",
                            JOptionPane.YES_NO_OPTION) == permission) {
                        owner.logInfo("Downloading Updates");
                        String upath = owner.workingDir+""+BaseFrame.fileSeparator+"updates"+BaseFrame.fileSeparator;
                        File f = new File(upath);
                        // mkdir creates only the final folder level, so this relies on workingDir
                        // already existing.
                        if (!f.exists()) {
                            f.mkdir();
                        }
                        // The download URL is dbHostLabel with the response's sid as a query
                        // parameter. The target is named version_build.jar, for example
                        // updates/2.5_7.jar for version 2.5, build 7.
                        owner.startDownload(0, owner.dbHostLabel + "?sid=" + resp.getValue("sid"),
                                owner.workingDir+""+BaseFrame.fileSeparator+"updates"+BaseFrame.fileSeparator+resp.getValue("newversion") + "_" + resp.getValue("newbuild") + ".jar",
                                "Update: Version: " + resp.getValue("newversion") + " Build: " + resp.getValue("newbuild"));
                    }
                } else {
                    owner.showMessageWithType("Cannot download the updates reason:\n" + resp.getValue("Error"), JOptionPane.ERROR_MESSAGE);
                }
            } else {
                owner.showMessage("No New Updates Available");
            }
            owner.updateCheckRunning = false;
            owner.logInfo("Check for updates finished");
        } catch (Exception ex) {
            // Details are logged only in debug mode, but the failure line is always logged.
            if (owner.debugEnabled) {
                owner.logDebugIfEnabled("Exception: Checking update \n" + ex.getMessage());
            }
            if (owner.debugEnabled) {
                owner.logException(ex);
            }
            owner.logInfo("Check for update failed");
            owner.updateCheckRunning = false;
        }
    }
}
