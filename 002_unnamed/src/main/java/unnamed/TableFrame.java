package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Internal frame listing rows (backups, update files) with buttons acting on the selected row.
 * Null rows are left out.
 */
class TableFrame extends JInternalFrame {
    protected final MainFrame owner;
    protected final JTable table = new JTable();
    protected final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    TableFrame(MainFrame owner, String title) {
        super(title, true, true, true, true);
        this.owner = owner;
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    protected void addButton(String text, Consumer<String[]> action) {
        JButton b = new JButton(text);
        b.addActionListener(e -> {
            int r = table.getSelectedRow();
            if (r < 0) {
                owner.showMessage("Select a row first");
                return;
            }
            String[] row = new String[table.getColumnCount()];
            for (int c = 0; c < row.length; c++) {
                Object v = table.getValueAt(r, c);
                row[c] = v == null ? "" : v.toString();
            }
            action.accept(row);
        });
        buttons.add(b);
    }

    protected void fill(String[][] data, String[] columns) {
        List<String[]> rows = new ArrayList<String[]>();
        for (String[] row : data) {
            if (row != null && row[0] != null) {
                rows.add(row);
            }
        }
        table.setModel(new DefaultTableModel(rows.toArray(new String[0][]), columns) {
            public boolean isCellEditable(int r, int c) {
                return false;
            }
        });
        pack();
    }
}
