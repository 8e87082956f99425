package unnamed;

/**
 * The online backups of this installation, with download (and restore) of the selected one.
 */
public class OnlineBackupListFrame extends TableFrame {

    public OnlineBackupListFrame(MainFrame owner) {
        super(owner, "Online Backups");
        addButton("Download and Restore", row -> owner.downloadBackup(row[0]));
    }

    public OnlineBackupListFrame setTableData(String[][] data, String[] columns) {
        fill(data, columns);
        return this;
    }
}
