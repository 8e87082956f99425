package unnamed;

/**
 * The local backups (backups/<id>), with a restore of the selected one.
 */
public class BackupListFrame extends TableFrame {

    public BackupListFrame(MainFrame owner) {
        super(owner, "Offline Backups");
        addButton("Restore", row -> owner.restoreBackup(row[0], row[1]));
    }

    public BackupListFrame setTableData(String[][] data, String[] columns) {
        fill(data, columns);
        return this;
    }
}
