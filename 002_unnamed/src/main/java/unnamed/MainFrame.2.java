package unnamed;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.border.LineBorder;

/**
 * Main application window. It builds a toolbar and menus that start and stop servers, send
 * reports, take backups and manage licenses. It also holds a "Message Screen" internal frame for
 * log text and an info panel with version, license and URL details. Every action goes to a
 * listener object that is handed this frame.
 */
public class MainFrame extends BaseFrame {

    /**
     * Creates, wires and lays out every component, then packs the frame. Like all Swing component
     * work, run it on the event dispatch thread.
     */
    private void initComponents() {

        separator1 = new JSeparator();
        footerSeparator = new JSeparator();
        viewGroup = new ButtonGroup();
        layeredPane = new JLayeredPane();
        backgroundPanel = new JPanel();
        bottomPanel = new JPanel();
        fileLabel = new JLabel();
        licenseTypeCaption = new JLabel();
        expiresCaption = new JLabel();
        installedCaption = new JLabel();
        versionLabel = new JLabel();
        authorLabel = new JLabel();
        licenseStatusLabel = new JLabel();
        expiresValue = new JLabel();
        activationDateLabel = new JLabel();
        licensedToCaption = new JLabel();
        columnLabel = new JLabel();
        maxUsersCaption = new JLabel();
        lengthLabel = new JLabel();
        networkUrlPanel = new JPanel();
        helpLabel = new JLabel();
        httpsUrlLabel = new JLabel();
        certUrlCaption = new JLabel();
        caUrlLabel = new JLabel();
        desktopPanel = new JPanel();
        desktopPane = new JDesktopPane();
        contentFrame = new JInternalFrame();
        logScrollPane = new JScrollPane();
        logArea = new JTextArea();
        mainToolbar = new JToolBar();
        copyButton = new JButton();
        adminButton = new JButton();
        redoButton = new JButton();
        fileToolbarSeparator = new JToolBar.Separator();
        pasteButton = new JButton();
        clearScreenButton = new JButton();
        editToolbarSeparator = new JToolBar.Separator();
        searchButton = new JButton();
        exitButton = new JButton();
        dailyTransactionsMailerButton = new JButton();
        dailyTransactionsSmsButton = new JButton();
        periodicStatementsButton = new JButton();
        statementsSeparator = new JToolBar.Separator();
        newButton = new JButton();
        cutButton = new JButton();
        startServersButton = new JButton();
        helpButton = new JButton();
        toolbarFiller = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        countLabel = new JLabel();
        dateLabel = new JLabel();
        dbSeparator = new JToolBar.Separator();
        dbCaption = new JLabel();
        appStatusLabel = new JLabel();
        editLabel = new JLabel();
        jeeStatusIcon = new JLabel();
        appCaption = new JLabel();
        appStatusIcon = new JLabel();
        helpToolbarSeparator = new JToolBar.Separator();
        downloadToggle = new JToggleButton();
        iconToggle = new JToggleButton();
        menuBar = new JMenuBar();
        actionsMenu = new JMenu();
        launchMenu = new JMenu();
        internalBrowserLaunchItem = new JMenuItem();
        externalBrowserLaunchItem = new JMenuItem();
        mailDailyReportMenuItem = new JMenuItem();
        closeAllMenuItem = new JMenuItem();
        dailyTransactionsSmsMenuItem = new JMenuItem();
        periodicStatementsMenuItem = new JMenuItem();
        aboutMenuItem = new JMenuItem();
        databaseMenu = new JMenu();
        newMenuItem = new JMenuItem();
        printMenuItem = new JMenuItem();
        databaseSeparatorTop = new JPopupMenu.Separator();
        syncOnlineItem = new JMenuItem();
        adminMenuItem = new JMenuItem();
        databaseSeparatorMiddle = new JPopupMenu.Separator();
        onlineBackupItem = new JMenuItem();
        cutMenuItem = new JMenuItem();
        databaseSeparatorEnd = new JPopupMenu.Separator();
        configureBackupItem = new JMenuItem();
        recentMenu = new JMenu();
        copyMenuItem = new JMenuItem();
        pasteMenuItem = new JMenuItem();
        redoMenuItem = new JMenuItem();
        arrangeMenuItem = new JMenuItem();
        exportMenu = new JMenu();
        downloadKeyItem = new JMenuItem();
        enterKeyItem = new JMenuItem();
        downloadKeyRequestItem = new JMenuItem();
        cascadeMenuItem = new JMenuItem();
        importMenu = new JMenu();
        checkUpdatesItem = new JMenuItem();
        installUpdatesItem = new JMenuItem();
        viewMenu = new JMenu();
        doNothingItem = new JRadioButtonMenuItem();
        iconizeToTrayWhenReadyItem = new JRadioButtonMenuItem();
        internalLaunchWhenReadyItem = new JRadioButtonMenuItem();
        externalLaunchWhenReadyItem = new JRadioButtonMenuItem();
        contentsMenuItem = new JMenuItem();
        editMenu = new JMenu();
        openMenuItem = new JMenuItem();
        cascadeItem = new JMenuItem();
        aboutMenu = new JMenu();
        licenseAgreementItem = new JMenuItem();
        shortcutsMenuItem = new JMenuItem();
        aboutItem = new JMenuItem();
        // 0 is WindowConstants.DO_NOTHING_ON_CLOSE, so the close box alone never hides or disposes
        // the frame. What happens on close is left to MainWindowListener, registered next, so keep
        // these two lines together.
        setDefaultCloseOperation(0);
        // Passing this lets the listener act on the frame when the user tries to close it.
        addWindowListener(new MainWindowListener(this));

        backgroundPanel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));

        // backgroundPanel has no children; these gaps only give it a preferred 878 by 581, able to
        // shrink to 0 or grow.
        GroupLayout backgroundPanelLayout = new GroupLayout(backgroundPanel);
        backgroundPanel.setLayout(backgroundPanelLayout);
        backgroundPanelLayout.setHorizontalGroup(
            backgroundPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 878, 32767)
        );
        backgroundPanelLayout.setVerticalGroup(
            backgroundPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 581, 32767)
        );

        bottomPanel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        // Disabling a JPanel does not disable the labels inside it, so they still render normally.
        bottomPanel.setEnabled(false);

        fileLabel.setText("Application Version:");

        licenseTypeCaption.setText("License Type:");

        expiresCaption.setText("License Expires:");

        installedCaption.setText("Date Installed:");

        versionLabel.setText("2.9");

        authorLabel.setText("build000");

        // Style 3 is Font.BOLD | Font.ITALIC (1 | 2), used for all value labels. If the named font
        // is not installed, Font falls back to the default logical font.
        licenseStatusLabel.setFont(new Font("Times New Roman", 3, 12));
        licenseStatusLabel.setText("Demo/Trial");

        expiresValue.setFont(new Font("Times New Roman", 3, 12));
        expiresValue.setText("Date Time");

        activationDateLabel.setFont(new Font("Times New Roman", 3, 12));
        activationDateLabel.setText("Date Time");

        licensedToCaption.setText("Licensed To:");

        columnLabel.setFont(new Font("Times New Roman", 3, 12));
        columnLabel.setText("Org Name");
        columnLabel.setToolTipText("");

        maxUsersCaption.setText("Max No. Of Users:");

        lengthLabel.setFont(new Font("Times New Roman", 3, 12));
        lengthLabel.setText("0");

        helpLabel.setText("Network-Secured-URL:");

        httpsUrlLabel.setFont(new Font("Times New Roman", 3, 14));
        httpsUrlLabel.setText("https://serverip:port");

        certUrlCaption.setText("Security-Certificate URL:");

        caUrlLabel.setFont(new Font("Times New Roman", 3, 14));
        caUrlLabel.setText("http://serverip:port/ca");

        GroupLayout networkUrlPanelLayout = new GroupLayout(networkUrlPanel);
        networkUrlPanel.setLayout(networkUrlPanelLayout);
        // The HTTPS row is indented 20, while the certificate row uses the default container gap.
        // A trailing 0..unlimited gap keeps both rows at their preferred widths, on the left.
        networkUrlPanelLayout.setHorizontalGroup(
            networkUrlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(networkUrlPanelLayout.createSequentialGroup()
                .addGroup(networkUrlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(networkUrlPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(certUrlCaption)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(caUrlLabel))
                    .addGroup(networkUrlPanelLayout.createSequentialGroup()
                        .addGap(20, 20, 20)
                        .addComponent(helpLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(httpsUrlLabel)))
                .addGap(0, 0, 32767))
        );
        networkUrlPanelLayout.setVerticalGroup(
            networkUrlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(networkUrlPanelLayout.createSequentialGroup()
                .addGroup(networkUrlPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(helpLabel)
                    .addComponent(httpsUrlLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(networkUrlPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(certUrlCaption)
                    .addComponent(caUrlLabel)))
        );

        GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomPanelLayout);
        // Captions are right-aligned in one column (TRAILING) and values left-aligned in a second,
        // 18 apart. The version caption instead starts at a fixed indent of 19. At least 106 stays
        // free on the right, and the URL panel spans the full width.
        bottomPanelLayout.setHorizontalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(bottomPanelLayout.createSequentialGroup()
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(bottomPanelLayout.createSequentialGroup()
                        .addGap(19, 19, 19)
                        .addComponent(fileLabel))
                    .addGroup(GroupLayout.Alignment.TRAILING, bottomPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(installedCaption, GroupLayout.Alignment.TRAILING)
                            .addComponent(expiresCaption, GroupLayout.Alignment.TRAILING)
                            .addComponent(licensedToCaption, GroupLayout.Alignment.TRAILING)
                            .addComponent(maxUsersCaption, GroupLayout.Alignment.TRAILING)
                            .addComponent(licenseTypeCaption, GroupLayout.Alignment.TRAILING))))
                .addGap(18, 18, 18)
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(licenseStatusLabel)
                    .addGroup(bottomPanelLayout.createSequentialGroup()
                        .addComponent(versionLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(authorLabel))
                    .addComponent(activationDateLabel)
                    .addComponent(columnLabel)
                    .addComponent(lengthLabel)
                    .addComponent(expiresValue))
                .addContainerGap(106, 32767))
            .addComponent(networkUrlPanel, -1, -1, 32767)
        );
        // Rows stack from the top in this order: version, license type, licensed to, max users,
        // expires, installed. The URL panel comes 14 below them and takes any extra height.
        bottomPanelLayout.setVerticalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(bottomPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fileLabel)
                    .addComponent(versionLabel)
                    .addComponent(authorLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(licenseTypeCaption)
                    .addComponent(licenseStatusLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(licensedToCaption)
                    .addComponent(columnLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(maxUsersCaption)
                    .addComponent(lengthLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(expiresCaption)
                    .addComponent(expiresValue))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(installedCaption)
                    .addComponent(activationDateLabel))
                .addGap(14, 14, 14)
                .addComponent(networkUrlPanel, -1, -1, 32767))
        );

        desktopPanel.setBorder(new LineBorder(new Color(204, 204, 204), 1, true));
        // Not opaque, so the panel paints no background of its own and what lies behind it in
        // layeredPane shows through its empty areas.
        desktopPanel.setOpaque(false);

        // Copies the panel's background once, at this point. A later change to desktopPanel's
        // background does not reach desktopPane.
        desktopPane.setBackground(desktopPanel.getBackground());
        desktopPane.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        // The layout below gives desktopPane explicit preferred sizes (895 wide, 624 high), so
        // this value does not set its size there.
        desktopPane.setPreferredSize(new Dimension(182, 460));

        contentFrame.setIconifiable(true);
        contentFrame.setMaximizable(true);
        contentFrame.setResizable(true);
        contentFrame.setTitle("Message Screen");
        // The desktop layout sets its sizes explicitly (840 wide, 598 high), so this preferred
        // size does not decide them there.
        contentFrame.setPreferredSize(new Dimension(182, 440));
        // A JInternalFrame starts hidden; without this the message screen would not appear in the
        // desktop pane.
        contentFrame.setVisible(true);

        // Read-only log view. wrapStyleWord is left at its default false, so long lines wrap at
        // any character, not at word boundaries.
        logArea.setEditable(false);
        logArea.setColumns(20);
        logArea.setLineWrap(true);
        logArea.setRows(5);
        logScrollPane.setViewportView(logArea);

        GroupLayout contentFrameLayout = new GroupLayout(contentFrame.getContentPane());
        contentFrame.getContentPane().setLayout(contentFrameLayout);
        // The scroll pane fills the frame's content pane, preferring 829 by 524 and free to grow.
        // The 20 columns and 5 rows on logArea do not limit this.
        contentFrameLayout.setHorizontalGroup(
            contentFrameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(logScrollPane, -1, 829, 32767)
        );
        contentFrameLayout.setVerticalGroup(
            contentFrameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(logScrollPane, -1, 524, 32767)
        );

        // Puts the message frame in the desktop pane's default layer, below any frame added to a
        // higher layer.
        desktopPane.setLayer(contentFrame, JLayeredPane.DEFAULT_LAYER.intValue());

        GroupLayout desktopPaneLayout = new GroupLayout(desktopPane);
        desktopPane.setLayout(desktopPaneLayout);
        // The internal frame is fixed at 840 wide (minimum, preferred and maximum all 840). The
        // 0..unlimited gap after it takes the spare width, preferring 36.
        desktopPaneLayout.setHorizontalGroup(
            desktopPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(desktopPaneLayout.createSequentialGroup()
                .addComponent(contentFrame, -2, 840, -2)
                .addGap(0, 36, 32767))
        );
        // Vertically the frame prefers 598 and may grow, with the default container gaps above and
        // below.
        desktopPaneLayout.setVerticalGroup(
            desktopPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, desktopPaneLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(contentFrame, -1, 598, 32767)
                .addContainerGap())
        );

        // The toolbar cannot be dragged out of its place at the bottom of desktopPanel. Rollover
        // draws button borders only while the mouse is over them.
        mainToolbar.setFloatable(false);
        mainToolbar.setRollover(true);

        // getResource returns null when the image is not on the classpath, and ImageIcon then
        // fails on the null URL, so every icon path here must exist or initComponents throws. This
        // button restarts the servers through RestartServersListener, as its tooltip says.
        copyButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/refresh.gif")));           copyButton.setToolTipText("Restart The Servers");
        // Not focusable, so clicking a toolbar button leaves keyboard focus where it was. The same
        // holds for every toolbar button below.
        copyButton.setFocusable(false);
        // 0 and 3 are SwingConstants.CENTER and BOTTOM, so any text would sit centred under the
        // icon. Every toolbar button below uses the same values.
        copyButton.setHorizontalTextPosition(0);
        copyButton.setVerticalTextPosition(3);
        copyButton.addActionListener(new RestartServersListener(this));
        mainToolbar.add(copyButton);

        // Starts the servers through StartServersListener.
        adminButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/yes.gif")));
        adminButton.setToolTipText("Start The Servers");
        adminButton.setFocusable(false);
        adminButton.setHorizontalTextPosition(0);
        adminButton.setVerticalTextPosition(3);
        adminButton.addActionListener(new StartServersListener(this));
        mainToolbar.add(adminButton);

        // Stops the servers through StopServersListener.
        redoButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/s_error.png")));
        redoButton.setToolTipText("Stop The Servers");
        redoButton.setFocusable(false);
        redoButton.setHorizontalTextPosition(0);
        redoButton.setVerticalTextPosition(3);
        redoButton.addActionListener(new StopServersListener(this));
        mainToolbar.add(redoButton);
        mainToolbar.add(fileToolbarSeparator);

        // Clears the message screen through ClearScreenListener.
        pasteButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/screen.png")));
        pasteButton.setToolTipText("Clear the message screen");
        pasteButton.setFocusable(false);
        pasteButton.setHorizontalTextPosition(0);
        pasteButton.setVerticalTextPosition(3);
        pasteButton.addActionListener(new ClearScreenListener(this));
        mainToolbar.add(pasteButton);

        // Iconizes the window to the system tray through TrayButtonListener.
        clearScreenButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/move-to-tray.png")));
        clearScreenButton.setToolTipText("Iconize to system tray");
        clearScreenButton.setFocusable(false);
        clearScreenButton.setHorizontalTextPosition(0);
        clearScreenButton.setVerticalTextPosition(3);
        clearScreenButton.addActionListener(new TrayButtonListener(this));
        mainToolbar.add(clearScreenButton);
        mainToolbar.add(editToolbarSeparator);

        // Checks for updates through CheckUpdatesListener; the tooltip is set on the same line.
        searchButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/update.png")));        searchButton.setToolTipText("Check for updates");
        searchButton.setFocusable(false);
        searchButton.setHorizontalTextPosition(0);
        searchButton.setVerticalTextPosition(3);
        searchButton.addActionListener(new CheckUpdatesListener(this));
        mainToolbar.add(searchButton);

        exitButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/send.png")));
        exitButton.setToolTipText("send Daily Reports to subscribers");
        exitButton.setFocusable(false);
        exitButton.setHorizontalTextPosition(0);
        exitButton.setVerticalTextPosition(3);
        exitButton.addActionListener(new SendReportListener(this));
        mainToolbar.add(exitButton);

        dailyTransactionsMailerButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/massmail.png")));
        dailyTransactionsMailerButton.setToolTipText("Daily Transaction Mail Sender");
        dailyTransactionsMailerButton.setFocusable(false);
        dailyTransactionsMailerButton.setHorizontalTextPosition(0);
        dailyTransactionsMailerButton.setVerticalTextPosition(3);
        dailyTransactionsMailerButton.addActionListener(new SendMailListener(this));
        mainToolbar.add(dailyTransactionsMailerButton);

        dailyTransactionsSmsButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/sms1.png")));
        dailyTransactionsSmsButton.setToolTipText("Daily Transaction SMS Sender");
        dailyTransactionsSmsButton.setFocusable(false);
        dailyTransactionsSmsButton.setHorizontalTextPosition(0);
        dailyTransactionsSmsButton.setVerticalTextPosition(3);
        dailyTransactionsSmsButton.addActionListener(new SendSmsListener(this));
        mainToolbar.add(dailyTransactionsSmsButton);

        periodicStatementsButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/monthlyreport.gif")));
        periodicStatementsButton.setToolTipText("Periodic-Transaction-Statements-Sender");
        periodicStatementsButton.setFocusable(false);
        periodicStatementsButton.setHorizontalTextPosition(0);
        periodicStatementsButton.setVerticalTextPosition(3);
        periodicStatementsButton.addActionListener(new SendStatementsListener(this));
        mainToolbar.add(periodicStatementsButton);
        mainToolbar.add(statementsSeparator);

        // Takes an offline database backup; the next button takes an online one and the one after
        // lists online backups.
        newButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/dbbackup.png")));
        newButton.setToolTipText("Take Offline Database Backup");
        newButton.setFocusable(false);
        newButton.setHorizontalTextPosition(0);
        newButton.setVerticalTextPosition(3);
        newButton.addActionListener(new OfflineBackupListener(this));
        mainToolbar.add(newButton);

        cutButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/backup.png")));
        cutButton.setToolTipText("Take Online Database Backup");
        cutButton.setFocusable(false);
        cutButton.setHorizontalTextPosition(0);
        cutButton.setVerticalTextPosition(3);
        cutButton.addActionListener(new OnlineBackupListener(this));
        mainToolbar.add(cutButton);

        startServersButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/dbackup.png")));
        startServersButton.setToolTipText("View/Download online backups");
        startServersButton.setFocusable(false);
        startServersButton.setHorizontalTextPosition(0);
        startServersButton.setVerticalTextPosition(3);
        startServersButton.addActionListener(new ViewBackupsListener(this));
        mainToolbar.add(startServersButton);

        // Runs the online-view synchronization through SyncButtonListener; the tooltip is set on
        // the same line.
        helpButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/browse.png")));           helpButton.setToolTipText("Do Online-View Synchronization");
        helpButton.setFocusable(false);
        helpButton.setHorizontalTextPosition(0);
        helpButton.setVerticalTextPosition(3);
        helpButton.addActionListener(new SyncButtonListener(this));
        mainToolbar.add(helpButton);
        // The filler has zero minimum and preferred width and a maximum of 32767, so it takes the
        // spare width. That pushes the URL and status items to the right end of the toolbar.
        mainToolbar.add(toolbarFiller);

        countLabel.setText("URL:");
        mainToolbar.add(countLabel);

        dateLabel.setFont(new Font("Tahoma", 3, 12));
        dateLabel.setText("http://serverip:port/");
        mainToolbar.add(dateLabel);

        // A preferred width of 20 widens the gap before the status captions; a height of 0 leaves
        // the height to the toolbar.
        dbSeparator.setPreferredSize(new Dimension(20, 0));
        mainToolbar.add(dbSeparator);

        dbCaption.setText("  DB:");
        dbCaption.setToolTipText("DataBase Server Status");
        mainToolbar.add(dbCaption);

        // This label shows the database server status, as its tooltip says. It and the two icons
        // below all start on idle-icon.png.
        appStatusLabel.setIcon(new ImageIcon(getClass().getResource("/resources/images/idle-icon.png")));
        appStatusLabel.setToolTipText("DataBase Server Status");
        mainToolbar.add(appStatusLabel);

        editLabel.setText("  JEE:");
        editLabel.setToolTipText("JavaEE Server Status");
        mainToolbar.add(editLabel);

        jeeStatusIcon.setIcon(new ImageIcon(getClass().getResource("/resources/images/idle-icon.png")));
        jeeStatusIcon.setToolTipText("JavaEE Server Status");
        mainToolbar.add(jeeStatusIcon);

        appCaption.setText("  App:");
        appCaption.setToolTipText("Application Status");
        mainToolbar.add(appCaption);

        appStatusIcon.setIcon(new ImageIcon(getClass().getResource("/resources/images/idle-icon.png")));
        appStatusIcon.setToolTipText("Application Status");
        mainToolbar.add(appStatusIcon);

        helpToolbarSeparator.setPreferredSize(new Dimension(10, 0));
        mainToolbar.add(helpToolbarSeparator);

        downloadToggle.setIcon(new ImageIcon(getClass().getResource("/resources/images/download.gif")));
        // Starts selected; iconToggle below starts unselected. Both toggles have empty tooltips.
        downloadToggle.setSelected(true);
        downloadToggle.setToolTipText("");
        downloadToggle.setFocusable(false);
        downloadToggle.setHorizontalTextPosition(0);
        downloadToggle.setVerticalTextPosition(3);
        downloadToggle.addActionListener(new DownloadToggleListener(this));
        mainToolbar.add(downloadToggle);

        iconToggle.setIcon(new ImageIcon(getClass().getResource("/resources/images/icon.png")));
        iconToggle.setToolTipText("");
        iconToggle.setFocusable(false);
        iconToggle.setHorizontalTextPosition(0);
        iconToggle.setVerticalTextPosition(3);
        iconToggle.addActionListener(new IconToggleListener(this));
        mainToolbar.add(iconToggle);

        GroupLayout desktopPanelLayout = new GroupLayout(desktopPanel);
        desktopPanel.setLayout(desktopPanelLayout);
        // -1 is GroupLayout.DEFAULT_SIZE, -2 is PREFERRED_SIZE and 32767 is Short.MAX_VALUE,
        // meaning no upper limit. desktopPane prefers 895 wide and the toolbar 878, and both may
        // grow.
        desktopPanelLayout.setHorizontalGroup(
            desktopPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(desktopPane, GroupLayout.Alignment.TRAILING, -1, 895, 32767)
            .addGroup(desktopPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(mainToolbar, -2, 878, 32767))
        );
        // The toolbar is pinned to the bottom, under a 0..unlimited gap (preferred 580), at a
        // fixed height of 28. desktopPane ends 31 above the bottom, so the 28-pixel toolbar does
        // not cover it, with 3 pixels to spare.
        desktopPanelLayout.setVerticalGroup(
            desktopPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(desktopPanelLayout.createSequentialGroup()
                .addComponent(desktopPane, -1, 624, 32767)
                .addGap(31, 31, 31))
            .addGroup(desktopPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, desktopPanelLayout.createSequentialGroup()
                    .addGap(0, 580, 32767)
                    .addComponent(mainToolbar, -2, 28, -2)))
        );

        // All three panels share DEFAULT_LAYER, so the layer does not separate them. They overlap
        // in the same area, and bottomPanel is placed only by the gaps in the groups below.
        layeredPane.setLayer(backgroundPanel, JLayeredPane.DEFAULT_LAYER.intValue());
        layeredPane.setLayer(bottomPanel, JLayeredPane.DEFAULT_LAYER.intValue());
        layeredPane.setLayer(desktopPanel, JLayeredPane.DEFAULT_LAYER.intValue());

        GroupLayout layeredPaneLayout = new GroupLayout(layeredPane);
        layeredPane.setLayout(layeredPaneLayout);
        // bottomPanel keeps its preferred width and is pushed right by a leading gap of at least
        // 500. desktopPanel and backgroundPanel stretch over the full width.
        layeredPaneLayout.setHorizontalGroup(
            layeredPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layeredPaneLayout.createSequentialGroup()
                .addContainerGap(500, 32767)
                .addComponent(bottomPanel, -2, -1, -2))
            .addGroup(layeredPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(desktopPanel, GroupLayout.Alignment.TRAILING, -1, -1, 32767))
            .addGroup(layeredPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(backgroundPanel, GroupLayout.Alignment.TRAILING, -1, -1, 32767))
        );
        // Vertically, bottomPanel sits at least 462 from the top and 29 above the bottom edge.
        // backgroundPanel stops 27 short of the bottom, while desktopPanel fills the full height.
        layeredPaneLayout.setVerticalGroup(
            layeredPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layeredPaneLayout.createSequentialGroup()
                .addContainerGap(462, 32767)
                .addComponent(bottomPanel, -2, -1, -2)
                .addGap(29, 29, 29))
            .addGroup(layeredPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(desktopPanel, -1, -1, 32767))
            .addGroup(layeredPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layeredPaneLayout.createSequentialGroup()
                    .addComponent(backgroundPanel, -1, -1, 32767)
                    .addGap(27, 27, 27)))
        );

        actionsMenu.setText("Actions");

        launchMenu.setText("Launch Application");

        internalBrowserLaunchItem.setText("Internal Browser");
        internalBrowserLaunchItem.addActionListener(new InternalBrowserLaunchListener(this));
        launchMenu.add(internalBrowserLaunchItem);

        externalBrowserLaunchItem.setText("External Browser");
        externalBrowserLaunchItem.addActionListener(new ExternalBrowserLaunchListener(this));
        launchMenu.add(externalBrowserLaunchItem);

        // The launch submenu sits first in Actions; its two items open the application in an
        // internal or an external browser.
        actionsMenu.add(launchMenu);

        mailDailyReportMenuItem.setText("Send Daily Report");
        mailDailyReportMenuItem.addActionListener(new SendReportMenuListener(this));
        actionsMenu.add(mailDailyReportMenuItem);

        closeAllMenuItem.setText("Send Daily Transaction Mail");
        closeAllMenuItem.addActionListener(new SendMailMenuListener(this));
        actionsMenu.add(closeAllMenuItem);

        dailyTransactionsSmsMenuItem.setText("Send Daily Transaction SMS");
        dailyTransactionsSmsMenuItem.addActionListener(new SendSmsMenuListener(this));
        actionsMenu.add(dailyTransactionsSmsMenuItem);

        periodicStatementsMenuItem.setText("Send Periodic Financial Statement");
        periodicStatementsMenuItem.addActionListener(new SendStatementMenuListener(this));
        actionsMenu.add(periodicStatementsMenuItem);

        aboutMenuItem.setText("Clear Screen");
        aboutMenuItem.addActionListener(new ClearScreenMenuListener(this));
        actionsMenu.add(aboutMenuItem);

        databaseMenu.setText("Database");

        newMenuItem.setText("Take Backup");
        newMenuItem.addActionListener(new TakeBackupListener(this));
        databaseMenu.add(newMenuItem);

        printMenuItem.setText("View/Restore Backups");
        printMenuItem.addActionListener(new ViewRestoreBackupsListener(this));
        databaseMenu.add(printMenuItem);
        // Separators split local backups, online synchronization and online backups into groups.
        databaseMenu.add(databaseSeparatorTop);

        syncOnlineItem.setText("Do Online Synchronization");
        syncOnlineItem.addActionListener(new SyncOnlineListener(this));
        databaseMenu.add(syncOnlineItem);

        adminMenuItem.setText("Do All-Data Online Synchronization");
        adminMenuItem.addActionListener(new SyncAllDataListener(this));
        databaseMenu.add(adminMenuItem);
        databaseMenu.add(databaseSeparatorMiddle);

        onlineBackupItem.setText("Take Online Backup");
        onlineBackupItem.addActionListener(new TakeOnlineBackupListener(this));
        databaseMenu.add(onlineBackupItem);

        cutMenuItem.setText("View/Restore Online Backups");
        cutMenuItem.addActionListener(new ViewRestoreOnlineListener(this));
        databaseMenu.add(cutMenuItem);
        databaseMenu.add(databaseSeparatorEnd);

        configureBackupItem.setText("Configure Backup of Backups");
        configureBackupItem.addActionListener(new ConfigureBackupListener(this));
        databaseMenu.add(configureBackupItem);

        actionsMenu.add(databaseMenu);

        // This submenu stops, starts or restarts the servers, and recreates the security
        // certificate.
        recentMenu.setText("Servers");

        copyMenuItem.setText("Stop Servers");
        copyMenuItem.addActionListener(new StopServersMenuListener(this));
        recentMenu.add(copyMenuItem);

        pasteMenuItem.setText("Start Servers");
        pasteMenuItem.addActionListener(new StartServersMenuListener(this));
        recentMenu.add(pasteMenuItem);

        redoMenuItem.setText("Restart Servers");
        redoMenuItem.addActionListener(new RestartServersMenuListener(this));
        recentMenu.add(redoMenuItem);

        arrangeMenuItem.setText("Recreate Security Certificate");
        arrangeMenuItem.addActionListener(new RecreateCertificateListener(this));
        recentMenu.add(arrangeMenuItem);

        actionsMenu.add(recentMenu);

        exportMenu.setText("License Manager");

        downloadKeyItem.setText("Downlaod Key");
        downloadKeyItem.addActionListener(new DownloadKeyListener(this));
        exportMenu.add(downloadKeyItem);

        enterKeyItem.setText("Enter Key");
        enterKeyItem.addActionListener(new EnterKeyListener(this));
        exportMenu.add(enterKeyItem);

        downloadKeyRequestItem.setText("Download Key Request File");
        downloadKeyRequestItem.addActionListener(new DownloadKeyRequestListener(this));
        exportMenu.add(downloadKeyRequestItem);

        cascadeMenuItem.setText("Send Key Request");
        cascadeMenuItem.addActionListener(new SendKeyRequestListener(this));
        exportMenu.add(cascadeMenuItem);

        actionsMenu.add(exportMenu);

        importMenu.setText("Updates");

        checkUpdatesItem.setText("Check for updates");
        checkUpdatesItem.addActionListener(new CheckUpdatesMenuListener(this));
        importMenu.add(checkUpdatesItem);

        installUpdatesItem.setText("Install Downloaded Updates");
        installUpdatesItem.addActionListener(new InstallUpdatesListener(this));
        importMenu.add(installUpdatesItem);

        actionsMenu.add(importMenu);

        viewMenu.setText("When System Is Ready");

        // The ButtonGroup allows only one of the four "when ready" choices at a time. "Do Nothing"
        // starts selected, so user clicks can only move the selection, never clear it.
        viewGroup.add(doNothingItem);
        doNothingItem.setSelected(true);
        doNothingItem.setText("Do Nothing");
        doNothingItem.addActionListener(new DoNothingWhenReadyListener(this));
        viewMenu.add(doNothingItem);

        viewGroup.add(iconizeToTrayWhenReadyItem);
        iconizeToTrayWhenReadyItem.setText("Iconize To Tray");
        iconizeToTrayWhenReadyItem.addActionListener(new IconizeWhenReadyListener(this));
        viewMenu.add(iconizeToTrayWhenReadyItem);

        viewGroup.add(internalLaunchWhenReadyItem);
        internalLaunchWhenReadyItem.setText("Launch App In Internal Browser");
        internalLaunchWhenReadyItem.addActionListener(new InternalLaunchWhenReadyListener(this));
        viewMenu.add(internalLaunchWhenReadyItem);

        viewGroup.add(externalLaunchWhenReadyItem);
        externalLaunchWhenReadyItem.setText("Launch App In External Browser");
        externalLaunchWhenReadyItem.addActionListener(new ExternalLaunchWhenReadyListener(this));
        viewMenu.add(externalLaunchWhenReadyItem);

        actionsMenu.add(viewMenu);

        contentsMenuItem.setText("Iconize");
        contentsMenuItem.addActionListener(new IconizeMenuListener(this));
        actionsMenu.add(contentsMenuItem);

        menuBar.add(actionsMenu);

        editMenu.setText("Windows");

        openMenuItem.setText("Tile");
        openMenuItem.addActionListener(new TileWindowsListener(this));
        editMenu.add(openMenuItem);

        cascadeItem.setText("Cascade");
        cascadeItem.addActionListener(new CascadeWindowsListener(this));
        editMenu.add(cascadeItem);

        menuBar.add(editMenu);

        aboutMenu.setText("About");

        licenseAgreementItem.setText("License Agreement");
        licenseAgreementItem.addActionListener(new LicenseAgreementListener(this));
        aboutMenu.add(licenseAgreementItem);

        shortcutsMenuItem.setText("Third Party Licenses");
        shortcutsMenuItem.addActionListener(new ThirdPartyLicensesListener(this));
        aboutMenu.add(shortcutsMenuItem);

        aboutItem.setText("About");
        aboutItem.addActionListener(new AboutMenuListener(this));
        aboutMenu.add(aboutItem);

        menuBar.add(aboutMenu);

        // The menu bar is set before pack() so its height is counted in the frame size.
        setJMenuBar(menuBar);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The 880 by 512 gaps run in parallel with layeredPane and give the content pane that
        // preferred size. layeredPane itself gets its preferred size, with zero margins.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 880, 32767)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addComponent(layeredPane)
                    .addGap(0, 0, 0)))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 512, 32767)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addComponent(layeredPane)
                    .addGap(0, 0, 0)))
        );

        // pack() sizes the frame from the preferred sizes set above, so it must stay last, after
        // setJMenuBar and every layout. Moved earlier, it would size the window without the menu
        // bar or panels.
        pack();
    }

    /**
     * Status icons for the JEE server and the application; appStatusLabel, next, carries the
     * database status.
     */
    private JLabel jeeStatusIcon;
    
    private JLabel appStatusLabel;
    private JLabel appStatusIcon;
   
    private JTextArea logArea;
    
    private JInternalFrame contentFrame;
  
    private JRadioButtonMenuItem doNothingItem;
    
    private JRadioButtonMenuItem externalLaunchWhenReadyItem;
    private JRadioButtonMenuItem internalLaunchWhenReadyItem;
    private JRadioButtonMenuItem iconizeToTrayWhenReadyItem;
    private JPanel backgroundPanel;
    
    private ButtonGroup viewGroup;
   private JDesktopPane desktopPane;
    private Box.Filler toolbarFiller;
    private JLabel httpsUrlLabel;
    private JLabel dateLabel;
    private JLabel countLabel;
    private JButton newButton;
    private JButton dailyTransactionsMailerButton;
    private JButton dailyTransactionsSmsButton;
    private JButton periodicStatementsButton;
    private JButton cutButton;
    private JButton copyButton;
    private JButton adminButton;
    private JButton pasteButton;
    private JButton startServersButton;
    private JButton redoButton;
    private JButton clearScreenButton;
    private JButton searchButton;
    private JButton helpButton;
    private JButton exitButton;
    private JLabel fileLabel;
    
    private JLabel editLabel;
    private JLabel licenseTypeCaption;
  
    private JLabel licensedToCaption;
    private JLabel installedCaption;
    private JLabel helpLabel;
    private JLabel dbCaption;
    private JLabel appCaption;
    
    private JLabel certUrlCaption;
    
    private JLayeredPane layeredPane;
    private JMenu actionsMenu;
    private JMenu editMenu;
    private JMenu viewMenu;
    private JMenu launchMenu;
    private JMenu aboutMenu;
    private JMenu databaseMenu;
    private JMenu recentMenu;
    private JMenu exportMenu;
    private JMenu importMenu;
    private JMenuItem newMenuItem;
    private JMenuItem openMenuItem;
    private JMenuItem cascadeItem;
    
    private JMenuItem licenseAgreementItem;
     private JMenuItem aboutItem;
  
    private JMenuItem onlineBackupItem;
    private JMenuItem printMenuItem;
    private JMenuItem cutMenuItem;
    private JMenuItem adminMenuItem;
    private JMenuItem copyMenuItem;
    private JMenuItem pasteMenuItem;
    private JMenuItem internalBrowserLaunchItem;
    private JMenuItem redoMenuItem;
    private JMenuItem downloadKeyItem;
    private JMenuItem enterKeyItem;
    private JMenuItem downloadKeyRequestItem;
    private JMenuItem checkUpdatesItem;
    private JMenuItem installUpdatesItem;
    private JMenuItem syncOnlineItem;
    private JMenuItem configureBackupItem;
    private JMenuItem externalBrowserLaunchItem;
    private JMenuItem cascadeMenuItem;
    private JMenuItem mailDailyReportMenuItem;
    private JMenuItem arrangeMenuItem;
    private JMenuItem closeAllMenuItem;
    private JMenuItem dailyTransactionsSmsMenuItem;
    private JMenuItem periodicStatementsMenuItem;
    private JMenuItem aboutMenuItem;
    private JMenuItem contentsMenuItem;
    private JMenuItem shortcutsMenuItem;
    private JScrollPane logScrollPane;
    private JToolBar.Separator fileToolbarSeparator;
    private JPopupMenu.Separator databaseSeparatorEnd;
    private JPopupMenu.Separator databaseSeparatorMiddle;
    private JToolBar.Separator editToolbarSeparator;
    private JToolBar.Separator statementsSeparator;
    private JToolBar.Separator dbSeparator;
    private JToolBar.Separator helpToolbarSeparator;
    private JPopupMenu.Separator databaseSeparatorTop;
    private JSeparator separator1;
    private JSeparator footerSeparator;
    private JToggleButton downloadToggle;
    private JToggleButton iconToggle;
    
     private JToolBar mainToolbar;
   
    
    private JLabel maxUsersCaption;
    private JLabel authorLabel;
    private JLabel versionLabel;
    private JLabel expiresValue;
    private JLabel expiresCaption;
    private JLabel activationDateLabel;
    private JLabel columnLabel;
    private JLabel licenseStatusLabel;
    private JLabel caUrlLabel;
    private JLabel lengthLabel;
    private JPanel desktopPanel;
    private JMenuBar menuBar;
    private JPanel networkUrlPanel;
    private JPanel bottomPanel;
}
