package unnamed;

/**
 * The downloaded update installers newer than this version, to install or delete.
 */
public class UpdateTable extends TableFrame {

    public UpdateTable(MainFrame owner) {
        super(owner, "Downloaded Updates");
        addButton("Install", row -> owner.installUpdateFile(row[0]));
        addButton("Delete", row -> owner.deleteUpdateFile(row[0]));
    }

    public UpdateTable populate(String[][] data, String[] columns) {
        fill(data, columns);
        return this;
    }
}
