/*
 * Serves one backup-of-backups client over a socket with a line-based exchange. The client sends a
 * key, which is answered either by "-1" or by a comma list of up to five backup folder names,
 * newest first by reverse sort. The client then replies "OK" to finish, or with a comma list whose
 * entries after the first name the folders to fetch. Those folders are copied into a temporary
 * folder, zipped through zipFiles together with the shared setting, and streamed back as a size
 * line followed by the raw bytes. The streams and the socket are closed afterwards, whatever
 * happened.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class BackupClientHandler implements Runnable {
    final Socket socket;
    final MainFrame owner;

    BackupClientHandler(MainFrame owner, Socket socket) {
        this.owner = owner;
        this.socket = socket;
    }

    public void run() {
        this.owner.logInfo("Backup-of-backups client connected");
        BufferedReader in = null;
        OutputStream sOut = null;
        InputStream zipIn = null;
        try {
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            sOut = socket.getOutputStream();
            // If the client disconnects before sending a line, clientKey is null and the resulting
            // exception reaches the outer catch, which only logs it.
            String clientKey = in.readLine();
            String[] data;
            String bkfolders = "";
            // the client identifies itself with the hash code of the shared key
            if (!clientKey.equals(this.owner.connSettings.getValue("backupofbackupclient").hashCode() + "")) {
                sOut.write("-1\n".getBytes());
                throw new Exception("Unknown backup-of-backups client");
            } else {
                this.owner.logInfo("Backup-of-backups client authenticated");
                List<String> array = BaseFrame.listFilesAll(this.owner.workingDir + BaseFrame.fileSeparator + "backups" + BaseFrame.fileSeparator);
                int len = array.size();
                if (len > 0) {
                    Collections.sort(array, Collections.reverseOrder());
                    bkfolders = array.get(0);
                    // Index 0 is already taken, so at most five names are sent. With seven
                    // folders, indexes 0 to 4 are listed.
                    for (int ii = 1; ii < 5 && ii < len; ii++) {
                        bkfolders += "," + array.get(ii);
                    }
                }
                // When there are no backups, an empty line is sent and nothing more is read from
                // the client.
                sOut.write((bkfolders + "\n").getBytes());

                if (!bkfolders.isEmpty()) {
                    clientKey = in.readLine();
                    if (!clientKey.equals("OK")) {
                        // The temporary folder is named after the current epoch milliseconds plus
                        // "_tmp", inside the backups folder.
                        String bkupPath = this.owner.workingDir + BaseFrame.fileSeparator + "backups" + BaseFrame.fileSeparator
                                 + (new Date()).getTime() + "_tmp";
                        data = clientKey.split(",");
                        int dlen = data.length;
                        int fileCount = 0;
                        File backupDir;
                        // The first entry of the client's list is skipped. Any entry whose
                        // parseLongValue result is 0 is also skipped, so "x,100,200" copies only
                        // folders 100 and 200.
                        for (int i = 1; i < dlen; i++) {
                            long bkDate = BaseFrame.parseLongValue(data[i]);
                            if (bkDate == 0) {
                                continue;
                            }
                            backupDir = new File(this.owner.workingDir + BaseFrame.fileSeparator + "backups" + BaseFrame.fileSeparator + "" + bkDate);
                            FileCopier.copy(backupDir, new File(bkupPath + BaseFrame.fileSeparator + "" + bkDate));
                            fileCount++;
                        }
                        // When no folder was copied, no size line or data is sent.
                        if (fileCount > 0) {
                            String fileName = bkupPath + ".tmp";
                            File zipFile = new File(fileName);
                            try {
                            if (!this.owner.zipFiles(bkupPath, fileName, this.owner.connSettings.getValue("backupofbackupclient"))) {
                                throw new IOException("Could not zip/encrypt backup file");
                            }
                            long flen = zipFile.length();
                            long count = 0;
                            // The client is told the exact byte count first, so it knows where the
                            // zip data ends.
                            sOut.write((flen + "\n").getBytes());
                            this.owner.logInfo("sending backup files of size:" + flen);
                            int bufferSize = 10024;
                            int size;
                            try {
                                zipIn = new FileInputStream(zipFile);
                                byte[] buffer = new byte[bufferSize];
                                // Bytes are copied in 10024-byte chunks until read stops returning
                                // a positive count.
                                while ((size = zipIn.read(buffer)) > 0) {
                                    sOut.write(buffer, 0, size);
                                    count += size;
                                }
                                sOut.flush();
                            } finally {
                                if (zipIn != null) {
                                    try {
                                        zipIn.close();
                                    } catch (IOException ignore) {
                                    }
                                }
                            }
                            } finally {
                                // The temporary zip and the copied folder are removed even when
                                // zipping or sending fails.
                                zipFile.delete();
                                BaseFrame.deleteRecursively(new File(bkupPath));
                            }
                            this.owner.logInfo("finished sending file");
                        }
                    }
                }
            }
        } catch (Exception e) {
            this.owner.logInfo("Exception with backup-of-backups process: " + e.getMessage());
        }

        // Close failures are ignored so that the socket close below still runs.
        try {
            if (in != null) {
                in.close();
            }
            if (sOut != null) {
                sOut.close();
            }
        } catch (Exception e) {

        }

        try {
            socket.close();
        } catch (Exception e) {

        }
    }
}
