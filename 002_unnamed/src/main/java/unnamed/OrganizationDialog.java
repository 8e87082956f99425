package unnamed;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The details of the organization a new installation is made for.
 */
public class OrganizationDialog extends JDialog implements DesktopController {
    public String organizationWord = "Organization";
    public boolean showBusinessType = true;
    public boolean showMultiOffice = true;

    private static final String[][] FIELDS = {
        {"CompanyName", " Name"}, {"CompanySlogan", " Slogan"}, {"LegalRNo", "Legal Registration No"},
        {"Address", "Address"}, {"State_Region", "State/Region"}, {"Country", "Country"},
        {"OfficePhone", "Office Phone"}, {"MobilePhone", "Mobile Phone"}, {"Email", "Email"},
        {"Website", "Website"}, {"Type", "Business Type"}, {"Currency", "Currency"},
        {"CurrencyWord", "Currency in words"}, {"CurrencyCountry", "Currency Country"}};
    private final JTextField[] inputs = new JTextField[FIELDS.length];
    private final JLabel[] labels = new JLabel[FIELDS.length];
    private final JCheckBox multiLocation = new JCheckBox("Multiple office locations");
    // companypref.Type: 0, 1, 2 as the web app's preferences page (Admin_Sett_Pref_Loc) names them
    private final JComboBox<String> businessType = new JComboBox<>(new String[] {"Service Oriented", "Product Oriented", "Hybrid"});

    public OrganizationDialog(MainFrame owner) {
        super(owner, "Settings", true);
        JPanel form = new JPanel(new GridLayout(0, 2, 5, 3));
        for (int i = 0; i < FIELDS.length; i++) {
            labels[i] = new JLabel(FIELDS[i][1]);
            inputs[i] = new JTextField(30);
            form.add(labels[i]);
            form.add(FIELDS[i][0].equals("Type") ? businessType : inputs[i]);
        }
        businessType.setSelectedIndex(1); // the install's own (pos_rev_val.sql)
        form.add(new JLabel(""));
        form.add(multiLocation);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> dispose());
        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(ok, BorderLayout.SOUTH);
        pack();
    }

    public void updateVisibility() {
        for (int i = 0; i < FIELDS.length; i++) {
            if (FIELDS[i][1].startsWith(" ")) {
                labels[i].setText(organizationWord + FIELDS[i][1]);
            }
            if (FIELDS[i][0].equals("Type")) {
                labels[i].setVisible(showBusinessType);
                businessType.setVisible(showBusinessType);
            }
        }
        multiLocation.setVisible(showMultiOffice);
        pack();
    }

    public ServerResponse buildSettings() {
        ServerResponse s = new ServerResponse();
        for (int i = 0; i < FIELDS.length; i++) {
            s.setString(FIELDS[i][0], inputs[i].getText().trim());
        }
        s.setString("Type", String.valueOf(businessType.getSelectedIndex()));
        s.setString("MultiLocation", multiLocation.isSelected() ? "1" : "0");
        s.setString("AppLevel", "0");
        return s;
    }
}
