/*
 * Drives a desktop console that starts, watches and stops a bundled database server and Java web
 * server, checks a stored license key, and runs local and online backups, restores, online sync
 * and updates. launchApplication builds the Swing layout, shows the frame and calls
 * startServerManager. That method loads config.properties and either runs a first-time install or
 * starts the servers through startBackgroundTasks, which also starts repeating timers. Shared
 * flags such as databaseRunning, serverRunning, appDeployed, serverReady, backupRunning and
 * onlineBackupRunning record server state and keep jobs from overlapping. Long actions run on new
 * threads through task classes built with this frame, and the license fields set by
 * validateLicenseKey gate the web server start.
 */
package unnamed;
import client.BrowserWindow;
import com.sun.management.OperatingSystemMXBean;
import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.TimeZone;
import javafx.application.Platform;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.LineBorder;
import javax.swing.text.Document;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

/**
 * Main application window.
*/
public class MainFrame extends BaseFrame {
    /**
     * Whether the bottom license and URL panel is shown. initLayout applies the starting false,
     * togglePanel flips it, and toggleClient and hideMenuPanel force it back to false. Each change
     * is followed by bottomPanel.setVisible with the new value, so the field and the panel stay in
     * step.
     */
    private boolean panelVisible=false;     
    /**
     * Becomes true once showClient has created the BrowserWindow and queued its loading, and
     * nothing resets it. After that, showClient, toggleClient and hideMenuPanel only change
     * visibility. refreshClient and runOnFxThread send work to the JavaFX thread only while it is
     * true.
     */
    private boolean clientLoaded=false;

    /**
     * The embedded browser created by the first successful showClient and added to the centre of
     * backgroundPanel, where it stays for the life of the frame.
     */
    BrowserWindow client;
    /**
     * True while backgroundPanel with the browser client covers the desktop pane. Besides the
     * visibility switches, background jobs read it to choose logTimestampedError over logInfo.
     * performBackup adds its progress frame to the desktop only when it is false.
     */
    private boolean clientShown=false;
    /**
     * Set by confirmClose as soon as a close is accepted, so further close requests return at once
     * while ServerStopTask runs. confirmClose resets it only when the user answers anything but
     * Yes.
     */
    boolean closing=false;
    
    /**
     * The three status icons switch between running.gif and idle-icon.png. jeeStatusIcon follows
     * serverRunning and appStatusIcon follows appDeployed in updateStatusLabels; dbStatusIcon
     * follows databaseRunning in updateServerIcon.
     */
    private javax.swing.JLabel jeeStatusIcon;
    private javax.swing.JLabel dbStatusIcon;
    private javax.swing.JLabel appStatusIcon;
    /**
     * The message screen. logInfo and printDebug append timestamped lines to it. It is also handed
     * to the database client calls (configure, shutdown, importDump, dumpDatabase, restoreData) so
     * they can write their own output here.
     */
    private javax.swing.JTextArea logArea;
    /**
     * Internal frame that holds the message screen. initLayout iconifies it right after building
     * the layout, and startServerManager deiconifies and maximizes it once the frame is visible.
     */
    private javax.swing.JInternalFrame contentFrame;
    /**
     * The four When-System-Is-Ready choices share viewGroup, so one is selected at a time. Their
     * handlers store a code with setTaskWhenReady (0 nothing, 1 tray, 2 internal browser, 3
     * external browser). restoreTaskSelection selects the item matching the stored code and acts
     * on it.
     */
    private javax.swing.JRadioButtonMenuItem doNothingItem;
    private javax.swing.JRadioButtonMenuItem externalLaunchWhenReadyItem;
    private javax.swing.JRadioButtonMenuItem internalLaunchWhenReadyItem;
    private javax.swing.JRadioButtonMenuItem iconizeToTrayWhenReadyItem;
    /**
     * Hosts the browser client. It starts hidden and is shown instead of the desktop pane by
     * showClient and toggleClient. showClient replaces its GroupLayout with a BorderLayout before
     * adding the client.
     */
    private javax.swing.JPanel backgroundPanel;
    private javax.swing.ButtonGroup viewGroup;
    private javax.swing.JDesktopPane desktopPane;
    /**
     * Expandable filler placed after the action buttons, so the URL caption and the status icons
     * sit at the right end of the toolbar.
     */
    private javax.swing.Box.Filler toolbarFiller;
    /**
     * httpsUrlLabel and caUrlLabel start with placeholder text. updateUrlLabels rewrites them only
     * when a non-loopback address is found; otherwise their panel is hidden.
     */
    private javax.swing.JLabel httpsUrlLabel;
    private javax.swing.JLabel urlLabel;
    private javax.swing.JLabel urlCaption;
    private javax.swing.JButton offlineBackupButton;
    private javax.swing.JButton dailyTransactionsMailerButton;
    private javax.swing.JButton dailyTransactionsSmsButton;
    private javax.swing.JButton periodicStatementsButton;
    private javax.swing.JButton onlineBackupButton;
    private javax.swing.JButton restartButton;
    private javax.swing.JButton startButton;
    private javax.swing.JButton clearScreenButton;
    private javax.swing.JButton viewOnlineBackupsButton;
    private javax.swing.JButton stopButton;
    private javax.swing.JButton iconizeButton;
    private javax.swing.JButton checkUpdatesButton;
    private javax.swing.JButton syncOnlineButton;
    private javax.swing.JButton sendDailyReportsButton;
    private javax.swing.JLabel versionCaption;
    private javax.swing.JLabel jeeCaption;
    private javax.swing.JLabel licenseTypeCaption;
    private javax.swing.JLabel licensedToCaption;
    private javax.swing.JLabel installedCaption;
    private javax.swing.JLabel httpsUrlCaption;
    private javax.swing.JLabel dbCaption;
    private javax.swing.JLabel appCaption;
    private javax.swing.JLabel certUrlCaption;
    /**
     * Holds backgroundPanel, bottomPanel and desktopPanel, all on the default layer, so the bottom
     * panel and the browser client are put over the desktop area by visibility alone.
     */
    private javax.swing.JLayeredPane layeredPane;
    private javax.swing.JMenu actionsMenu;
    private javax.swing.JMenu windowsMenu;
    private javax.swing.JMenu whenReadyMenu;
    private javax.swing.JMenu launchMenu;
    private javax.swing.JMenu aboutMenu;
    private javax.swing.JMenu databaseMenu;
    private javax.swing.JMenu serversMenu;
    private javax.swing.JMenu licenseManagerMenu;
    private javax.swing.JMenu updatesMenu;
    private javax.swing.JMenuItem takeBackupItem;
    private javax.swing.JMenuItem tileItem;
    private javax.swing.JMenuItem cascadeItem;
    private javax.swing.JMenuItem licenseAgreementItem;
    private javax.swing.JMenuItem aboutItem;
    private javax.swing.JMenuItem viewBackupsItem;
    private javax.swing.JMenuItem exitMenuItem;
    private javax.swing.JMenuItem viewOnlineBackupsItem;
    private javax.swing.JMenuItem syncAllDataItem;
    private javax.swing.JMenuItem stopServersItem;
    private javax.swing.JMenuItem startServersItem;
    private javax.swing.JMenuItem internalBrowserLaunchItem;
    private javax.swing.JMenuItem restartServersItem;
    private javax.swing.JMenuItem downloadKeyItem;
    private javax.swing.JMenuItem enterKeyItem;
    private javax.swing.JMenuItem downloadKeyRequestItem;
    private javax.swing.JMenuItem checkUpdatesItem;
    private javax.swing.JMenuItem installUpdatesItem;
    private javax.swing.JMenuItem syncOnlineItem;
    private javax.swing.JMenuItem configureBackupItem;
    private javax.swing.JMenuItem externalBrowserLaunchItem;
    private javax.swing.JMenuItem sendKeyRequestItem;
    private javax.swing.JMenuItem mailDailyReportMenuItem;
    private javax.swing.JMenuItem recreateCertificateItem;
    private javax.swing.JMenuItem dailyTransactionsMailerMenuItem;
    private javax.swing.JMenuItem dailyTransactionsSmsMenuItem;
    private javax.swing.JMenuItem periodicStatementsMenuItem;
    private javax.swing.JMenuItem clearScreenItem;
    private javax.swing.JMenuItem iconizeItem;
    private javax.swing.JMenuItem thirdPartyLicensesItem;
    private javax.swing.JScrollPane logScrollPane;
    private javax.swing.JToolBar.Separator fileToolbarSeparator;
    private javax.swing.JPopupMenu.Separator databaseSeparatorEnd;
    private javax.swing.JPopupMenu.Separator databaseSeparatorMiddle;
    private javax.swing.JToolBar.Separator editToolbarSeparator;
    private javax.swing.JToolBar.Separator statementsSeparator;
    private javax.swing.JToolBar.Separator dbSeparator;
    private javax.swing.JToolBar.Separator helpToolbarSeparator;
    private javax.swing.JPopupMenu.Separator databaseSeparatorTop;
    private javax.swing.JSeparator separator1;
    private javax.swing.JSeparator footerSeparator;
    private javax.swing.JToggleButton bottomPanelToggle;
    private javax.swing.JToggleButton clientToggle;
    private javax.swing.JToolBar mainToolbar;
    private javax.swing.JLabel maxUsersCaption;
    private javax.swing.JLabel buildNumberLabel;
    private javax.swing.JLabel versionLabel;
    private javax.swing.JLabel expiresValue;
    private javax.swing.JLabel expiresCaption;
    private javax.swing.JLabel activationDateLabel;
    /**
     * Shows tempText, which loadLicenseFromDatabase and generateCertificates fill from the
     * CompanyName column; updateStatusLabels copies it here.
     */
    private javax.swing.JLabel columnLabel;
    private javax.swing.JLabel licenseStatusLabel;
    private javax.swing.JLabel caUrlLabel;
    /**
     * Shows licenseCode, taken from the seventh key part; updateStatusLabels writes Unlimited when
     * that value is "0".
     */
    private javax.swing.JLabel lengthLabel;
    private javax.swing.JPanel desktopPanel;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JPanel networkUrlPanel;
    private javax.swing.JPanel bottomPanel;
    /**
     * Replaced by a new AboutDialog on every showAbout call, so the version and texts shown are
     * the ones current at that moment.
     */
    private javax.swing.JDialog aboutDialog;
    /**
     * Called by launchApplication before the frame is shown. initComponents must run first because
     * every field used below is created there. The title uses whatever the version fields hold
     * before the configuration is read. One shutdown hook is added per call.
     */
    public void initLayout() {
        initComponents();
        // A logLevel of exactly 2 hides the start button, the online sync item and the all-data sync
        // item. Any other value leaves all three as initComponents built them.
        if(this.logLevel==2)this.startButton.setVisible(false);
        if(this.logLevel==2)this.syncOnlineItem.setVisible(false);
        if(this.logLevel==2)this.syncAllDataItem.setVisible(false);
        // bottomPanel and backgroundPanel start hidden, so the desktop pane with the message
        // screen is what shows first.
        this.bottomPanel.setVisible(this.panelVisible);
        this.backgroundPanel.setVisible(this.clientShown);
        this.updateTitle();
        this.setExtendedState(javax.swing.JFrame.MAXIMIZED_BOTH); //maximized
        // A veto of the iconify (PropertyVetoException) is ignored; the message screen then simply
        // stays open.
        try{this.contentFrame.setIcon(true);} //iconify
        catch(Exception e){}
        this.registerShutdownHook();
    }
     /**
      * Builds the window title from footerText, appVersion and releaseLevel. For example,
      * footerText X with version 2.9 and build 56 gives "X 2.9.56". loadConfiguration and
      * updateStatusLabels call it again after those fields change.
      */
     public void updateTitle(){
         this.setTitle(this.footerText+" "+this.appVersion+"."+this.releaseLevel);
     }

    /**
     * Server state flags. databaseRunning is written by waitForDb from database.isRunning and
     * cleared by stopDatabase. serverRunning and appDeployed come from checkManagerConnection's
     * HTTP check or from startServices, and serverReady is set in this class only by
     * startServices. stopServers clears the last three together. showClient needs serverRunning,
     * appDeployed and serverReady; restoreTaskSelection also needs databaseRunning.
     */
    boolean databaseRunning=false;
    boolean serverRunning=false;
    boolean appDeployed=false;
    boolean serverReady=false;
    /**
     * Guard for performBackup. It is set before the backup starts and cleared on every return
     * after that, including the failure path, so an overlapping call returns an empty path instead
     * of starting a second backup.
     */
    boolean backupRunning=false;
    /**
     * Set by checkForUpdates just before UpdateCheckTask starts; while it is true, further checks
     * return at once.
     */
    boolean updateCheckRunning=false;
    /**
     * startBackgroundTasks creates the backup and maintenance timers only while this is false and
     * then sets it, so repeated server starts add no more timers. updateTimerStarted does the same
     * for the update timer.
     */
    private boolean backupTimersStarted=false;
    private boolean updateTimerStarted=false;
    private boolean backupDisabled=false;
    /**
     * Guard for runAutoMaintenance. It is set while a maintenance pass decides and runs, and
     * cleared at the end of that pass.
     */
    private boolean maintenanceInProgress=false;
    private boolean hideDistantExpiry=false;
    /**
     * Base URL of the online backup service, built by initPaths. It stays empty until initPaths
     * has run, which listOnlineBackups and performOnlineBackup both call first.
     */
    private String backupUrl="";
    /**
     * Settings map rebuilt by populateConfig and passed to singleInstanceLock.update.
     */
    private ServerResponse response;
    private final SingleInstanceLock singleInstanceLock = SingleInstanceLock.instance;
    /**
     * When false, startServerScript returns without starting the web server. startDatabase turns
     * it off, together with automaticTasksEnabled, after finding the lock file left by a run that
     * did not stop the database.
     */
    boolean autoStartServers=true;
    /**
     * autoOnlineSynch and autoBackupOnline are read from companypref by startAllServers. After
     * each successful periodic backup, runAutoBackup uses them to start an online backup and an
     * online sync.
     */
    private boolean autoOnlineSynch=false;
    private boolean autoBackupOnline=false;
    /**
     * When false, runAutoBackup and runAutoMaintenance return at once without checking any times.
     */
    boolean automaticTasksEnabled=true;

    /**
     * True once a tray icon has been added; minimizeToTray then only hides the window.
     */
    private boolean trayIconAdded=false;
    /**
     * Download base for online backups, built by listOnlineBackups from the session id the server
     * returned. downloadBackup appends &file= and the backup name.
     */
    private String backupDownloadUrl="";
    /**
     * Set by listOnlineBackups while it runs and cleared on each of its exits; viewOnlineBackups
     * refuses to start another listing while it is true.
     */
    private boolean listingOnlineBackups=false;
    /**
     * Set by startRestore before it starts AutoRestoreTask. While it is true, startRestore does
     * nothing, so only one automatic restore is started.
     */
    boolean locked=false;
    /**
     * One guard shared by performOnlineBackup and synchronizeOnline, so an online backup and an
     * online sync do not both run. Each method clears it on all of its exits after setting it.
     */
    private boolean onlineBackupRunning=false;




    /**
     * Creates every component and attaches one listener object per menu item and toolbar button.
     * Each listener is built with this frame, so it can call back into the handler methods below;
     * what it runs is decided in its own class, not by the item it is attached to. Everything is
     * then laid out with GroupLayout and the frame packed. In the layout calls, -1 and -2 are
     * GroupLayout.DEFAULT_SIZE and PREFERRED_SIZE, and 32767 lets a part grow.
     */
    private void initComponents() {

        separator1 = new JSeparator();
        footerSeparator = new JSeparator();
        viewGroup = new ButtonGroup();
        layeredPane = new JLayeredPane();
        backgroundPanel = new JPanel();
        bottomPanel = new JPanel();
        versionCaption = new JLabel();
        licenseTypeCaption = new JLabel();
        expiresCaption = new JLabel();
        installedCaption = new JLabel();
        versionLabel = new JLabel();
        buildNumberLabel = new JLabel();
        licenseStatusLabel = new JLabel();
        expiresValue = new JLabel();
        activationDateLabel = new JLabel();
        licensedToCaption = new JLabel();
        columnLabel = new JLabel();
        maxUsersCaption = new JLabel();
        lengthLabel = new JLabel();
        networkUrlPanel = new JPanel();
        httpsUrlCaption = new JLabel();
        httpsUrlLabel = new JLabel();
        certUrlCaption = new JLabel();
        caUrlLabel = new JLabel();
        desktopPanel = new JPanel();
        desktopPane = new JDesktopPane();
        contentFrame = new JInternalFrame();
        logScrollPane = new JScrollPane();
        logArea = new JTextArea();
        mainToolbar = new JToolBar();
        restartButton = new JButton();
        startButton = new JButton();
        stopButton = new JButton();
        fileToolbarSeparator = new JToolBar.Separator();
        clearScreenButton = new JButton();
        iconizeButton = new JButton();
        editToolbarSeparator = new JToolBar.Separator();
        checkUpdatesButton = new JButton();
        sendDailyReportsButton = new JButton();
        dailyTransactionsMailerButton = new JButton();
        dailyTransactionsSmsButton = new JButton();
        periodicStatementsButton = new JButton();
        statementsSeparator = new JToolBar.Separator();
        offlineBackupButton = new JButton();
        onlineBackupButton = new JButton();
        viewOnlineBackupsButton = new JButton();
        syncOnlineButton = new JButton();
        // Zero minimum and preferred size with a maximum width of 32767, so the filler takes up
        // all spare toolbar width.
        toolbarFiller = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        urlCaption = new JLabel();
        urlLabel = new JLabel();
        dbSeparator = new JToolBar.Separator();
        dbCaption = new JLabel();
        dbStatusIcon = new JLabel();
        jeeCaption = new JLabel();
        jeeStatusIcon = new JLabel();
        appCaption = new JLabel();
        appStatusIcon = new JLabel();
        helpToolbarSeparator = new JToolBar.Separator();
        bottomPanelToggle = new JToggleButton();
        clientToggle = new JToggleButton();
        menuBar = new JMenuBar();
        actionsMenu = new JMenu();
        launchMenu = new JMenu();
        internalBrowserLaunchItem = new JMenuItem();
        externalBrowserLaunchItem = new JMenuItem();
        mailDailyReportMenuItem = new JMenuItem();
        dailyTransactionsMailerMenuItem = new JMenuItem();
        dailyTransactionsSmsMenuItem = new JMenuItem();
        periodicStatementsMenuItem = new JMenuItem();
        clearScreenItem = new JMenuItem();
        databaseMenu = new JMenu();
        takeBackupItem = new JMenuItem();
        viewBackupsItem = new JMenuItem();
        databaseSeparatorTop = new JPopupMenu.Separator();
        syncOnlineItem = new JMenuItem();
        syncAllDataItem = new JMenuItem();
        databaseSeparatorMiddle = new JPopupMenu.Separator();
        onlineBackupItem = new JMenuItem();
        viewOnlineBackupsItem = new JMenuItem();
        databaseSeparatorEnd = new JPopupMenu.Separator();
        configureBackupItem = new JMenuItem();
        serversMenu = new JMenu();
        stopServersItem = new JMenuItem();
        startServersItem = new JMenuItem();
        restartServersItem = new JMenuItem();
        recreateCertificateItem = new JMenuItem();
        licenseManagerMenu = new JMenu();
        downloadKeyItem = new JMenuItem();
        enterKeyItem = new JMenuItem();
        downloadKeyRequestItem = new JMenuItem();
        sendKeyRequestItem = new JMenuItem();
        updatesMenu = new JMenu();
        checkUpdatesItem = new JMenuItem();
        installUpdatesItem = new JMenuItem();
        whenReadyMenu = new JMenu();
        doNothingItem = new JRadioButtonMenuItem();
        iconizeToTrayWhenReadyItem = new JRadioButtonMenuItem();
        internalLaunchWhenReadyItem = new JRadioButtonMenuItem();
        externalLaunchWhenReadyItem = new JRadioButtonMenuItem();
        iconizeItem = new JMenuItem();
        windowsMenu = new JMenu();
        tileItem = new JMenuItem();
        cascadeItem = new JMenuItem();
        aboutMenu = new JMenu();
        licenseAgreementItem = new JMenuItem();
        thirdPartyLicensesItem = new JMenuItem();
        aboutItem = new JMenuItem();
        // 0 is DO_NOTHING_ON_CLOSE: the close button does not hide or dispose the frame by itself,
        // so closing is left to MainWindowListener.
        setDefaultCloseOperation(0);
        addWindowListener(new MainWindowListener(this));

        backgroundPanel.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));

        // backgroundPanel gets a layout with only preferred gaps (878 by 581); showClient later
        // swaps in a BorderLayout for the browser.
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
        bottomPanel.setEnabled(false);

        // The version, license, date and URL texts set below are placeholders. updateStatusLabels
        // and updateUrlLabels overwrite them once the configuration and license data are loaded.
        versionCaption.setText("Application Version:");

        licenseTypeCaption.setText("License Type:");

        expiresCaption.setText("License Expires:");

        installedCaption.setText("Date Installed:");

        versionLabel.setText("2.9");

        buildNumberLabel.setText("build000");

        // Font style 3 is Font.BOLD plus Font.ITALIC (1 + 2), used for all value labels in the
        // bottom panel.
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

        httpsUrlCaption.setText("Network-Secured-URL:");

        httpsUrlLabel.setFont(new Font("Times New Roman", 3, 14));
        httpsUrlLabel.setText("https://serverip:port");

        certUrlCaption.setText("Security-Certificate URL:");

        caUrlLabel.setFont(new Font("Times New Roman", 3, 14));
        caUrlLabel.setText("http://serverip:port/ca");

        // Two rows in networkUrlPanel: the HTTPS URL, indented by 20 pixels, and the certificate
        // URL below it. updateUrlLabels shows this panel only for a non-loopback address.
        GroupLayout networkUrlPanelLayout = new GroupLayout(networkUrlPanel);
        networkUrlPanel.setLayout(networkUrlPanelLayout);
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
                        .addComponent(httpsUrlCaption)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(httpsUrlLabel)))
                .addGap(0, 0, 32767))
        );
        networkUrlPanelLayout.setVerticalGroup(
            networkUrlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(networkUrlPanelLayout.createSequentialGroup()
                .addGroup(networkUrlPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(httpsUrlCaption)
                    .addComponent(httpsUrlLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(networkUrlPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(certUrlCaption)
                    .addComponent(caUrlLabel)))
        );

        // Captions form a right-aligned column, and the values a second column 18 pixels to their
        // right. networkUrlPanel spans the full width underneath, 14 pixels below the last row.
        GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomPanelLayout);
        bottomPanelLayout.setHorizontalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(bottomPanelLayout.createSequentialGroup()
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(bottomPanelLayout.createSequentialGroup()
                        .addGap(19, 19, 19)
                        .addComponent(versionCaption))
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
                        .addComponent(buildNumberLabel))
                    .addComponent(activationDateLabel)
                    .addComponent(columnLabel)
                    .addComponent(lengthLabel)
                    .addComponent(expiresValue))
                .addContainerGap(106, 32767))
            .addComponent(networkUrlPanel, -1, -1, 32767)
        );
        bottomPanelLayout.setVerticalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(bottomPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(versionCaption)
                    .addComponent(versionLabel)
                    .addComponent(buildNumberLabel))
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
        desktopPanel.setOpaque(false);

        // The desktop pane copies desktopPanel's background colour; desktopPanel itself is not
        // opaque.
        desktopPane.setBackground(desktopPanel.getBackground());
        desktopPane.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        desktopPane.setPreferredSize(new Dimension(182, 460));

        // The message screen can be iconified, maximized and resized. It is visible from the start
        // so initLayout and startServerManager can switch its state.
        contentFrame.setIconifiable(true);
        contentFrame.setMaximizable(true);
        contentFrame.setResizable(true);
        contentFrame.setTitle("Message Screen");
        contentFrame.setPreferredSize(new Dimension(182, 440));
        contentFrame.setVisible(true);

        // Read-only and line-wrapping, so long log messages break instead of scrolling sideways.
        logArea.setEditable(false);
        logArea.setColumns(20);
        logArea.setLineWrap(true);
        logArea.setRows(5);
        logScrollPane.setViewportView(logArea);

        GroupLayout contentFrameLayout = new GroupLayout(contentFrame.getContentPane());
        contentFrame.getContentPane().setLayout(contentFrameLayout);
        contentFrameLayout.setHorizontalGroup(
            contentFrameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(logScrollPane, -1, 829, 32767)
        );
        contentFrameLayout.setVerticalGroup(
            contentFrameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(logScrollPane, -1, 524, 32767)
        );

        desktopPane.setLayer(contentFrame, JLayeredPane.DEFAULT_LAYER.intValue());

        // contentFrame is fixed at 840 pixels wide (-2 pins minimum and maximum to the preferred
        // size), with a growing gap to its right, and fills the height between container gaps.
        GroupLayout desktopPaneLayout = new GroupLayout(desktopPane);
        desktopPane.setLayout(desktopPaneLayout);
        desktopPaneLayout.setHorizontalGroup(
            desktopPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(desktopPaneLayout.createSequentialGroup()
                .addComponent(contentFrame, -2, 840, -2)
                .addGap(0, 36, 32767))
        );
        desktopPaneLayout.setVerticalGroup(
            desktopPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, desktopPaneLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(contentFrame, -1, 598, 32767)
                .addContainerGap())
        );

        // Fixed, rollover toolbar. Each button below is icon-only and not focusable, with text
        // positions 0 and 3 (SwingConstants.CENTER horizontally, BOTTOM vertically).
        mainToolbar.setFloatable(false);
        mainToolbar.setRollover(true);

        // getResource returns null for a missing image path, and new ImageIcon with a null URL
        // throws, so every icon path used in this method must exist on the class path.
        restartButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/refresh.gif")));           restartButton.setToolTipText("Restart The Servers");
        restartButton.setFocusable(false);
        restartButton.setHorizontalTextPosition(0);
        restartButton.setVerticalTextPosition(3);
        restartButton.addActionListener(new RestartServersListener(this));
        mainToolbar.add(restartButton);

        // Starts the servers through StartDatabaseButtonListener.
        startButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/yes.gif")));
        startButton.setToolTipText("Start The Servers");
        startButton.setFocusable(false);
        startButton.setHorizontalTextPosition(0);
        startButton.setVerticalTextPosition(3);
        startButton.addActionListener(new StartDatabaseButtonListener(this));
        mainToolbar.add(startButton);

        // Stop button; the separator after it closes the server-control group.
        stopButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/s_error.png")));
        stopButton.setToolTipText("Stop The Servers");
        stopButton.setFocusable(false);
        stopButton.setHorizontalTextPosition(0);
        stopButton.setVerticalTextPosition(3);
        stopButton.addActionListener(new StopServersListener(this));
        mainToolbar.add(stopButton);
        mainToolbar.add(fileToolbarSeparator);

        // The clear-screen and tray buttons form the second group.
        clearScreenButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/screen.png")));
        clearScreenButton.setToolTipText("Clear the message screen");
        clearScreenButton.setFocusable(false);
        clearScreenButton.setHorizontalTextPosition(0);
        clearScreenButton.setVerticalTextPosition(3);
        clearScreenButton.addActionListener(new ClearScreenListener(this));
        mainToolbar.add(clearScreenButton);

        iconizeButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/move-to-tray.png")));
        iconizeButton.setToolTipText("Iconize to system tray");
        iconizeButton.setFocusable(false);
        iconizeButton.setHorizontalTextPosition(0);
        iconizeButton.setVerticalTextPosition(3);
        iconizeButton.addActionListener(new TrayButtonListener(this));
        mainToolbar.add(iconizeButton);
        mainToolbar.add(editToolbarSeparator);

        // Checks for updates through OpenConfigButtonListener; the tooltip is set on the same line.
        checkUpdatesButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/update.png")));        checkUpdatesButton.setToolTipText("Check for updates");
        checkUpdatesButton.setFocusable(false);
        checkUpdatesButton.setHorizontalTextPosition(0);
        checkUpdatesButton.setVerticalTextPosition(3);
        checkUpdatesButton.addActionListener(new OpenConfigButtonListener(this));
        mainToolbar.add(checkUpdatesButton);

        // The four sender buttons (daily reports, daily transaction mail, daily transaction SMS,
        // periodic statements) are hidden again by startAllServers when companypref has the
        // matching feature flag set to 0.
        sendDailyReportsButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/send.png")));
        sendDailyReportsButton.setToolTipText("send Daily Reports to subscribers");
        sendDailyReportsButton.setFocusable(false);
        sendDailyReportsButton.setHorizontalTextPosition(0);
        sendDailyReportsButton.setVerticalTextPosition(3);
        sendDailyReportsButton.addActionListener(new RestoreButtonListener(this));
        mainToolbar.add(sendDailyReportsButton);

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

        // Backup group: offline backup, online backup, view online backups and online view sync.
        offlineBackupButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/dbbackup.png")));
        offlineBackupButton.setToolTipText("Take Offline Database Backup");
        offlineBackupButton.setFocusable(false);
        offlineBackupButton.setHorizontalTextPosition(0);
        offlineBackupButton.setVerticalTextPosition(3);
        offlineBackupButton.addActionListener(new OfflineBackupListener(this));
        mainToolbar.add(offlineBackupButton);

        onlineBackupButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/backup.png")));
        onlineBackupButton.setToolTipText("Take Online Database Backup");
        onlineBackupButton.setFocusable(false);
        onlineBackupButton.setHorizontalTextPosition(0);
        onlineBackupButton.setVerticalTextPosition(3);
        onlineBackupButton.addActionListener(new OnlineBackupListener(this));
        mainToolbar.add(onlineBackupButton);

        viewOnlineBackupsButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/dbackup.png")));
        viewOnlineBackupsButton.setToolTipText("View/Download online backups");
        viewOnlineBackupsButton.setFocusable(false);
        viewOnlineBackupsButton.setHorizontalTextPosition(0);
        viewOnlineBackupsButton.setVerticalTextPosition(3);
        viewOnlineBackupsButton.addActionListener(new ViewBackupsListener(this));
        mainToolbar.add(viewOnlineBackupsButton);

        syncOnlineButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/browse.png")));           syncOnlineButton.setToolTipText("Do Online-View Synchronization");
        syncOnlineButton.setFocusable(false);
        syncOnlineButton.setHorizontalTextPosition(0);
        syncOnlineButton.setVerticalTextPosition(3);
        syncOnlineButton.addActionListener(new SyncButtonListener(this));
        mainToolbar.add(syncOnlineButton);
        mainToolbar.add(toolbarFiller);

        // urlCaption and urlLabel are rewritten by updateUrlLabels to Local-URL or Network-URL,
        // with the detected host and httpPort.
        urlCaption.setText("URL:");
        mainToolbar.add(urlCaption);

        urlLabel.setFont(new Font("Tahoma", 3, 12));
        urlLabel.setText("http://serverip:port/");
        mainToolbar.add(urlLabel);

        // A 20-pixel separator before the DB, JEE and App status labels, which all start with the
        // idle icon.
        dbSeparator.setPreferredSize(new Dimension(20, 0));
        mainToolbar.add(dbSeparator);

        dbCaption.setText("  DB:");
        dbCaption.setToolTipText("DataBase Server Status");
        mainToolbar.add(dbCaption);

        dbStatusIcon.setIcon(new ImageIcon(getClass().getResource("/resources/images/idle-icon.png")));
        dbStatusIcon.setToolTipText("DataBase Server Status");
        mainToolbar.add(dbStatusIcon);

        jeeCaption.setText("  JEE:");
        jeeCaption.setToolTipText("JavaEE Server Status");
        mainToolbar.add(jeeCaption);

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

        bottomPanelToggle.setIcon(new ImageIcon(getClass().getResource("/resources/images/download.gif")));
        // Starts selected; clientToggle below starts unselected. Both toggles have empty tooltips.
        bottomPanelToggle.setSelected(true);
        bottomPanelToggle.setToolTipText("");
        bottomPanelToggle.setFocusable(false);
        bottomPanelToggle.setHorizontalTextPosition(0);
        bottomPanelToggle.setVerticalTextPosition(3);
        bottomPanelToggle.addActionListener(new DownloadToggleListener(this));
        mainToolbar.add(bottomPanelToggle);

        clientToggle.setIcon(new ImageIcon(getClass().getResource("/resources/images/icon.png")));
        clientToggle.setToolTipText("");
        clientToggle.setFocusable(false);
        clientToggle.setHorizontalTextPosition(0);
        clientToggle.setVerticalTextPosition(3);
        clientToggle.addActionListener(new AboutButtonListener(this));
        mainToolbar.add(clientToggle);

        // desktopPane and mainToolbar overlap in one parallel group. The pane stops 31 pixels
        // above the bottom, and the 28-pixel toolbar sits in a trailing group below a gap of at
        // least 580, so the toolbar shows in that bottom strip.
        GroupLayout desktopPanelLayout = new GroupLayout(desktopPanel);
        desktopPanel.setLayout(desktopPanelLayout);
        desktopPanelLayout.setHorizontalGroup(
            desktopPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(desktopPane, GroupLayout.Alignment.TRAILING, -1, 895, 32767)
            .addGroup(desktopPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(mainToolbar, -2, 878, 32767))
        );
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

        // All three panels share the default layer, so which one is seen depends on their
        // visibility.
        layeredPane.setLayer(backgroundPanel, JLayeredPane.DEFAULT_LAYER.intValue());
        layeredPane.setLayer(bottomPanel, JLayeredPane.DEFAULT_LAYER.intValue());
        layeredPane.setLayer(desktopPanel, JLayeredPane.DEFAULT_LAYER.intValue());

        // bottomPanel is pinned to the lower right at its preferred size, with at least 500 pixels
        // to its left, 462 above and 29 below. desktopPanel fills the pane; backgroundPanel fills
        // it except for a 27-pixel strip at the bottom.
        GroupLayout layeredPaneLayout = new GroupLayout(layeredPane);
        layeredPane.setLayout(layeredPaneLayout);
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

        // The Actions menu holds the launch, sender, database, servers, license, updates,
        // when-ready and iconize entries; the Windows and About menus follow it on the menu bar.
        actionsMenu.setText("Actions");

        launchMenu.setText("Launch Application");

        internalBrowserLaunchItem.setText("Internal Browser");
        internalBrowserLaunchItem.addActionListener(new InternalBrowserLaunchListener(this));
        launchMenu.add(internalBrowserLaunchItem);

        externalBrowserLaunchItem.setText("External Browser");
        externalBrowserLaunchItem.addActionListener(new ExternalBrowserLaunchListener(this));
        launchMenu.add(externalBrowserLaunchItem);

        actionsMenu.add(launchMenu);

        mailDailyReportMenuItem.setText("Send Daily Report");
        mailDailyReportMenuItem.addActionListener(new SendReportMenuListener(this));
        actionsMenu.add(mailDailyReportMenuItem);

        dailyTransactionsMailerMenuItem.setText("Send Daily Transaction Mail");
        dailyTransactionsMailerMenuItem.addActionListener(new SendMailMenuListener(this));
        actionsMenu.add(dailyTransactionsMailerMenuItem);

        dailyTransactionsSmsMenuItem.setText("Send Daily Transaction SMS");
        dailyTransactionsSmsMenuItem.addActionListener(new SendSmsMenuListener(this));
        actionsMenu.add(dailyTransactionsSmsMenuItem);

        periodicStatementsMenuItem.setText("Send Periodic Financial Statement");
        periodicStatementsMenuItem.addActionListener(new SendStatementMenuListener(this));
        actionsMenu.add(periodicStatementsMenuItem);

        clearScreenItem.setText("Clear Screen");
        clearScreenItem.addActionListener(new OpenBrowserMenuListener(this));
        actionsMenu.add(clearScreenItem);

        databaseMenu.setText("Database");

        takeBackupItem.setText("Take Backup");
        takeBackupItem.addActionListener(new TakeBackupListener(this));
        databaseMenu.add(takeBackupItem);

        viewBackupsItem.setText("View/Restore Backups");
        viewBackupsItem.addActionListener(new ViewRestoreBackupsListener(this));
        databaseMenu.add(viewBackupsItem);
        databaseMenu.add(databaseSeparatorTop);

        syncOnlineItem.setText("Do Online Synchronization");
        syncOnlineItem.addActionListener(new SyncOnlineListener(this));
        databaseMenu.add(syncOnlineItem);

        syncAllDataItem.setText("Do All-Data Online Synchronization");
        syncAllDataItem.addActionListener(new SyncAllDataListener(this));
        databaseMenu.add(syncAllDataItem);
        databaseMenu.add(databaseSeparatorMiddle);

        onlineBackupItem.setText("Take Online Backup");
        onlineBackupItem.addActionListener(new TakeOnlineBackupListener(this));
        databaseMenu.add(onlineBackupItem);

        viewOnlineBackupsItem.setText("View/Restore Online Backups");
        viewOnlineBackupsItem.addActionListener(new ViewRestoreOnlineListener(this));
        databaseMenu.add(viewOnlineBackupsItem);
        databaseMenu.add(databaseSeparatorEnd);

        configureBackupItem.setText("Configure Backup of Backups");
        configureBackupItem.addActionListener(new ConfigureBackupListener(this));
        databaseMenu.add(configureBackupItem);

        actionsMenu.add(databaseMenu);

        serversMenu.setText("Servers");

        stopServersItem.setText("Stop Servers");
        stopServersItem.addActionListener(new StopServersMenuListener(this));
        serversMenu.add(stopServersItem);

        startServersItem.setText("Start Servers");
        startServersItem.addActionListener(new ActionRelay(this));
        serversMenu.add(startServersItem);

        restartServersItem.setText("Restart Servers");
        restartServersItem.addActionListener(new RestartServersMenuListener(this));
        serversMenu.add(restartServersItem);

        recreateCertificateItem.setText("Recreate Security Certificate");
        recreateCertificateItem.addActionListener(new RecreateCertificateListener(this));
        serversMenu.add(recreateCertificateItem);

        actionsMenu.add(serversMenu);

        licenseManagerMenu.setText("License Manager");

        downloadKeyItem.setText("Downlaod Key");
        downloadKeyItem.addActionListener(new DownloadKeyListener(this));
        licenseManagerMenu.add(downloadKeyItem);

        enterKeyItem.setText("Enter Key");
        enterKeyItem.addActionListener(new EnterKeyListener(this));
        licenseManagerMenu.add(enterKeyItem);

        downloadKeyRequestItem.setText("Download Key Request File");
        downloadKeyRequestItem.addActionListener(new DownloadKeyRequestListener(this));
        licenseManagerMenu.add(downloadKeyRequestItem);

        sendKeyRequestItem.setText("Send Key Request");
        sendKeyRequestItem.addActionListener(new SendKeyRequestListener(this));
        licenseManagerMenu.add(sendKeyRequestItem);

        actionsMenu.add(licenseManagerMenu);

        updatesMenu.setText("Updates");

        checkUpdatesItem.setText("Check for updates");
        checkUpdatesItem.addActionListener(new CheckUpdatesMenuListener(this));
        updatesMenu.add(checkUpdatesItem);

        installUpdatesItem.setText("Install Downloaded Updates");
        installUpdatesItem.addActionListener(new InstallUpdatesListener(this));
        updatesMenu.add(installUpdatesItem);

        actionsMenu.add(updatesMenu);

        whenReadyMenu.setText("When System Is Ready");

        // The four radio items share viewGroup. Do Nothing is selected until restoreTaskSelection
        // applies the stored choice.
        viewGroup.add(doNothingItem);
        doNothingItem.setSelected(true);
        doNothingItem.setText("Do Nothing");
        doNothingItem.addActionListener(new StartTomcatListener(this));
        whenReadyMenu.add(doNothingItem);

        viewGroup.add(iconizeToTrayWhenReadyItem);
        iconizeToTrayWhenReadyItem.setText("Iconize To Tray");
        iconizeToTrayWhenReadyItem.addActionListener(new StopTomcatListener(this));
        whenReadyMenu.add(iconizeToTrayWhenReadyItem);

        viewGroup.add(internalLaunchWhenReadyItem);
        internalLaunchWhenReadyItem.setText("Launch App In Internal Browser");
        internalLaunchWhenReadyItem.addActionListener(new StartMysqlListener(this));
        whenReadyMenu.add(internalLaunchWhenReadyItem);

        viewGroup.add(externalLaunchWhenReadyItem);
        externalLaunchWhenReadyItem.setText("Launch App In External Browser");
        externalLaunchWhenReadyItem.addActionListener(new StopMysqlListener(this));
        whenReadyMenu.add(externalLaunchWhenReadyItem);

        actionsMenu.add(whenReadyMenu);

        iconizeItem.setText("Iconize");
        iconizeItem.addActionListener(new IconizeMenuListener(this));
        actionsMenu.add(iconizeItem);

        menuBar.add(actionsMenu);

        windowsMenu.setText("Windows");

        tileItem.setText("Tile");
        tileItem.addActionListener(new SyncMenuListener(this));
        windowsMenu.add(tileItem);

        cascadeItem.setText("Cascade");
        cascadeItem.addActionListener(new CascadeWindowsListener(this));
        windowsMenu.add(cascadeItem);

        menuBar.add(windowsMenu);

        aboutMenu.setText("About");

        licenseAgreementItem.setText("License Agreement");
        licenseAgreementItem.addActionListener(new ImportMenuListener(this));
        aboutMenu.add(licenseAgreementItem);

        thirdPartyLicensesItem.setText("Third Party Licenses");
        thirdPartyLicensesItem.addActionListener(new ThirdPartyLicensesListener(this));
        aboutMenu.add(thirdPartyLicensesItem);

        aboutItem.setText("About");
        aboutItem.addActionListener(new AboutMenuListener(this));
        aboutMenu.add(aboutItem);

        menuBar.add(aboutMenu);

        setJMenuBar(menuBar);

        // The layered pane fills the content pane with zero gaps; the parallel 880 and 512 gaps
        // give the content pane its preferred size.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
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

        // pack sizes the frame to the preferred sizes above; initLayout then maximizes it.
        pack();
    }
  
    /**
     * Declared after initComponents rather than with the other menu fields; initComponents creates
     * it and wires it as the Take Online Backup item.
     */
    private JMenuItem onlineBackupItem;



 /**
  * Adds a JVM shutdown hook that runs ShutdownHook with this frame when the JVM exits, including
  * after System.exit.
  */
 public void registerShutdownHook() {
 Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownHook(this)));
 }

 /**
  * Closes the application once, because closing turns true immediately. With confirm, only answer
  * 0 ("Yes", the first entry of ss) proceeds; "No" (1) and closing the dialog (-1, CLOSED_OPTION)
  * reset closing. Without confirm, choice stays 0. The stop runs on a new thread so the event
  * thread is not blocked while the servers stop.
  */
 private void confirmClose(boolean confirm) {
 if (closing) {
 return;
 }
 closing = true;
 int choice = 0;
 if (confirm) {
 String[] ss =  {"Yes", "No"};
 choice = JOptionPane.showOptionDialog(
 null,
"About to close/exit the APPLICATION SERVER\nAre you sure you want to exit?" ,
"Confirm Application Server Close",
 JOptionPane.DEFAULT_OPTION,
 JOptionPane.WARNING_MESSAGE,
 null,
 ss,
 ss[1]);
 }
 if (choice == 0) {
 new Thread( new ServerStopTask(this)).start();
 } else {
 closing = false;
 }
 }
 /**
  * Closing the window asks for confirmation first.
  */
 void onWindowClosing(WindowEvent e) { confirmClose(true);
 }

 /**
  * Flips panelVisible and shows or hides the bottom panel to match.
  */
 void togglePanel(ActionEvent event) { panelVisible = ! panelVisible;
 bottomPanel.setVisible(panelVisible);
 }

 /**
  * Menu and toolbar handlers come in pairs that call the same method, so both entry points behave
  * alike. Restart, stop and start all hand the work to background threads.
  */
 void restartServersMenu(ActionEvent e) { restartServers(e); }
 void restartServersButton(ActionEvent e) { restartServers(e); }
 void stopServersMenu(ActionEvent e) { shutdownServers(e); }
 void stopServersButton(ActionEvent e) { shutdownServers(e); }
 void startServersMenu(ActionEvent e) { startServers(e); }
 void startServersButton(ActionEvent e) { startServers(e); }
 /**
  * The internal browser launch goes straight to showClient, which refuses while the servers are
  * not ready.
  */
 void onInternalBrowserMenu(ActionEvent e) { showClient (); }
 void onToggleClientButton(ActionEvent e) { toggleClient(); }
 void onClearScreenMenu(ActionEvent e) { clearLog(e);
 }

 void onClearScreenButton(ActionEvent e) { clearLog(e);
 }

 /**
  * Both iconize entries go to minimizeToTray, which adds the tray icon once and afterwards only
  * hides the window.
  */
 void onIconizeMenu(ActionEvent e) { minimizeToTray(e);
 }
 void onIconizeButton(ActionEvent e) { minimizeToTray(e);
 }

 /**
  * Both update-check entries reach checkForUpdates, which needs the web server running and starts
  * one check at a time.
  */
 void onCheckUpdatesMenu(ActionEvent e) { onCheckForUpdates(e);
 }

 void onCheckUpdatesButton(ActionEvent e) { onCheckForUpdates(e);
 }

 /**
  * Installing updates lists the downloaded update jars through showUpdateFiles.
  */
 void onInstallUpdatesMenu(ActionEvent event) { onShowUpdates(event); }
 /**
  * The four sender pairs below each load a page of the local web application in the embedded
  * client after showing a notice.
  */
 void onSendDailyReportsMenu(ActionEvent event) { sendDailyReports(event); }

 void onSendDailyReportsButton(ActionEvent event) { sendDailyReports(event); }
 void onSendDailyTransactionMailsMenu(ActionEvent event) { sendDailyTransactionMails(event); }

 void onSendDailyTransactionMailsButton(ActionEvent event) { sendDailyTransactionMails(event); }

 final void onSendDailyTransactionSmsButton(ActionEvent e) { sendDailyTransactionSms(e);  }
 final void onSendDailyTransactionSmsMenu(ActionEvent e) { sendDailyTransactionSms(e); }
 final void onSendPeriodicStatementsButton(ActionEvent e) { sendPeriodicStatements(e); }
  final void onSendPeriodicStatementsMenu(ActionEvent e) { sendPeriodicStatements(e); }
  /**
   * The online backup entries first ask for incremental or full; the offline entries start a full
   * local backup on a new thread.
   */
  final void onOnlineBackupButton(ActionEvent e) { chooseBackupType(e); }
  final void onOnlineBackupMenu(ActionEvent e) { chooseBackupType(e); }

 final void onOfflineBackupButton(ActionEvent e) { runOfflineBackup(e); }
 final void onViewOnlineBackupsMenu(ActionEvent e) { viewOnlineBackups(e); }

 final void onViewOnlineBackupsButton(ActionEvent e) { viewOnlineBackups(e); }

/**
 * View/Restore Backups lists the local backup folders; a restore is started from that list.
 */
final void onViewBackupsMenu(ActionEvent e) { listLocalBackups(e); }

 /**
  * false means only changes since the last online sync are sent; onSyncAllDataMenu passes true to
  * send every row.
  */
 final void onSyncOnlineMenu(ActionEvent e) { startOnlineSync(e, false); }

 final void onShowCurrentKeyMenu(ActionEvent e) { showCurrentKey(e); }

 /**
  * Entering a key runs installKey through onStartupEvent.
  */
 final void onEnterKeyMenu(ActionEvent e) { onStartupEvent(e); }

final void onDownloadKeyRequestMenu(ActionEvent e) { exportKeyRequest(e); }

/**
 * Tile and Cascade rearrange the internal frames of the desktop pane, after hiding the client.
 */
final void onTileMenu(ActionEvent e) { tileFrames(e); }
final void onCascadeMenu(ActionEvent e) { cascadeFrames(e); }

final void onLicenseAgreementMenu(ActionEvent e) { showTermsAndConditions(e); }
 final void onAboutMenu(ActionEvent e) { showAbout(e); }
final void onThirdPartyLicensesMenu(ActionEvent e) { showThirdPartyLicenses(e); }

final void onSyncOnlineButton(ActionEvent e) { startOnlineSync(e, false); }
 /**
  * Take Backup from the menu runs the same threaded full backup as the offline backup button.
  */
 final void onTakeBackupMenu(ActionEvent e) { runOfflineBackup(e); }

 /**
  * Stores the identifier typed by the user under backupofbackupclient and also in bkc.bkc in the
  * working directory. A cancelled (null) or empty answer changes nothing. loadConfiguration reads
  * bkc.bkc back on a first run, so the value survives replacing config.properties with the
  * defaults.
  */
 final void configureBackupOfBackups(ActionEvent e) {
   String backupIdentifier = showInputDialog("Configure Backup Of Backups", "Enter the backup client's identifycation key", "");
if (backupIdentifier != null && ! backupIdentifier.isEmpty()) {
     connSettings.setValue("backupofbackupclient", backupIdentifier);
     connSettings.save();
     File backupKeyFile = new File(workingDir + fileSeparator + "bkc.bkc");
     writeFile( backupKeyFile, backupIdentifier);
   }
 }

 final void onSyncAllDataMenu(ActionEvent e) { startOnlineSync(e, true); }
 /**
  * These codes are the ones restoreTaskSelection reads back: 0 nothing, 1 tray, 2 internal
  * browser, 3 external browser. setTaskWhenReady saves each one at once.
  */
 final void onDoNothingWhenReady(ActionEvent e) { setTaskWhenReady(0); }

final void onInternalLaunchWhenReady(ActionEvent e) { setTaskWhenReady(2); }

 final void onExternalBrowserMenu(ActionEvent e) { openInBrowser(e); }

 final void onIconizeWhenReady(ActionEvent e) { setTaskWhenReady(1); }

final void onExternalLaunchWhenReady(ActionEvent e) { setTaskWhenReady(3); }

 /**
  * Only rebuilds the service URLs from the current base; no server status is read.
  */
 final void onRefreshStatus(ActionEvent e) { initPaths(); }

 /**
  * generateCertificates(true) asks for the IP list and returns true only when the certificate
  * files it checks exist and are not empty. Only then are the servers restarted, on a background
  * thread.
  */
 final void onRecreateCertificate(ActionEvent e) {
 if (generateCertificates(true)) {
 logInfo("Finished recreating the security certificate\n Restarting the servers");
 restartServers(e);
 }  else {
 logInfo("Failed recreation of  the security certificate");
 }
}

 /**
  * Static setup called before any frame exists. If the system look and feel cannot be loaded, the
  * exception is ignored and the default one stays.
  */
 public static void setSystemLookAndFeel () {
 // Swing must load GTK 3 on Linux (asking for the system look and feel loads GTK 2 otherwise), or the
 // JavaFX client (BrowserWindow) can't start: JavaFX runs only with GTK 3.
 System.setProperty("jdk.gtk.version", "3");
 try {
 UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
 } catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException exception) {
 }
 }

 /**
  * Exits the JVM with status 0 when SingleInstanceLock.tryLock reports that another instance holds
  * the lock.
  */
 public static void ensureSingleInstance () {
 if (!SingleInstanceLock.tryLock()) {
System.out.println("Another instance of this application is already running.  Exiting.");
 System.exit(0);
 }
 }

 /**
  * Hands the frame to SingleInstanceLock: an AppStartTask for it becomes the activation task and
  * the frame becomes the owner. populateConfig later updates the same lock with the settings map.
  */
 public static void launchInstance (MainFrame mainFramer) {
 SingleInstanceLock.setActivationTask(new AppStartTask(mainFramer));
 SingleInstanceLock.owner = mainFramer;
 }



 /**
  * The lock check runs before the look and feel is set, so a second instance exits before touching
  * any UI.
  */
 public static void initializeApplication () {
ensureSingleInstance(); setSystemLookAndFeel();
 }

 /**
  * Order matters. The lock gets the frame first, and initLayout creates every component before the
  * frame is shown. startServerManager runs last because it writes to the message screen. It runs
  * on the calling thread and can block it during the database waits.
  */
 public static void launchApplication(MainFrame mainFramer) {
 launchInstance(mainFramer);
 mainFramer.initLayout();
 mainFramer.setVisible(true);
 mainFramer.startServerManager();
 }
 protected     JTextArea    getLogArea() { return logArea; }


     /**
      * Deiconifies and maximizes the message screen and detects the OS. It then fills workingDir
      * and javaBinPath before loadConfiguration, which builds every file path from workingDir and
      * branches on osType.
      */
     protected void startServerManager() {
 redirectConsoleOutput();
 try {  contentFrame.setIcon(false); contentFrame.setMaximum(true);} catch(Exception e) {}
 osType = OsDetector.detect();
 initWorkingDir(); initJavaPath(); loadConfiguration();
 }

 /**
  * Reads config.properties and takes one of three paths. A first run (isInitial) goes to
  * performFreshInstall. A pending update (installupdate) starts the database, applies the update
  * scripts and records the new version. Otherwise startBackgroundTasks starts the servers. The
  * database client and the settings object are created fresh on each call.
  */
 private void loadConfiguration() {
 database = new DatabaseClient();

 // config.properties sits in the working directory; with debugEnabled all of its entries are
 // logged.
 connSettings = new ServerResponse(new File( workingDir + ""+ fileSeparator +"config.properties"));
if(debugEnabled) {
 logDebugIfEnabled("Config Properties:" + connSettings.listAll());
 }
 // isInitial defaults to true, so a missing or blank isInitial key counts as a first run;
 // installupdate defaults to false.
 boolean isInitial=true;
 boolean installUpdate=false;
 if (notBlank(connSettings.getValue("isInitial"))) {  isInitial = parseBooleanValue(connSettings.getValue("isInitial")); }
if (notBlank(connSettings.getValue("installupdate"))) { installUpdate = parseBooleanValue(connSettings.getValue("installupdate")); }
 // On a first run the settings come from Server/config.default, but setPath makes later saves go
 // to config.properties. A .ismultilo marker in Databases sets MultiLocation to 1, and bkc.bkc
 // restores backupofbackupclient.
 if (isInitial) {
 connSettings = new ServerResponse(new File(workingDir + ""+ fileSeparator +"Server"+ fileSeparator+"config.default"));
connSettings.setPath(workingDir + ""+ fileSeparator +"config.properties");
 String multiLocPath = workingDir + ""+ fileSeparator +"Databases"+ fileSeparator+".ismultilo";
 if (new File(multiLocPath).exists()) {
connSettings.setValue("MultiLocation", "1");
 }
String lastClientStamp = null;
 File bkcFile = new File(workingDir + fileSeparator + "bkc.bkc");
 if (bkcFile.exists()) {
lastClientStamp = readFileText(bkcFile);
 connSettings.setValue("backupofbackupclient",lastClientStamp);
 }
 }
 // Ports, version and build are read as numbers: version "2.9" and build "56" give appVersion 2.9
 // and releaseLevel 56. The database client gets the database port as a string.
 useTomcat = parseBooleanValue(connSettings.getValue("usetomcat"));
 httpPort = parseIntValue(  connSettings.getValue("httpport"));
 httpsPort = parseIntValue(  connSettings.getValue("httpsport"));
 // mysqlPort is also the database port.
 shutdownPort = parseIntValue(  connSettings.getValue("shutdownport"));
 mysqlPort = parseIntValue(  connSettings.getValue("mysqlport"));
 appVersion = parseFloatValue(  connSettings.getValue("version"));
 releaseLevel = parseIntValue(  connSettings.getValue("build"));
 database.port=mysqlPort+"";
 // The vendor's server: vendorurl (config.properties/config.default) replaces the built-in http base and
 // the key request page (vendorurl/contact/).
 lastError = u4seUrl; lastWarning = gitUrl;
 if (connSettings.containsKey("vendorurl")) { lastError = connSettings.getValue("vendorurl"); contactUrl = lastError + "/contact/"; }
 long systemTime ;
// systemtime holds the last wall-clock time seen. If now is earlier (stored 2000 ms, now 1500 ms),
// the clock went back and an error dialog asks the user to fix it. The time is then overwritten
// with now and saved in any case.
if (connSettings.containsKey("systemtime")) {
 systemTime =parseLongValue( connSettings.getValue("systemtime"));
 if (new Date().getTime() < systemTime) {  showErrorTitled("Its like the system time is not correct.\nIts before the last seen time of " + formatTimestamp(systemTime) + "\nPlease check and correct it before clicking OK ", "System Time/Clock Error"); }
 }

 connSettings.setValue("systemtime", new Date().getTime() + "");
 connSettings.save();
 // A first run stops here; performFreshInstall does the rest, including starting the servers.
 if (isInitial) {  if (debugEnabled) { logDebugIfEnabled("Calling The initial starter");} performFreshInstall(); return; }
 updateTitle();
 if (installUpdate) {
 // startDatabase(false, false) uses the short waits; waitForDatabase adds five more seconds if the
 // database is still down.
 if (!databaseRunning) {    startDatabase(false, false);  }
logInfo("About to effect installed updates");
 waitForDatabase(true);
 if (databaseRunning) {
 // The update is applied only when the license loads from the started database. Otherwise
 // installupdate stays in the settings, so the next start tries again.
 if (loadLicenseFromDatabase()) {
 // The new version and build replace the old ones, the update scripts run, the n-keys are removed
 // and the file is saved. The old numbers go to scheduleVersionCheck, which runs UpgradeTask 30
 // seconds later when they are older.
 float oldVersion = appVersion;
 int oldBuild = releaseLevel;
 releaseLevel = parseIntValue (   connSettings.getValue("nbuild") );
appVersion =  parseFloatValue(   connSettings.getValue("nversion") );
 updatePreviousInstallation();
connSettings.removeValue("installupdate");
connSettings.setValue("build", connSettings.getValue("nbuild") );
 connSettings.setValue("version", connSettings.getValue("nversion") );
 connSettings.removeValue("nbuild"); connSettings.removeValue("nversion");
connSettings.saveTo(new File(workingDir + ""+ fileSeparator +"config.properties"));
updateStatusLabels();
 logInfo("Finished effecting installed updates");
 // Maintenance runs at once here. startBackgroundTasks then gets false, false, so startAllServers
 // skips its own maintenance step and its license gate, and an invalid key is treated as valid for
 // this start.
 runAutoMaintenance(true);
 startBackgroundTasks(false, false);
 scheduleVersionCheck(oldVersion, oldBuild);
 } else {
 logInfo("Could not effect installed update");
 }
 } else {
 logInfo("The database  is not running so could not effect installed update");
 }
 } else { if (debugEnabled ) { logDebugIfEnabled("Calling The server starter"); } startBackgroundTasks(true, true); }
 }

 /**
  * First-run setup. It adjusts ports, writes the database option file and the web server
  * configuration, saves the chosen settings and starts the database. It then restores a previous
  * backup, creates new databases, or upgrades existing ones, and finally creates certificates and
  * starts the servers. Any failure while writing the configuration files logs the error and
  * returns before the settings are saved.
  */
 private void performFreshInstall() {
logInfo("Fresh setup/installation");
 try {
 if (osType == OperatingSystem.Linux) {
 // On Linux the HTTP and HTTPS ports are multiplied by 100 and the shutdown port by 10; an HTTP
 // port of 81 becomes 8100 and a shutdown port of 900 becomes 9000.
 httpPort =  httpPort * 100;  httpsPort =  httpsPort * 100;
shutdownPort = shutdownPort * 10;
 }

 // checkRequiredPorts moves each port that accepts an HTTP connection up in steps of two until one
 // does not; 8080 taken and 8082 free gives 8082.
 checkRequiredPorts();
// Set again because checkRequiredPorts may change mysqlPort.
database.port=mysqlPort+"";

 // ym.cty is the option file that startDatabase passes to mysqld with --defaults-file.
 String ymFilePath = workingDir + ""+ fileSeparator +"Databases"+ fileSeparator+"mysql"+ fileSeparator+"ym.cty";
 File ymFile = new File(ymFilePath);
 OperatingSystemMXBean output = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();

     // Memory for Tomcat and MySQL is derived from physical RAM, capped at 4 GB (3 GB on 32-bit)
     long memorySize = ((com.sun.management.OperatingSystemMXBean) output)       .getTotalPhysicalMemorySize()/1024/1024;
     System.out.println("\nMemory Size Raw:" + memorySize);
     long memorySize_1 = memorySize, memorySize_tomcat = 0, memorySize_mysql = 0;
     long fourGigas = 4 * 1024;
     long threeGigas = 3 * 1024;
     // memorySize_1 is in MB, and the integer division means the cap applies from 4096 MB up: 4095
     // MB gives 3 and is kept, while 16384 MB becomes 4096.
     if (memorySize_1/1024 >= 4) {     memorySize_1 = fourGigas;  System.out.println("\n Forcing usage of :" + memorySize_1); }
     String arch = output.getArch();
     // The 32-bit check runs after the 4 GB cap, so a capped 4096 MB on x86 becomes 3072 MB.
     if (arch.equalsIgnoreCase("x86") && memorySize_1/1024 >= 3) {  memorySize_1 = threeGigas;  System.out.println("\n Due to 32bit Forcing usage of :" + memorySize_1); }
     // From the capped size, with integer division: 35% for the web server heap and 40% for the
     // database buffer pool. 4096 MB gives 1433 MB and 1638 MB; 2048 MB gives 716 MB and 819 MB.
     memorySize_tomcat = (35 * memorySize_1) / 100;
     memorySize_mysql = (40 * memorySize_1) / 100;
    System.out.println("\n Final choice memorySize-tomcat: " + memorySize_tomcat);  System.out.println("\n Final choice memorySize-mysql: " + memorySize_mysql);
     // The InnoDB log file size is a quarter of the buffer pool; 1638 MB gives 409 MB.
     long memorySize_mysqllogfile = memorySize_mysql / 4;
     // The option file is written only when missing, so an existing one keeps its earlier ports
     // and memory sizes even when they have just changed.
     if (!ymFile.exists()) {
System.out.println("\n the file does not exist , creating new one ");
 FileWriter writer = new FileWriter(ymFile);
 // Backslashes become forward slashes for the paths written into the option file; C:\App becomes
 // C:/App.
 String pwd = workingDir.replace("\\", "/");
// Writes the client and server sections with the database port, socket, base, temp and data
// directories under the working directory, row-based binary logging kept 28 days, and the InnoDB
// sizes computed above.
writer.write(
  "[client]\r\n" +
 "port = " + mysqlPort + "\r\n" +
 "socket= \""+pwd+"/Server/"+mysqlDir+"/mysql.sock\"\r\n" +
 "[mysqld]\r\n" +
 "sql_mode=NO_ENGINE_SUBSTITUTION\r\n" +
 "lc_messages_dir = \""+pwd+"/Server/"+mysqlDir+"/share\"\r\n" +
 "max_connections = 500\r\n" +
 "max_connect_errors = 10\r\n" +
 "server-id=1\r\n" +
 "log-bin=database-logbin\r\n" +
"binlog-format=row\r\n" +
 "expire_logs_days=28\r\n" +
 "port= " + mysqlPort + "\r\n" +
 "socket= \"" + pwd + "/Server/" + mysqlDir + "/mysql.sock\"\r\n" +
 "basedir=\"" + pwd + "/Server/" + mysqlDir + "\"\r\n" +
 "tmpdir=\"" + pwd + "/Server/" + mysqlDir + "/tmp\"\r\n" +
 "datadir=\"" + pwd + "/Databases\"\r\n" +
 "log_error=\"mysql_error.log\"\r\n" +
"max_allowed_packet = 16M\r\n" +
 "table_open_cache = 2048\r\n" +
 "sort_buffer_size = 8M\r\n" +
 "join_buffer_size = 8M\r\n" +
 "read_buffer_size = 2M\r\n" +
 "read_rnd_buffer_size = 16M\r\n" +
 "key_buffer_size = 16M\r\n" +
 "myisam_sort_buffer_size = 8M\r\n" +
 "innodb_file_per_table=1\r\n" +
 "innodb_data_home_dir = \"" + pwd + "/Databases\"\r\n" +
"innodb_data_file_path = ibdata1:10M:autoextend\r\n" +
 "innodb_log_group_home_dir = \"" + pwd + "/Databases\"\r\n" +
"innodb_buffer_pool_size = " + memorySize_mysql + "M\r\n" +
 "innodb_log_file_size = " + memorySize_mysqllogfile + "M\r\n" +
 "innodb_log_buffer_size = 8M\r\n" +
 "innodb_flush_log_at_trx_commit = 1\r\n" +
 "innodb_lock_wait_timeout = 50\r\n" +
 "[mysqldump]\r\n" +
"quick\r\n" +
 "max_allowed_packet = 16M\r\n" +
 "[mysql]\r\n" +
 "no-auto-rehash\r\n" +
 "[myisamchk]\r\n" +
 "key_buffer = 20M\r\n" +
 "sort_buffer_size = 20M\r\n" +
 "read_buffer = 2M\r\n" +
 "write_buffer = 2M\r\n" +
 "[mysqlhotcopy]\r\n" +
 "interactive-timeout\r\n" +
 "[mysqld_safe]\r\n" +
 "open-files-limit = 8192\r\n" );
 writer.flush();  writer.close();
} else {
System.out.println("\n  file exists and was not overwritten");
 }

 // A copy goes to db_fr/Databases/mysql when none is there. migrateDatabaseFolders later copies
 // db_fr/Databases back over Databases, so the option file comes back with it.
 if (!new File(workingDir + ""+ fileSeparator +"db_fr"+ fileSeparator+"Databases"+ fileSeparator+"mysql"+ fileSeparator+"ym.cty").exists()) {
     FileCopier.copy(new File(workingDir + ""+ fileSeparator +"Databases"+ fileSeparator+"mysql"+ fileSeparator+"ym.cty"),  new File(workingDir + ""+ fileSeparator +"db_fr"+ fileSeparator+"Databases"+ fileSeparator+"mysql"+ fileSeparator+"ym.cty"));
 }
 String serverXmlPath = workingDir + ""+ fileSeparator +"Server"+ fileSeparator+ tomcatDir + fileSeparator+"conf"+ fileSeparator+"server.xml";

 File serverXmlFile = new File(serverXmlPath);
 // Unlike ym.cty, server.xml is always overwritten with the current ports. shutdownPort is used
 // as the Tomcat shutdown port.
 FileWriter writer = new FileWriter(serverXmlFile);
 // The HTTP connector uses httpPort and the HTTPS connector httpsPort. On Linux it uses the NIO
 // protocol with a JKS keystore file; elsewhere it uses the APR protocol with certificate, key and
 // chain files under the Server directory.
 writer.write(

   "" +
 "<?xml version='1.0' encoding='utf-8'?>\n" +
 "<Server port=\"" + shutdownPort + "\" shutdown=\"SHUTDOWN\">\n" +
"  <Listener className=\"org.apache.catalina.core.AprLifecycleListener\" SSLEngine=\"on\" />  \n" +
"  <Listener className=\"org.apache.catalina.core.JreMemoryLeakPreventionListener\" />\n" +
"  <Listener className=\"org.apache.catalina.mbeans.GlobalResourcesLifecycleListener\" />\n" +
"  <Listener className=\"org.apache.catalina.core.ThreadLocalLeakPreventionListener\" />\n" +
"  <GlobalNamingResources>\n" +
"\t\t<Resource name=\"UserDatabase\" auth=\"Container\" type=\"org.apache.catalina.UserDatabase\" description=\"User database that can be updated and saved\" factory=\"org.apache.catalina.users.MemoryUserDatabaseFactory\" pathname=\"conf/tomcat-users.xml\" />\n" +
"  </GlobalNamingResources>\n" +
"  <Service name=\"Catalina\">\n" +
"    <Connector port=\"" + httpPort + "\" protocol=\"HTTP/1.1\" connectionTimeout=\"20000\" redirectPort=\"81\" />\n" +
"   <Connector port=\"" + httpsPort + "\" " +    " maxConnections=\"10000\"" +
                                              " maxThreads=\"200\"" +
   "   scheme=\"https\"  secure=\"true\" SSLEnabled=\"true\" \n" +
(

   osType == OperatingSystem.Linux ?
(    "   protocol=\"org.apache.coyote.http11.Http11NioProtocol\"" +
"   sslProtocol=\"TLS\"  clientAuth=\"false\"  keystoreFile=\""+ workingDir + fileSeparator+"Server"+ fileSeparator+"t" + fileSeparator+"bin"+ fileSeparator+"cj.jks\""  +
 "  keystoreType=\"JKS\"" +
" keystorePass=\"changeit\"" +
" keyAlias=\"tomcat\" " )
 + ""

: (      "   protocol=\"org.apache.coyote.http11.Http11AprProtocol\"" +
"   SSLProtocol=\"TLSv1+TLSv1.1+TLSv1.2\" SSLVerifyClient=\"optional\" SSLPassword=\"changeit\" \t\t\t   \n"+
"   SSLCertificateFile=\""+ workingDir + fileSeparator+"Server"+ fileSeparator+"t"  + fileSeparator+"bin"+ fileSeparator+"cc.sh\" \n" +
"   SSLCertificateKeyFile=\"" + workingDir + fileSeparator+"Server"+ fileSeparator+"t"+ fileSeparator+"bin"+ fileSeparator+"ck.sh\" \t\t\t   \n" +
"   SSLCertificateChainFile=\"" + workingDir + fileSeparator+"Server"+ fileSeparator+"t"+ fileSeparator+"webapps"+ fileSeparator+"ROOT"+ fileSeparator+"root.der\" \n"  )

+ ""

) + "   /> \n" +
"    <Engine name=\"Catalina\" defaultHost=\"localhost\">      \n" +
"      <Realm className=\"org.apache.catalina.realm.UserDatabaseRealm\" resourceName=\"UserDatabase\"/>\n" +
"      <Host name=\"localhost\"  appBase=\"webapps\" unpackWARs=\"true\" autoDeploy=\"true\">\n" +
"        <Valve className=\"org.apache.catalina.valves.AccessLogValve\" directory=\"logs\"" +
"  prefix=\"localhost_access_log.\" suffix=\".txt\" pattern=\"%h %l %u %t &quot;%r&quot; %s %b\" resolveHosts=\"false\"/>\n" +
"      </Host>\n" +
"    </Engine>\n" +
"  </Service>\n" +
"</Server>");
 writer.flush(); writer.close();
 // useTomcat holds "usetomcat"; the setenv files with the Tomcat heap size are written only when
 // it is true.
 if (useTomcat) {
 // setenv.bat and setenv.sh both set the heap maximum; 1433 MB gives -Xmx1433m.
 String setenvBatPath = workingDir + ""+ fileSeparator +"Server"+ fileSeparator+ tomcatDir + fileSeparator+"bin"+ fileSeparator+"setenv.bat";
 File setenvBatFile = new File(setenvBatPath);
 writer = new FileWriter(setenvBatFile);
writer.write("set \"JAVA_OPTS= -Xmx" + memorySize_tomcat + "m \"");
 writer.flush();writer.close();

 String setenvShPath = workingDir + ""+ fileSeparator +"Server"+ fileSeparator+ tomcatDir + fileSeparator+"bin"+ fileSeparator+"setenv.sh";
 File setenvShFile = new File(setenvShPath);
 writer = new FileWriter(setenvShFile);
writer.write("JAVA_OPTS=\"$JAVA_OPTS -Xmx" + memorySize_tomcat + "m \"\n");
 writer.write("export JAVA_OPTS\n");
 writer.flush();
writer.close();
 }



 } catch (Exception e) {
// Configuration errors end the fresh setup here. Nothing below runs, so the database is not
// started and the settings below are not saved.
logInfo("Error Occured Configuring the JAVA SERVER:\n" + e.getMessage());
 return;
 }
 // Records the final ports, version and build and marks the install done. These reach
 // config.properties only through saveTo further down.
 connSettings.setValue("httpport", httpPort + "");
 connSettings.setValue("httpsport", httpsPort + "");
 connSettings.setValue("shutdownport", shutdownPort + "");
 connSettings.setValue("mysqlport", mysqlPort + "");
 connSettings.setValue("version", appVersion + "");
 connSettings.setValue("build", releaseLevel + "");
 connSettings.setValue("isInitial", "false");
 connSettings.setValue("DateInitialized", currentDateTime());
// ibdata1 in Databases is taken as the sign that data from an earlier installation exists.
boolean dbMissing=true;
 if (new File(workingDir + ""+ fileSeparator +"Databases"+ fileSeparator+"ibdata1").exists() ) {  dbMissing=false; }

 // dbMissing also selects the long waits in startDatabase, 15 seconds per try with progress
 // messages.
 if (!databaseRunning) {      startDatabase(dbMissing, false);  }
 waitForDatabase(true);
 // Without a running database the setup stops, and the settings set above are not saved.
 if (!databaseRunning) { logInfo("Could not start database or Connection Failed"); return; }
 float oldVersion = 0;
 int oldBuild = 0;
// The client gets the OS, the message screen, the debug flag and the database bin folder, which
// its dump and restore calls use.
database.configure(osType,  logArea, debugEnabled, this.workingDir, workingDir + ""+ fileSeparator +"Server"+ fileSeparator+ mysqlDir + fileSeparator+"bin"+ fileSeparator );
boolean autoRestored = false;
 // With no earlier data, the newest local backup is offered for restore; otherwise new databases
 // are created. MultiLocation 1 then also creates the multi-location flag, with errors logged only
 // in debug mode.
 if (dbMissing) {
autoRestored = autoRestoreLastBackup();
if (!autoRestored) {
 createNewDatabase();
 if (debugEnabled) { logDebugIfEnabled("Finished creating databases"); }

 try {

 if ( connSettings.getInt("MultiLocation") == 1){  createMultiLangFlag(); }



 } catch (Exception ex) { if (debugEnabled) { logException(ex); } }
 }
 } else {

 // With existing data, the license is loaded and the version and build stored in the key table are
 // read for scheduleVersionCheck. If that fails they stay 0, and since 0 is below any version,
 // UpgradeTask will be scheduled.
 loadLicenseFromDatabase();
 ResultSet rs = null;
 try {   rs = database.query("SELECT `Version`,`Build` FROM `key` limit 1");    int verify = database.countRows(rs);
 if (verify > 0) {
 rs.next();
 oldVersion = rs.getFloat("Version");
 oldBuild = rs.getInt("Build");
 }

 } catch (Exception ex1) {  }
// The upgrade scripts run on all databases before weekly maintenance is forced.
updatePreviousInstallation();
runAutoMaintenance(true);
}
logInfo("Saving Configuration Settings");
 // saveTo writes the settings, now with isInitial "false", to config.properties.
 connSettings.saveTo(new File(workingDir + ""+ fileSeparator +"config.properties"));

// false skips the IP prompt and the file check, so the call returns true and the result is not
// used.
generateCertificates(false);
 // After an automatic restore nothing more is started here. Otherwise the servers start with the
 // maintenance step and the license gate off (false, false), and the update check follows.
 if (autoRestored == false) {
logInfo("About to start the application servers");
 startBackgroundTasks(false , false );
if ( dbMissing == false) { scheduleVersionCheck(oldVersion, oldBuild);   }
 checkForUpdates();
 }
 }

/**
 * Replaces the key table's single row with a new 14-day demo key. The row's DateTimeLong is
 * backupKey when positive, else the current time in milliseconds built as UNIX_TIMESTAMP() with
 * "000" appended (1700000000 gives 1700000000000). Reading the row back as ID 1 assumes TRUNCATE
 * has restarted the numbering.
 */
protected void regenerateKey() {

 try {

database.execute("TRUNCATE TABLE `key`");
ResultSet rs0 = database.fetch("select * from `companyinfo` limit 1");
 rs0.next();
 serialText = "";
   String sql = "INSERT INTO `key` (`ID`,`TimeZoneOffSet`, `DateTime`,`DateTimeLong`, `Key`,`Version`,`Build`)" +
" VALUES (NULL,NULL, NOW()," + ((backupKey >  0) ? backupKey : "concat(UNIX_TIMESTAMP(),'000')") + ",'" + serialText + "','" +
                      appVersion + "','" + releaseLevel + "')";
database.execute(sql);  ResultSet rs1 = database.fetch("select `DateTime`,`DateTimeLong` from `key` where `ID`=1");
 rs1.next();
TimeZone t = Calendar.getInstance().getTimeZone();
int offset = t.getRawOffset();
String tzName = t.getDisplayName();  long time = rs1.getLong("DateTimeLong");
String hashedKey = sha1Hash( time +  rs0.getString("CompanyName"));
// Parts after the hash, in validateLicenseKey's order: [0] SHA-1 of DateTimeLong plus CompanyName,
// [1] client id 0, [2] 14 days, [3] start 0, [4] installation time, [5] appVersion, [6]
// licenseCode "1", [7] lastBackupStamp. Client id 0 makes it a demo key counted from [4], and [5]
// ties it to the running version.
String k = "0:14:0:" + time + ":" + appVersion + ":1:" + lastBackupStamp;
 try {
backupKey = time;
 // If encryption fails, serialText stays empty and the empty key is written below.
 serialText =  encryptText(hashedKey+":"+k);
 } catch (Exception ex) { 
logDebugIfEnabled( ex.getMessage()); }
// Stores the encrypted key with the raw time zone offset in milliseconds (3600000 for one hour
// ahead of UTC) and the zone's display name.
String updateSql = "UPDATE `key` SET `Key` = '" + serialText + "', `TimeZoneOffSet`=" +offset+",`TimeZoneOffSetD`='" +tzName+"' WHERE `key`.`ID` =1 LIMIT 1";
database.execute(updateSql);
}  catch (Exception ex) {
 logInfo(ex.getMessage());
 }
 }

 public void onStartupEvent(ActionEvent e) {
 installKey();
 }





    /**
     * Installs a license key typed by the user. The key is decrypted and split on colons. Part 1
     * (client id) and part 3 (start time) must be non-zero, part 4 must equal the key table's
     * DateTimeLong, and part 0 must equal the SHA-1 of DateTimeLong followed by CompanyName. A key
     * with fewer than five parts fails on the array index. Any exception ends in the catch, which
     * logs its message.
     */
    private void installKey() {
        try {
            hideClient();
            String key = showMultiInput("Enter the key", "Enter the key", "");
            if (isBlank(key)) return;//Cancel prompt
            String decKey = decryptText(key);
            String[] keyParts = decKey.split(":");
            int demo = keyParts.length;
            int firstKeyPartInt = parseIntValue(keyParts[1]);
            long keyParts3Long = parseLongValue(keyParts[3]);
            long firstKeyPartInstall = parseLongValue(keyParts[4]);
            if (firstKeyPartInt == 0)
                throwError("Invalid Key. A demo key cannot be installed");
            if (keyParts3Long == 0l)
                throwError("Invalid Key. A demo key cannot be installed");

            // The installation row joins the key row (DateTimeLong) with companyinfo
            // (CompanyName).
            ResultSet rs = database.query("SELECT `key`.*, `companyinfo`.* FROM `companyinfo`,`key` limit 1");
            rs.next();
            long secondKeyPartInstall = rs.getLong("DateTimeLong");
            if (secondKeyPartInstall != firstKeyPartInstall)
                if (debugEnabled) {
                    throwError("Invalid Key. The key is for a different Installation" + secondKeyPartInstall + " " + firstKeyPartInstall);
                } else {
                    throwError("Invalid Key. The key is for a different Installation");
                }
            String firstKeyPart = secondKeyPartInstall + rs.getString("CompanyName");
            String firstKeyPartSha1 = sha1Hash(firstKeyPart);
            if (debugEnabled) {
                if (!firstKeyPartSha1.equals(keyParts[0]))
                    throwError("Invalid Key Error 1: The key is not for this organizations account" +
                            "\n" + firstKeyPart + "\n" + firstKeyPartSha1 + " " + keyParts[0] + "\n");
            } else {
                if (!firstKeyPartSha1.equals(keyParts[0]))
                    throwError("Invalid Key Error 1:The key is not for this organizations account");
            }
            // The entered key is stored still encrypted. Backslashes are doubled first and quotes
            // escaped second, so the backslashes added for quotes are not doubled again; a'b
            // becomes a\'b.
            String safeKey = key.replace("\\", "\\\\").replace("'", "\\'");
            String entKey = "UPDATE `key` SET `Key` = '" + safeKey + "' WHERE `key`.`ID` =1 LIMIT 1";
            database.execute(entKey);
            // companyinfo.ClientID gets the key's client id, which validateLicenseKey later
            // compares with key part 1.
            entKey = "UPDATE `companyinfo` SET `ClientID` = '" + firstKeyPartInt + "' ";
            database.execute(entKey);
            // On OK the servers are stopped: stopServers2 stops the database and the web server on
            // this thread, then shutdownServers starts StopServersTask.
            if (JOptionPane.showConfirmDialog(this, "Should the application servers be restarted so that the installed key can take effect", "Key Successfully Installed.", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                logInfo("RESTARTING SERVER PLEASE WAIT");
                stopServers2();
                shutdownServers((ActionEvent) null);
            }
        } catch (Exception exe) {
            logInfo(exe.getMessage());
        }
    }

    public void showCurrentKey(ActionEvent evt) {
        loadCurrentKeyDialog();
    }

    /**
     * Shows the stored, encrypted key text. Any error, such as an empty key table, is ignored and
     * nothing is shown.
     */
    private void loadCurrentKeyDialog() {
        try {
            ResultSet rs = database.query("SELECT `key`.* FROM `key` limit 1");
            rs.next();
            showMultiInputPair("Current Key", rs.getString("Key"));
        } catch (Exception exe) {
        }
    }

    public void exportKeyRequest(ActionEvent evt) {
        saveKeyRequestToFile();
    }

    /**
     * Saves the key request built from the database to a file the user picks, defaulting to
     * keyrequest.txt. Cancelling does nothing, and errors are logged only in debug mode.
     */
    private void saveKeyRequestToFile() {
        try {
            ServerResponse sr = buildKeyRequest();
            if (debugEnabled)
                logDebugIfEnabled(sr.asText());
            JFileChooser chooser = new JFileChooser();
            chooser.setSelectedFile(new File("keyrequest.txt"));
            int ret = chooser.showSaveDialog(this);
            if (ret == JFileChooser.APPROVE_OPTION) {
                File f = chooser.getSelectedFile();
                sr.saveToFile(f);
                showDialogOfType("Finished Outputting the Key Request to the specified file: \n" + f.getCanonicalPath(), "Save Key Request to File", JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception ex) {
            if (debugEnabled) {
                logException(ex);
            }
        }
    }

    /**
     * Collects data for a key request. It holds customerName, restoreFlag, importFlag and
     * exportFlag under LicenseError, isDemo, isLicensed and isActivated, then the time zone name
     * and raw offset, then every column of the first key/companyinfo row under its column name. If
     * the query fails, the map holds only the entries put before it.
     */
    private ServerResponse buildKeyRequest(){
        ServerResponse sr = new ServerResponse();
        sr.put("LicenseError", customerName);
        sr.put("isDemo", restoreFlag + "");
        sr.put("isLicensed", importFlag + "");
        sr.put("isActivated", exportFlag + "");
        
        try {
            ResultSet rs = database.query("SELECT `key`.*, `companyinfo`.* FROM `companyinfo`,`key` limit 1");
            rs.next();
            ResultSetMetaData rsmd = rs.getMetaData();
            int offset = rs.getInt("TimeZoneOffSet");
            int OffsetInMillis = Calendar.getInstance().getTimeZone().getRawOffset();
            TimeZone tz = Calendar.getInstance().getTimeZone();
            sr.put("DefaultSystemTimeZone", tz.getDisplayName() + "");
            sr.put("DefaultSystemTimeZoneOffset", tz.getRawOffset() + "");
            int colCount = rsmd.getColumnCount();
            for (int i = 1; i <= colCount; i++) {
                sr.put(rsmd.getColumnName(i), rs.getString(i));
            }
        } catch (Exception e) {
            if (debugEnabled) {
                logException(e);
            }
        }
        return sr;
    }

    /**
     * Reloads the license from the database, then rebuilds the settings map and refreshes the
     * labels and icons, in that order so both see the new license fields.
     */
    final void refreshLicenseState() {
        loadLicenseFromDatabase();
        populateConfig();
        refreshStatus();
    }

    /**
     * lastBackupStamp comes from key part 7 or from the AppLevel company setting. The put changes
     * the settings only in memory; the change reaches the file with the next save.
     */
    public void applyTaskWhenReady() {
        boolean performTaskWhenReady = lastBackupStamp.equals("3");
        if (performTaskWhenReady) {
            // Reset the pending task marker to 2
            connSettings.put("taskwhenready", "2");
        }
    }

    /**
     * Reads the license from the real database and returns whether validateLicenseKey accepted it.
     * All license fields are reset first, so any failure leaves them false or empty. The catch
     * puts the exception message into customerName, which isDatabaseError and populateConfig read.
     */
    private boolean loadLicenseFromDatabase() {
        customerName = "";
        retentionCount = 0;
        exportFlag = false;
        restoreFlag = false;
        syncFlag = false;
        importFlag = false;
        updateFlag = false;
        try {

            database.selectDatabase(revDbName);

            ResultSet rs = database.query("SELECT * FROM `companypref` limit 1");
            if (rs.next()) {
                // companypref must have a row: forcessl 1 sets useLocalServer, and an empty table
                // counts as a corrupted database.
                useLocalServer = rs.getInt("forcessl") == 1;
                rs = database.query("SELECT `key`.*, `companyinfo`.* FROM `companyinfo`,`key` limit 1");
            } else {
                throw new Exception("Database is empty or corrupted");
            }
            if (rs.next()) {
                // ClientID goes to retentionCount and CompanyName to tempText. validateLicenseKey
                // gets ClientID and the hash of DateTimeLong plus CompanyName to check the key
                // against.
                retentionCount = rs.getInt("ClientID");
                tempText = rs.getString("CompanyName");
                int status = 1;
                // A missing Status column keeps status 1; only a stored value other than 1 clears
                // updateFlag, which then makes validateLicenseKey fail.
                try {
                    status = rs.getInt("Status");
                } catch (Exception e) {
                }
                if (status == 1) {
                    updateFlag = true;
                } else {
                    updateFlag = false;
                }
                long secondKeyPartInstall = rs.getLong("DateTimeLong");
                String firstKeyPart = secondKeyPartInstall + rs.getString("CompanyName");
                String firstKeyPartSha1 = sha1Hash(firstKeyPart);
                serialText = rs.getString("Key");
                // applyTaskWhenReady reads lastBackupStamp as it stood before validateLicenseKey
                // refreshes it from the key.
                applyTaskWhenReady();
                return validateLicenseKey(retentionCount, firstKeyPartSha1, firstKeyPart);
            } else {
                throw new Exception("Database is empty or corrupted");
            }
        } catch (Exception ex) {
            exportFlag = false;
            restoreFlag = false;
            syncFlag = false;
            importFlag = false;
            customerName = ex.getMessage();
            logInfo(ex.getMessage());

        }
        return false;
    }

    /**
     * Checks the decrypted key against the installation and sets the license fields. Parts: [1]
     * key client id, [2] valid days, [3] licensed start time, [4] installation time, and
     * optionally [5] version restriction, [6] licenseCode and [7] lastBackupStamp. A version
     * restriction must equal appVersion or appVersion.releaseLevel, e.g. "2.9" or "2.9.56". A key
     * with fewer than five parts throws on the array index.
     */
    private boolean validateLicenseKey(int clientId, String firstKeyPartSha1, String firstKeyPart) throws Exception {
        String decKey = decryptText(serialText);
        String[] keyParts = decKey.split(":");
        int keyClientId = parseIntValue(keyParts[1]);
        int keyParts2int = parseIntValue(keyParts[2]);
        long keyParts3Long = parseLongValue(keyParts[3]);

        String key_content = "";
        if (keyParts.length > 5)
            key_content = keyParts[5];
        if (keyParts.length > 6)
            licenseCode = keyParts[6];
        if (keyParts.length > 7)
            lastBackupStamp = keyParts[7];
        if (notBlank(key_content)) {
            trialMode = true;
            if (!(key_content.equalsIgnoreCase(appVersion + "")
                    || key_content.equalsIgnoreCase(appVersion + "." + releaseLevel))) {
                throwError("Invalid Key Error 4: The key is valid only for version: " + key_content);
            }
        }else{
            trialMode = false;
        }

        // A non-zero database client id must match part 1, and a key with a start time needs a
        // non-zero database client id.
        if ((clientId != 0) && (clientId != keyClientId)) 
            throwError("Invalid Key Error 2: The key is not for this account");
        if ((keyParts3Long != 0l) && (clientId == 0)) 
            throwError("Invalid Key Error 3: The key is not for this account");
        
        long secondKeyPartInstall = parseLongValue(keyParts[4]);
        
        // retentionCount keeps the database client id, not the key's, and backupKey keeps the
        // installation time; updateStatusLabels shows backupKey as the activation date.
        retentionCount = clientId;
        
        backupKey = secondKeyPartInstall;
        
        // restoreFlag marks a demo key (client id 0) and importFlag a licensed one. The hash check
        // runs only for licensed keys and only when a hash is passed; listOnlineBackups passes
        // null to skip it.
        if (keyClientId == 0) {
            restoreFlag = true;
        } else {
            restoreFlag = false;
        }
        
        if (keyClientId > 0 && keyParts3Long > 0l) 
        {
            importFlag = true;
            if (firstKeyPartSha1 != null){
                if (debugEnabled) {
                    if (!firstKeyPartSha1.equals(keyParts[0])) 
                        throwError("Invalid Key Error 1: The key is not for this  account" + "\n" + firstKeyPart + "\n " + firstKeyPartSha1 + " " + keyParts[0]);
                } else 
                        if (!firstKeyPartSha1.equals(keyParts[0])) 
                                throwError("Invalid Key Error 1: The key is not for this  account");
            }
        }
        
        long dateDiff;

        // Demo keys count from the installation time, licensed keys from their start date
        if (keyClientId == 0) {
            dateDiff = secondKeyPartInstall;
        } else {
            dateDiff = keyParts3Long;
        }
        // The end is the start plus part 2 days; a demo key with 14 days ends exactly 14 days
        // after its installation time. Today before the start means a clock set back, and after
        // the end means expired; both set syncFlag and clear exportFlag.
        startDate = Calendar.getInstance();
        startDate.setTimeInMillis(dateDiff);
        endDate = Calendar.getInstance();
        endDate.setTime(startDate.getTime());
        endDate.add(Calendar.DATE, keyParts2int);
        Date todayDate = new Date();
        if (todayDate.before(startDate.getTime())) {
            exportFlag = false;
            syncFlag = true;
            customerName += "License Key Expired. Check your system's date/time to be sure its correct";
            showWeirdNotice("PLease check your system's date/time  to be sure its correct\nThen restart this application");

        } else if (todayDate.after(endDate.getTime())) {
            exportFlag = false;
            syncFlag = true;
            customerName += "License Key Expired";
        } else {
            exportFlag = true;
            syncFlag = false;
        }

        // Warnings are shown before the status check, so an expired or blacklisted key shows its
        // dialogs even when this method then fails.
        warnLicenseProblems();
        
        // updateFlag comes from the key table's Status. When it is false, this method fails after
        // the warning dialogs, so its callers treat the key as invalid.
        if (updateFlag == false) {
            throwError(
                    "Key black listed please contact the support center:" + contactUrl
                    + "\n\nIf your key is actually valid, then do the following:"
                    + "\n\t1. Connect your computer to the internet."
                    + "\n\t2. Click on the Check-for-update icon."
                    + "\n\t2. Then click on the Start-The-Servers icon."
                    + "\n\n"
            );
        }
        return true;
    }

    /**
     * Shows the status dialog when updateFlag is false, and the expiry dialog followed by the key
     * request offer when syncFlag is set; both can appear in one call.
     */
    private void warnLicenseProblems() {
        if (updateFlag == false) {
            showDialogOfType("You may be a victim of software counterfeiting.\nYour " + footerText + " installation  and its license key  is not genuine."
                    + "\nAlso you will not be ablmbe to access important updates kept exclusively for genuine installations/license."
                    + "\nVisit: " + contactUrl + " to get a genuine copy/license key"
                    + "\n\nIf your key is actually valid, then do the following:"
                    + "\n\t1. Connect your computer to the internet."
                    + "\n\t2. Click on the Check-for-update icon."
                    + "\n\t2. Then click on the Start-The-Servers icon."
                    + "", "You may be a victim of software counterfeiting", JOptionPane.ERROR_MESSAGE);
        }
        if (syncFlag) {
            showDialogOfType("Your Software usage license has expired.\nTo get a renewed usage license key,\nVisit: " + contactUrl + " ", "Software usage license has expired", JOptionPane.ERROR_MESSAGE);
                    sendLicenseKeyRequest();
        }
    }

    /**
     * Asks first. On Yes, the request fields go into a form-style string with the encoded key
     * request as cdata. The whole string is encoded again and sent as encdata in the contact URL,
     * which is opened with the system's start or xdg-open command. Other operating systems get
     * nothing.
     */
    public void sendLicenseKeyRequest() {
        int ret = 0;
        ret = JOptionPane.showConfirmDialog(this, "Send License Key Request to " + contactUrl + "\n Requires Internet Connection.", "Send License Key Request",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (ret == JOptionPane.YES_OPTION) {
            ServerResponse sr = buildKeyRequest();
            String requestBody = "subject=" + footerText + "-LICENSE-KEY-REQUEST"
                    + "&org=" + sr.get("CompanyName")
                    + "&email=" + sr.get("Email")
                    + "&mobile=" + sr.get("MobilePhone") + "&cdata=" + CryptoUtil.encode(sr.asText().trim());
            String encTxt = CryptoUtil.encode(requestBody);
            String openUrl = contactUrl + "?encdata=" + encTxt;
            if (debugEnabled) {
                logDebugIfEnabled(openUrl);
            }

            switch (osType) {
                case Windows:
                    runCmd("start " + openUrl);
                    break;
                case Linux:
                    runShell("xdg-open " + openUrl);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the working directory's backups folder in the file manager, with explorer or xdg-open
     * depending on the OS.
     */
    public void openBackupsFolder(String rd) {
        rd = workingDir + fileSeparator + "backups" + fileSeparator;
        switch (osType) {
            case Windows:
                runCmd("explorer " + rd);
                break;
            case Linux:
                runShell("xdg-open " + rd);
                break;
            default:
                break;
        }
    }

    /**
     * A five-second wait, then one check; returns at once when the database is already known to be
     * running.
     */
    void waitForDatabase(boolean startupbat) {
        waitForDb(startupbat, 5);
    }

    /**
     * Sleeps secs seconds only when startupbat is set and secs is positive, then records whether
     * the database answers. Once databaseRunning is true, it returns at once, so it can only detect a
     * start, never a stop.
     */
    private void waitForDb(boolean startupbat, int secs) {
        if (databaseRunning)
            return;
        if (startupbat) {
            try {
                if (secs > 0) {
                    Thread.sleep(secs * 1000);
                }
            } catch (Exception exex) {
            }
        }
        // Asks the database client whether the server answers now, with no retry.
        databaseRunning = database.isRunning();
    }

    /**
     * The flag is cleared before waiting, because waitForDb returns early while databaseRunning is true.
     * The second wait is half as long, using integer division, so 5 gives 5 s and then 2 s.
     */
    void stopDatabase(int secs) {
        if (!databaseRunning)
            return;//If database is not running then return
        // The shutdown runs through the database client, and the waits after it set the flag.
        // stopDatabase(4) checks after 4 s and again after 2 s; stopDatabase(0) checks once with
        // no wait.
        database.shutdown(osType, logArea, debugEnabled, workingDir, workingDir + "" + fileSeparator + "Server" + fileSeparator + mysqlDir + fileSeparator + "bin" + fileSeparator);
        databaseRunning = false;
        waitForDb(true, secs);
        if (databaseRunning) {
            waitForDb(true, secs / 2);
            if (databaseRunning) {
                logInfo("Database failed to stop ");
            }
        }
        // The lock file is removed only after a confirmed stop, so the next startDatabase can tell
        // a clean stop from an unclean one.
        if (databaseRunning == false) {
            deleteDatabaseLockFile();
        }
    }

    private void deleteDatabaseLockFile() {
        try {
            File f = new File(workingDir + fileSeparator + "Databases" + fileSeparator + "_dbruning.lck");
            f.delete();
        } catch (Exception exx) {
            if (debugEnabled) {
                logException(exx);
            }
        }
    }

    /**
     * Stops the web server when any of serverRunning, appDeployed or serverReady is set. On
     * Windows shutdown_.bat is started from the web server's bin folder and cmd is waited for; on
     * Linux shutdown.sh is run. The three flags are cleared whatever the script does.
     */
    final void stopServers() {
        if (serverRunning || appDeployed || serverReady) {
            ;
        } else {
            return;
        }
        switch (osType) {
            case Windows:
                runCommand(new String[]{
                    "cd " + workingDir + "" + fileSeparator + "Server" + fileSeparator + tomcatDir + fileSeparator + "bin" + fileSeparator + "",
                    " start /B \"Java Server\" shutdown_.bat",
                    "exit"
                }, "Stopping the server", true);
                break;
            case Linux:
                runBashCommand(new String[]{
                    "cd " + workingDir + "" + fileSeparator + "Server" + fileSeparator + tomcatDir + fileSeparator + "bin" + fileSeparator + "",
                    "./shutdown.sh",
                    "exit"
                }, "Stopping the server", true);
                break;
            default:
                break;
        }
        serverRunning = false;
        appDeployed = false;
        serverReady = false;
    }

    /**
     * Starts the database server unless it already answers. notLoading selects long waits with
     * progress messages, and startup is passed on to ServerStartupTask. The process is launched in
     * the background from the database bin folder, with the option file three levels up, and then
     * polled until it answers or the waits run out.
     */
    void startDatabase(boolean notLoading, boolean startup) {
        waitForDatabase(false);
        if (databaseRunning) {
            return;
        }

        // A leftover lock file means the database was not shut down cleanly
        boolean lockFileFound = false;
        try {
            File file = new File(workingDir + fileSeparator + "Databases" + fileSeparator + "_dbruning.lck");

            // The lock file is created after each successful start and removed by a confirmed
            // stop. Finding it here means the last run did not stop the database; it is deleted
            // now and remembered.
            if (file.exists()) {
                file.delete();
                lockFileFound = true;
            }
        } catch (Exception exx) {
            if (debugEnabled) {
                logException(exx);
            }
        }

        switch (osType) {
            case Windows:
                runCommand(new String[]{
                    "cd " + workingDir + "" + fileSeparator + "Server" + fileSeparator + mysqlDir + fileSeparator + "bin",
                    " start /B \"DataBase Server\" mysqld.exe --defaults-file=.." + fileSeparator + ".." + fileSeparator + ".." + fileSeparator + "Databases" + fileSeparator + "mysql" + fileSeparator + "ym.cty",
                    "exit"
                }, "Starting The Database Server", false);
                break;
            case Linux:
                runBashCommand(new String[]{
                    "cd " + workingDir + "" + fileSeparator + "Server" + fileSeparator + mysqlDir + fileSeparator + "bin",
                    "nohup ./mysqld --defaults-file=.." + fileSeparator + ".." + fileSeparator + ".." + fileSeparator + "Databases" + fileSeparator + "mysql" + fileSeparator + "ym.cty &",
                    "exit"
                }, "Starting The Database Server", false);
                break;
            default:
                break;
        }
        databaseRunning = false;

        if (notLoading) {
            logInfo("Waiting for database server to start.");
        }
        // With notLoading the polling makes six waits of 15 s (90 s in all); otherwise the waits
        // are 4, 2, 3, 3, 3 and 3 s (18 s). Each later wait happens only while the server has not
        // answered.
        waitForDb(true, notLoading ? 15 : 4);
        if (databaseRunning == false) {
            if (notLoading) {
                logInfo("Waiting for database server to start. Please wait!");
            }
            waitForDb(true, notLoading ? 15 : 2);
            if (databaseRunning == false) {
                if (notLoading) {
                    logInfo("Waiting for database server to start. Please wait!");
                }
                waitForDb(true, notLoading ? 15 : 3);
                if (databaseRunning == false) {
                    if (notLoading) {
                        logInfo("Waiting for database server to start. Please wait a little more!");
                    }
                    waitForDb(true, notLoading ? 15 : 3);
                    if (databaseRunning == false) {
                        if (notLoading) {
                            logInfo("This has taken so much time already, anyway, please wait a little more!");
                        }
                        waitForDb(true, notLoading ? 15 : 3);
                        if (databaseRunning == false) {
                            waitForDb(true, notLoading ? 15 : 3);
                            if (databaseRunning == false) {
                                // After the last wait, notLoading only logs a message. Otherwise
                                // DatabaseStartFailureTask is queued on the event thread, since
                                // this method can run on a worker thread.
                                if (notLoading) {
                                    logInfo("Database failed to start or Connection not established.  Click on \"Start Servers\" button to resolve this or close and re-open the application");
                                } else {
                                    logInfo("Database failed to start or Connection not established. ");
                                    SwingUtilities.invokeLater(new DatabaseStartFailureTask(this));
                                }
                            }
                        }

                    }
                }
            }
        }

        if (databaseRunning == true) {
            try {
                File file = new File(workingDir + fileSeparator + "Databases" + fileSeparator + "_dbruning.lck");

                // Creates the lock file that marks a running database; a failure to create it is
                // logged only in debug mode.
                file.createNewFile();

            } catch (Exception exx) {
                if (debugEnabled) {
                    logException(exx);
                }
            }

            if (notLoading) {

            } else if (lockFileFound) {

                // Reached only after an unclean stop and outside notLoading. Automatic server
                // start and periodic tasks are switched off, and ServerStartupTask is queued on
                // the event thread with the startup flag.
                autoStartServers = false;
                automaticTasksEnabled = false;

                SwingUtilities.invokeLater(
                        new ServerStartupTask(this, startup)
                );
            }
        }
    }

    /**
     * Joins the IPv4 addresses of every interface that is up and not loopback, in enumeration
     * order, with commas; addresses a and b give "a,b". Returns an empty string when none are
     * found or the enumeration fails.
     */
    public String getLocalIpAddresses() {
        String retVal = "";
        try {
            Enumeration e = NetworkInterface.getNetworkInterfaces();
            while (e.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) e.nextElement();
                if (ni.isLoopback() || (!ni.isUp())) {
                    continue;
                }
                Enumeration e2 = ni.getInetAddresses();
                while (e2.hasMoreElements()) {
                    InetAddress ip = (InetAddress) e2.nextElement();
                    if (ip instanceof Inet6Address) {
                        continue;
                    }
                    if (retVal.isEmpty()) {
                        retVal = ip.getHostAddress();
                    } else {
                        retVal += "," + ip.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
        return retVal;
    }

    /**
     * Returns the first IPv4 address of the first up, non-loopback interface in enumeration order,
     * or null when there is none. In debug mode every candidate is logged, even after one has been
     * picked.
     */
    public InetAddress getPrimaryAddress() {
        InetAddress retVal = null;
        try {
            Enumeration e = NetworkInterface.getNetworkInterfaces();
            while (e.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) e.nextElement();
                if (ni.isLoopback() || (!ni.isUp())) {
                    continue;
                }
                if (debugEnabled) {
                    logDebugIfEnabled("Interface: " + ni.getDisplayName());
                }
                Enumeration e2 = ni.getInetAddresses();
                while (e2.hasMoreElements()) {
                    InetAddress ip = (InetAddress) e2.nextElement();
                    if (ip instanceof Inet6Address) {
                        continue;
                    }
                    if (debugEnabled) {
                        logDebugIfEnabled(""
                                + "\n\tHostAddress: " + ip.getHostAddress()
                                + "\n\t getHostName: " + ip.getHostName()
                                + "\n\t isAnyLocalAddress: " + ip.isAnyLocalAddress()
                                + "\n\t isSiteLocalAddress: " + ip.isSiteLocalAddress()
                        );
                    }
                    if (retVal == null) {
                        retVal = ip;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
        return retVal;
    }

    public void updateUrlLabels() {
        InetAddress ipPick = getPrimaryAddress();
        if (ipPick == null) {
            serverHost = "127.0.0.1";
            localHostName = "localhost";
        } else {
            serverHost = ipPick.getHostAddress();
            localHostName = ipPick.getHostName();
        }

        if (serverHost.equals("127.0.0.1") || serverHost.equals("::1")) {
            urlCaption.setText("Local-URL:");
            urlLabel.setText("http://" + serverHost + (httpPort == 80 ? "" : ":" + httpPort) + " ");
            networkUrlPanel.setVisible(false);
        } else {
            urlCaption.setText("Network-URL:");
            urlLabel.setText("http://" + serverHost + (httpPort == 80 ? "" : ":" + httpPort) + " ");
            httpsUrlLabel.setText("https://" + serverHost + (httpsPort == 80 ? "" : ":" + httpsPort) + " ");
            caUrlLabel.setText("http://" + serverHost + (httpPort == 80 ? "" : ":" + httpPort) + "/CA");
            networkUrlPanel.setVisible(true);
        }
    }

    /**
     * Starts the web server script unless autoStartServers is off or serverRunning is already set.
     * The script runs in the background without waiting (startup_.bat on Windows, startup.sh on
     * Linux). Whether the server came up is found later by checkManagerConnection or
     * startServices.
     */
    final void startServerScript() {
        try {
            if (!autoStartServers)
                return;
            if (serverRunning)
                return;//Java Server is already running

            switch (osType) {
                case Windows:
                    runCommand(new String[]{
                        "cd " + workingDir + fileSeparator + "Server" + fileSeparator + tomcatDir + fileSeparator + "bin" + fileSeparator + "",
                        " start /B \"Java Server\" startup_.bat",
                        "exit"
                    }, "Starting the server", false);
                    break;
                case Linux:
                    runBashCommand(new String[]{
                        "cd " + workingDir + fileSeparator + "Server" + fileSeparator + tomcatDir + fileSeparator + "bin" + fileSeparator + "",
                        " ./startup.sh",
                        "exit"
                    }, "Starting the server", false);
                    break;
                default:
                    break;
            }
        } catch (Exception exe) {
            exe.printStackTrace(System.out);
        }
    }


    /**
     * Starts everything in order: database, companypref settings, license, optional maintenance,
     * settings map, web server, labels, then an HTTP check. startBackgroundTasks turns on the
     * maintenance step. startTomcat turns on the license gate, which stops here without starting
     * the web server when the key is inactive or expired.
     */
    void startAllServers(boolean startBackgroundTasks, boolean startTomcat) {
        logInfo("Starting the servers");
        if (!databaseRunning)
            startDatabase(false, true);
        waitForDatabase(false);
        if (!databaseRunning) {
            logInfo("Database not running.");
            return;
        }
        if (databaseRunning) {
            try {
                // Feature flags at 0 hide the matching sender menu item and button.
                // BackupFrequency, in minutes, feeds the backup timer and runAutoBackup's due
                // time.
                ResultSet rs = database.query("SELECT * FROM `companypref` limit 1");
                if (rs.next()) {
                    useLocalServer = rs.getInt("forcessl") == 1;
                    backupFrequency = rs.getInt("BackupFrequency");
                    if (rs.getInt("MailDailyReportEnabled") == 0) {
                        mailDailyReportMenuItem.setVisible(false);
                        sendDailyReportsButton.setVisible(false);
                    }
                    if (rs.getInt("DailyTransactionsMailerEnabled") == 0) {
                        dailyTransactionsMailerMenuItem.setVisible(false);
                        dailyTransactionsMailerButton.setVisible(false);
                    }
                    if (rs.getInt("DailyTransactionsSMSEnabled") == 0) {
                        dailyTransactionsSmsMenuItem.setVisible(false);
                        dailyTransactionsSmsButton.setVisible(false);
                    }
                    if (rs.getInt("PeriodicStatementsMailerEnabled") == 0) {
                        periodicStatementsMenuItem.setVisible(false);
                        periodicStatementsButton.setVisible(false);
                    }
                    // DoAutoOnlineSynch and DoAutoOnlineBackup equal to 1 switch on the automatic
                    // online steps that runAutoBackup takes after a periodic backup.
                    autoOnlineSynch = rs.getInt("DoAutoOnlineSynch") == 1;
                    autoBackupOnline = rs.getInt("DoAutoOnlineBackup") == 1;
                }
            } catch (Exception ex) {
                logInfo(ex.getMessage());
            }
        }

        boolean validKey = loadLicenseFromDatabase();

        // Without the gate, an invalid key is replaced by an active, licensed, not-expired state
        // for this run, so the web server still starts.
        if (!validKey && !startTomcat) {
            customerName = "";
            exportFlag = true;
            restoreFlag = false;
            syncFlag = false;
            importFlag = true;
            updateFlag = true;
        }

        // With the gate, an inactive or expired license halts the start. An error text that points
        // at the database (see isDatabaseError) also offers a restore.
        if (startTomcat) {
            if (!exportFlag || syncFlag) {
                logInfo("Key Invalid or Expired \n Server Startup Halted:\n" + customerName);
                refreshStatus();
                if (isDatabaseError()) {
                    promptDatabaseRestore(false);
                }
                return;
            }
        }
        logInfo("Database started");
        updateServerIcon();

        if (startBackgroundTasks) {
            runAutoMaintenance(false);
        }

        populateConfig();
        if (!startTomcat || (exportFlag && !syncFlag)) {
            startServerScript();
        } else {
            serverReady = false;
        }

        logInfo("Server started");
        updateStatusLabels();
        // updateUrlLabels also sets serverHost, which findFreePort pings on.
        updateUrlLabels();

        // The manager connection is checked only when serverReady is not set.
        if (!serverReady)
            checkManagerConnection();
    }

    /**
     * True when the license error text names the real database or companyinfo, or holds one of two
     * failure phrases, such as the "Database is empty or corrupted" text from
     * loadLicenseFromDatabase.
     */
    private boolean isDatabaseError() {
        return (
                customerName.contains("pos_rev")
                || customerName.contains("companyinfo")
                || customerName.contains("Database is empty or corrupted")
                || customerName.contains("position is after the last row")
                );
    }


 //whenready
    protected DesktopController desktopController;

    /**
     * Builds a fresh settings map from the current ports, license fields, database names, paths
     * and version, and hands it to the single-instance lock. Call it after the license fields
     * change, as startAllServers and refreshLicenseState do, or the map holds old values.
     * ApplicationName, ApplicationURL and ApplicationURLPath get a trailing space.
     */
    private void populateConfig() {
        response = new ServerResponse();
        response.setString("ApplicationName", footerText + " ");
        response.setString("ApplicationURL", licenseText + " ");
        response.setString("ApplicationURLPath", lastError + " ");
        response.setString("ShowBusinessType", booleanToString(true));
        response.setString("ShowLegalRC", booleanToString(true));
        response.put("httpport", httpPort);
        response.put("httpsport", httpsPort);
        response.put("sslport", httpsPort);
        response.put("forcessl", useLocalServer);
        response.setString("pathsep", fileSeparator + "");
        response.setString("_OID", retentionCount + "");
        response.setString("ClientID", retentionCount + "");
        response.setString("CompanyName", tempText + "");
        response.setString("OrgName", tempText + "");
        response.setString("AccountType", "0");

        response.setString("Keytimestamp", backupKey + "");
        response.setString("ClientResPath", workingDir);
        response.setString("cachedynamic", connSettings.getString("cachedynamic"));

        response.setString("JavaPATHBIN", javaBinPath);
        response.setString("version", appVersion + "");
        response.setString("build", releaseLevel + "");

        response.setString("DBHost", "localhost");
        response.setString("DBPort", mysqlPort + "");

        response.setString("DBName", revDbName);
        response.setString("DBDemo", demoDbName);
        response.setString("DBAdmin", adminDbName);

        response.setString("debugmode", booleanToString(debugEnabled));

        // istomcat and isglassfish are always opposites, both taken from useTomcat. httpsport
        // and sslport both carry httpsPort.
        response.setString("istomcat", booleanToString(useTomcat));
        response.setString("isglassfish", booleanToString(!useTomcat));
        response.put("isDemo", booleanToString(trialMode));
        response.put("islicensed", booleanToString(importFlag));
        response.put("isactivated", booleanToString(exportFlag));
        response.put("expired", booleanToString(syncFlag));
        // Newlines in the license error become commas, so "a\nb" becomes "a,b" and the value stays
        // on one line.
        response.put("licenseerror", customerName.replace("\n", ","));
        response.put("maxallowedusers", licenseCode);

        response.put("appkeylevel", lastBackupStamp);

        singleInstanceLock.update(response);
    }

    /**
     * Updates the labels and the database icon only; the URL labels are updated separately.
     */
    final void refreshStatus() {
        updateStatusLabels();
        updateServerIcon();
    }

    /**
     * Stops with a 4-second database wait, plus 2 seconds more if needed.
     */
    final void stopServers2() {
        stopServerProcesses(4);
    }

    /**
     * The database is stopped before the web server, and both calls run on the caller's thread.
     */
    private void stopServerProcesses(int stopMode) {
        logInfo("Stopping the servers(if any)");
        stopDatabase(stopMode);
        stopServers();
        logInfo("Stopping of servers completed");
    }

    /**
     * Start, stop and restart each run on a new thread through their task class, so the event
     * thread stays free during the waits.
     */
    public void startServers(ActionEvent evt) {
        new Thread(new StartServersTask(this)).start();
    }

    public void shutdownServers(ActionEvent evt) {
        new Thread(new StopServersTask(this)).start();
    }

    /**
     * Runs startAllServers on the calling thread, where the two flags become its maintenance and
     * license-gate switches, then refreshes the status and starts the repeating Swing timers once.
     * The backup interval is taken from backupFrequency at that first call: 60 minutes gives
     * 3,600,000 ms. Maintenance runs every 240 minutes (14,400,000 ms) and the update check every
     * 2 minutes (120,000 ms). Swing timers fire on the event thread.
     */
    void startBackgroundTasks(boolean isGlassFish, boolean doNotResetStatus) {
        hideClient();
        startAllServers(isGlassFish, doNotResetStatus);
        refreshStatus();
        if (backupTimersStarted) {
            //already started
        } else {
            int timerInterval = backupFrequency * 60 * 1000;
            AutoBackupTimer m = new AutoBackupTimer(this);
            Timer timer = new Timer(timerInterval, m);
            timer.start();
            timerInterval = 240 * 60 * 1000;
            AutoMaintenanceTimer ms = new AutoMaintenanceTimer(this);
            timer = new Timer(timerInterval, ms);
            timer.start();
            backupTimersStarted = true;
        }
        if (updateTimerStarted) {
            //already started
        } else {
            int timerInterval = 2 * 60 * 1000;
            AutoUpdateTimer um = new AutoUpdateTimer(this);
            Timer timer = new Timer(timerInterval, um);
            timer.start();
            updateTimerStarted = true;
        }

    }


    /**
     * Runs a local backup when one is due. It needs automatic tasks on, a running database and no
     * backup in progress. The first call only records the current time under lastautobackup. Later
     * calls back up once the last time plus backupFrequency minus 10 minutes has passed: with
     * frequency 60 and a last backup at 9:00, one is due after 9:50.
     */
    final void runAutoBackup() {
        if (!automaticTasksEnabled) {
            return;
        }

        if (databaseRunning) {
            if (backupRunning) {
                //backup in progress.. return
                return;
            }
            String backupCaption = "";
            Calendar earlierTime;
            Calendar laterTime;
            long whenTime = 0;
            if (!notBlank(connSettings.getString("lastautobackup"))) {
                Date xDate = new Date();
                whenTime = xDate.getTime();
                connSettings.setString("lastautobackup", whenTime + "");
                try {
                    connSettings.save();
                } catch (Exception e) {
                    //do nothing
                }
            } else {
                long lastBackupTime = parseLongValue(connSettings.getString("lastautobackup"));

                earlierTime = Calendar.getInstance();
                earlierTime.setTimeInMillis(lastBackupTime);

                logDebugIfEnabled("Last Backup Time: " + earlierTime.getTime().toString());

                //Due once the backup interval, less a 10 minute margin, has passed
                earlierTime.add(Calendar.MINUTE, backupFrequency - 10);
                laterTime = Calendar.getInstance();

                if (earlierTime.before(laterTime)) {
                    // The time is taken before the backup starts and saved only after a successful
                    // backup. A failed or halted backup is not recorded, so the next timer tick
                    // tries again.
                    whenTime = laterTime.getTimeInMillis();
                    try {
                        if (!clientShown) {
                            logInfo("Periodic database backup in progress");
                        } else {
                            logTimestampedError("Periodic database backup in progress");
                        }
                        // createBackup returns the folder path, or an empty string when it
                        // skipped; the empty case raises an exception that the catch below
                        // swallows.
                        String backupFile = createBackup("Periodic backup", true);
                        if (!backupFile.isEmpty()) {

                            if (!clientShown) {
                                logInfo("Periodic database backup finished");
                            } else {
                                logTimestampedError("Periodic database backup finished");
                            }

                            connSettings.setString("lastautobackup", whenTime + "");
                            connSettings.save();

                            if (autoBackupOnline) {
                                if (!clientShown) {
                                    logInfo("About to take online backup automatically");
                                } else {
                                    logTimestampedError("About to take online backup automatically");
                                }
                                // The new folder is passed as the source. With incremental set, it
                                // is replaced by a fresh incremental backup when the server
                                // reports a last incremental time.
                                performOnlineBackup(backupFile, true, true);
                            }

                            // Online synchronisation is skipped when logLevel is 2, even with
                            // autoOnlineSynch set.
                            if ((autoOnlineSynch) && (logLevel != 2)) {
                                if (!clientShown) {
                                    logInfo("About to do online synchronization automatically");
                                } else {
                                    logTimestampedError("About to do online synchronization automatically");
                                }
                                synchronizeOnline(false, true);
                            }

                        } else {
                            throw (new IOException("This backup was halted! maybe another backup operation is currently running"));
                        }

                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Weekly maintenance. Without a recorded time, the first call only records now, unless
     * startMaintenanceDirectly forces a run. Otherwise it runs when the last run plus 7 days is
     * before now. It removes deletelog rows older than 120 days, empties notificationqueue,
     * optimizes every table, cleans old backups and saves the time. A failure skips saving the
     * time, so the next call tries again.
     */
    void runAutoMaintenance(boolean startMaintenanceDirectly) {
        if (!automaticTasksEnabled) {
            return;
        }
        if (databaseRunning) {
            if (maintenanceInProgress) {
                return;
            }
            //db running

            maintenanceInProgress = true;
            Calendar earlierTime;
            Calendar laterTime;
            long mte = 0;

            if (notBlank(connSettings.getString("lastautomaintenance")) || (startMaintenanceDirectly)) {
                logDebugIfEnabled("Auto database maintenance called.");
                if (!notBlank(connSettings.getString("lastautomaintenance"))) {
                    earlierTime = Calendar.getInstance();
                    mte = earlierTime.getTimeInMillis();
                } else {
                    long lastAutoMaintenanceTime = parseLongValue(connSettings.getString("lastautomaintenance"));

                    earlierTime = Calendar.getInstance();
                    earlierTime.setTimeInMillis(lastAutoMaintenanceTime);
                    logDebugIfEnabled("Last database maintenance time: " + earlierTime.getTime().toString());

                    //Add the time required to run the maintainence every week
                    earlierTime.add(Calendar.DAY_OF_MONTH, 7);
                }
                laterTime = Calendar.getInstance();

                if (earlierTime.before(laterTime) || (startMaintenanceDirectly)) {
                    mte = laterTime.getTimeInMillis();
                    NoticeDialog s = null;
                    try {
                        logInfo("System weekly database maintenance in progress");
                        // The notice dialog is shown for the duration of the maintenance and
                        // closed afterwards, even when a step fails.
                        s = new NoticeDialog(this, "PLEASE BE PATIENT AND DO NOT CLOSE THIS APP OR SHUTDOWN YOUR SYSTEM", 0);
                        s.setTitle("Maintenance in progress");
                        s.setLocationRelativeTo(this);
                        showDialog(s);
                        //first delete all old records on some tables
                        database.update("delete from `deletelog` where `LastUpdate` < DATE_SUB(CURDATE(),INTERVAL 120 DAY) ");
                        database.execute("truncate table  `notificationqueue`");

                        logInfo("Optimizing tables");
                        ResultSet xresult;
                        xresult = database.query("show tables");
                        while (xresult.next()) {
                            if (debugEnabled) {
                                logInfo("Optimizing table: " + xresult.getString(1));
                            }
                            // Each table named by SHOW TABLES is optimized with its own statement.
                            database.query("optimize table `" + xresult.getString(1) + "`");
                        }
                        logInfo("Finished optimizing tables");

                        cleanOldBackups();
                        logInfo("System weekly database maintenance finished");
                        connSettings.setString("lastautomaintenance", mte + "");
                        connSettings.save();
                    } catch (Exception e) {
                    }
                    if (s != null) {
                        s.close();
                    }
                }
            } else {
                Date xDate = new Date();
                mte = xDate.getTime();
                connSettings.setString("lastautomaintenance", mte + "");
                try {

                    connSettings.save();
                } catch (Exception e) {
                    //do nothing
                }
            }
            // Cleared only inside the databaseRunning branch, which is also the only place it was
            // set.
            maintenanceInProgress = false;
        }
    }

    //Save the task to perform when ready
    public void setTaskWhenReady(int val) {
        // The code is saved at once, so restoreTaskSelection finds it after a restart.
        connSettings.setString("taskwhenready", val + "");
        connSettings.save();
    }

    //Apply the saved task to perform when ready
    final void restoreTaskSelection() {
        switch (connSettings.getInt("taskwhenready")) {
        case 0:
            doNothingItem.setSelected(true);
            break;
        case 1:
            iconizeToTrayWhenReadyItem.setSelected(true);
            minimizeToTray(null);
            break;
        case 2:
            internalLaunchWhenReadyItem.setSelected(true);
            if (databaseRunning && serverRunning && appDeployed && serverReady) {
                hideMenuPanel();
            } else {
                //not ready to do anything
            }

            break;
        case 3:
            externalLaunchWhenReadyItem.setSelected(true);
            if (databaseRunning && serverRunning && appDeployed && serverReady) {
                openInBrowser(null);
                minimizeToTray(null);
            }
            break;
        default:
            //nothing
            break;
        }
    }

    /**
     * Every 14 days while the web server runs, checkForUpdates is called and the time saved; the
     * first call only records the time. A last check on day 1 is followed by one after day 15.
     * checkForUpdates only starts a thread, so the time is saved even when the check itself later
     * fails.
     */
    final void runAutoUpdate() {
        if (serverRunning) {
            Calendar earlierTime;
            Calendar laterTime;
            long mte = 0;
            if (notBlank(connSettings.getString("lastautoupdate"))) {
                long lastAutoUpdateTime = parseLongValue(connSettings.getString("lastautoupdate"));

                earlierTime = Calendar.getInstance();
                earlierTime.setTimeInMillis(lastAutoUpdateTime);
                //Check for updates every 14 days
                earlierTime.add(Calendar.DAY_OF_MONTH, 14);
                laterTime = Calendar.getInstance();

                if (earlierTime.before(laterTime)) {
                    mte = laterTime.getTimeInMillis();
                    try {

                        checkForUpdates();

                        connSettings.setString("lastautoupdate", mte + "");
                        connSettings.save();
                    } catch (Exception e) {
                    }
                }
            } else {
                Date xDate = new Date();
                mte = xDate.getTime();
                connSettings.setString("lastautoupdate", mte + "");
                try {

                    connSettings.save();
                } catch (Exception e) {
                    //do nothing
                }
            }
        }
    }

    public void restartServers(ActionEvent evt) {
        new Thread(new LaunchWorkerTask(this)).start();
    }

    public void openInBrowser(ActionEvent evt) {
        logInfo("Launching the application in your default browser");

        switch (osType) {
        case Windows:
            runCmd("start http://127.0.0.1:" + httpPort + "/" + webAppPath);
            break;
        case Linux:
            runShell("xdg-open http://127.0.0.1:" + httpPort + "/" + webAppPath);
            break;
        default:
            break;
        }
    }

    /**
     * Loads a URL in the embedded client on the JavaFX thread. If the client does not exist yet,
     * this call only creates it and the URL is not loaded. When the client exists but is hidden,
     * hideMenuPanel hides the desktop pane first.
     */
    public void runOnFxThread(String URL) {
        if (!clientLoaded) {
            showClient();
        } else {
            if (!clientShown) {
                hideMenuPanel();
            }
            Platform.runLater(new MessageTask(this, URL));
        }
    }

    /**
     * The four sender actions show a notice, log a line, and load a page of the local web
     * application in the embedded client through runOnFxThread.
     */
    public void sendDailyReports(ActionEvent evt) {        
        showMessage("Please ensure there is INTERNET connection before proceeding");
        logInfo("Calling the Daily-Reports-Sender in your default browser");
        runOnFxThread("http://127.0.0.1:" + httpPort + "/" + webAppPath + "/DailyReportsMailer");
    }

    public void sendDailyTransactionMails(ActionEvent evt) {        
        showMessage("Please ensure there is INTERNET connection before proceeding");
        logInfo("Calling the Daily-Transaction-Mails-Sender in your default browser");
        runOnFxThread("http://127.0.0.1:" + httpPort + "/" + webAppPath + "/DailyTransactionsMailer");
    }

    public void sendDailyTransactionSms(ActionEvent evt) {
        showMessage("Please ensure there is INTERNET connection before proceeding");
        logInfo("Calling the  Daily-Transaction-SMS-Sender in your default browser");
        runOnFxThread("http://127.0.0.1:" + httpPort + "/" + webAppPath + "/DailyTransactionsSMSSender");

    }

    public void sendPeriodicStatements(ActionEvent evt) {
        showMessage("Please ensure there is INTERNET connection before proceeding");
        logInfo("Calling the  Periodic-Transaction-Statements-Sender in your default browser");
        runOnFxThread("http://127.0.0.1:" + httpPort + "/" + webAppPath + "/PeriodicStatementsMailer");
    }

    /**
     * The license status takes the first match: demo and not expired, licensed and not expired,
     * expired, else UNKNOWN. The expiry and activation dates are shown only while exportFlag is
     * set; the activation date is backupKey, the installation time from the key.
     */
    final void updateStatusLabels() {
        //JEE Server
        if (serverRunning) {
            jeeStatusIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/images/running.gif")));
            jeeStatusIcon.setToolTipText("Running");
        } else {
            jeeStatusIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/images/idle-icon.png")));
            jeeStatusIcon.setToolTipText("Not Running");
        }
        //Server and Database
        if (appDeployed) {
            appStatusIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/images/running.gif")));
            appStatusIcon.setToolTipText("Running");
            refreshClient();
        } else {
            appStatusIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/images/idle-icon.png")));
            appStatusIcon.setToolTipText("Not Running");
        }
        // --- update License/Activation details as available      
        // --- License Status
        if (trialMode && !syncFlag) {
            licenseStatusLabel.setText("DEMO/TRIAL");
        } else if (importFlag && !syncFlag) {
            licenseStatusLabel.setText("REGISTERED/ACTIVE");
        } else if (syncFlag) {
            licenseStatusLabel.setText("EXPIRED");
        } else if (!syncFlag) {
            licenseStatusLabel.setText("UNKNOWN");
        }

        // --- Expiry data ( only applies to licensed/activated apps)
        if (exportFlag) {
            expiresValue.setText(endDate.getTime().toString());
            Calendar xDate = Calendar.getInstance(); //today
            xDate.add(Calendar.DAY_OF_MONTH, 1095); //3 years

            // With hideDistantExpiry set, an end date more than 1095 days ahead hides the expiry
            // caption and value.
            if (hideDistantExpiry && endDate.after(xDate)) { //expiry more than 3 years away is not shown
                expiresValue.setVisible(false);
                expiresCaption.setVisible(false);
            }
        } else {
            expiresValue.setText("");
        }

        // --- Activation ( only applies to licensed/activated apps)
        Calendar activationCal = Calendar.getInstance();
        activationCal.setTimeInMillis(backupKey);
        if (exportFlag) {
            activationDateLabel.setText(activationCal.getTime().toString());
        } else {
            activationDateLabel.setText("");
        }

        // ---  Platform
        versionLabel.setText(appVersion + "");
        buildNumberLabel.setText("Build " + releaseLevel);

        // --- Edition
        columnLabel.setText(tempText);

        // --- Capacity/Allowable Users
        if (licenseCode.equals("0")) {
            lengthLabel.setText("Unlimited");
        } else {
            lengthLabel.setText(licenseCode);
        }
        updateTitle();
    }

    final void updateServerIcon() {
        if (databaseRunning) {
            dbStatusIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/images/running.gif")));
            dbStatusIcon.setToolTipText("Running");
        } else {
            dbStatusIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/images/idle-icon.png")));
            dbStatusIcon.setToolTipText("Not Running");
        }



    }
    //Database Management

    private void updatePreviousInstallation() {
        logInfo("About to update previous installation \n");
        try {
            database.execute("use `" + adminDbName + "`");
            database.runScript(readDecryptedFile(workingDir + "" + fileSeparator + "Databases" + fileSeparator + "pos_admin_update.sql"), ";\r\n");
            if (connSettings.getString("MultiLocation").equals("1")) {
                database.runScript(readDecryptedFile(workingDir + "" + fileSeparator + "Databases" + fileSeparator + "pos_admin_online.sql"), ";\r\n");
            } else {
                database.runScript(readDecryptedFile(workingDir + "" + fileSeparator + "Databases" + fileSeparator + "pos_admin.sql"), ";\r\n");
            }

            //Real Database
            database.execute("use `" + revDbName + "`");
            upgradeDatabase(false);
            finishDatabaseSetup();

            //Demo Database
            database.execute("use `" + demoDbName + "`");
            upgradeDatabase(true);
            finishDatabaseSetup();

            //GoBack to Real database 

            database.execute("use `" + revDbName + "`");
        } catch (SQLException e) {
            logSqlException(e);
        } catch (Exception e) {
            logInfo("Error :\n" + e.getMessage());
            if (debugEnabled) {
                logException(e);
            }
        }
        logInfo("Finished Update of  Previous Installation \n");

    }

    /**
     * Brings the current database up to appVersion and releaseLevel. Without a key row, one is
     * inserted with the current version, so only scripts starting at that version apply. For key
     * 2.9/56, a file 2.9_56TO2.9_60.sql is split into "2.9_56" and "2.9_60", run, and the key set
     * to 2.9/60; files starting 2.9_60TO are looked for next. The loop ends when none matches, and
     * with several matches the first one returned by list is taken.
     */
    private void upgradeDatabase(boolean demoMode) throws SQLException {
        float firstVersion = 2.9f;
        int firstBuild = 56;
        float exVersion = firstVersion;
        int exBuild = firstBuild;

        ResultSet res = database.select("SELECT `Version`,`Build` FROM `key` limit 1");
        if (database.rowCount(res) > 0) {
            res.next();
            exVersion = res.getFloat("Version");
            exBuild = res.getInt("Build");
        } else {
            //No key row yet: insert one for the current version
            exVersion = appVersion;
            exBuild = releaseLevel;
            String keyInsert = "INSERT INTO `key` (`ID`, `Status`, `TimeZoneOffSet`, `TimeZoneOffSetD`, `DateTime`,`DateTimeLong`, `Key`, `Version`, `Build`) VALUES (1, 1, 0, '', NOW(), concat(UNIX_TIMESTAMP(),'000'),'', '" + exVersion + "', '" + exBuild + "')";
            database.executeUpdate(keyInsert);
        }

        String upsPath = workingDir + fileSeparator + "Databases" + fileSeparator + "updates" + fileSeparator;
        File upc = new File(upsPath);
        if (!upc.exists()) {
            upc.mkdir();
        }

        SqlFileFilter xfilter = new SqlFileFilter();

        //Apply update scripts named <from>TO<to>.sql one after another
        boolean flagToContinue = true;
        while (flagToContinue) {
            xfilter.setPrefix(exVersion + "_" + exBuild + "TO");
            String[] xdirs = upc.list(xfilter);
            if (xdirs.length > 0) {
                //get the first in the list and proceed
                String xfile = xdirs[0];
                String[] narr = xfile.replace(".sql", "").split("TO");

                String[] narrver = narr[1].split("_");
                float localUpgradeVer = parseFloatValue(narrver[0]);
                int localUpgradeBuild = parseIntValue(narrver[1]);
                logInfo("Upgrading from " + exVersion + "_" + exBuild + " TO " + localUpgradeVer + "_" + localUpgradeBuild);

                applyScript(database.runScript(readDecryptedFile(workingDir + "" + fileSeparator + "Databases" + fileSeparator + "updates" + fileSeparator + xfile), ";\r\n"));
                database.executeUpdate("update `key` set `Version`='" + localUpgradeVer + "', `Build`='" + localUpgradeBuild + "'");

                exVersion = localUpgradeVer;
                exBuild = localUpgradeBuild;

            } else {
                flagToContinue = false;
            }
        }

        // If the key is still below the running version after the chain, pos_rev_update.sql runs
        // once and the key is set to the current version and build; an equal or newer key is left
        // alone.
        ResultSet r = database.query("SELECT `Version`,`Build` FROM `key` limit 1");
        r.next();
        exVersion = r.getFloat("Version");
        exBuild = r.getInt("Build");

        if (exVersion < appVersion || (exVersion == appVersion && exBuild < releaseLevel)) {
            applyScript(database.runScript(readDecryptedFile(workingDir + "" + fileSeparator + "Databases" + fileSeparator + "pos_rev_update.sql"), ";\r\n"));
            database.executeUpdate("update `key` set `Version`='" + appVersion + "', `Build`='" + releaseLevel + "'");
        } else {
            // do nothing - version match..
        }
    }

    /**
     * Rebuilds triggers, functions and indexes on the real and demo databases, returns to the real
     * one, and runs RESET MASTER, which deletes the server's binary logs.
     */
    protected void resetDatabases() {
        database.execute("use `" + revDbName + "`");
        finishDatabaseSetup();


        //Demo Database
        database.execute("use `" + demoDbName + "`");
        finishDatabaseSetup();

        //GoBack to Real database 
        database.execute("use `" + revDbName + "`");
        database.execute("RESET MASTER");
    }

    /**
     * Works on whichever database the last use statement selected, so callers switch first.
     * Triggers are dropped before being created, so a rerun does not meet the old ones.
     */
    protected void finishDatabaseSetup() {
        dropDeleteTriggers();
        createDeleteTriggers();
        importFunctions();
        importIndexes();
    }
    //SQL Tasks Using dataclient

    protected void createNewDatabase() {
        if (!databaseRunning) {
            logInfo("Database server not running.\n Click on Start Servers First");
            return;
        }
        showMessage("Please ensure your system is running in your Preferred Time Zone and correct time.\n As changing the Time Zone later might affect the functionality of this application\n You can make such changes now before clicking the OK button");
        showSettings(null);
        int dataOption = 0;

        boolean dummyData = confirmPlease("Should dummy data be installed into the demo mode/database?");
        try {
            logInfo("About to create  database");
            installDatabase(appVersion + "", true, dummyData);
            resetDatabases();
        } catch (Exception e) {
            if (debugEnabled) {
                logException(e);
            }
        }
    }


    /**
     * Creates all databases from the encrypted scripts. With autoBackup, a temp database is first
     * filled from a dump. The admin database is recreated with the online or plain script, and the
     * real and demo databases are dropped, recreated and given the structure for ver. Any failure
     * logs the error and skips the rest.
     */
    protected void installDatabase(String ver, boolean newInstall, boolean dummyData) {
        this.database.configure(osType, logArea, debugEnabled, workingDir, workingDir + "" + fileSeparator + "Server" + fileSeparator + mysqlDir + fileSeparator + "bin" + fileSeparator);
        ServerResponse companyData = new ServerResponse();
        if (desktopController != null) {
            companyData = desktopController.buildSettings();
            // MultiLocation is copied from the company settings only when showMultiOffice is set.
            // Otherwise it is forced to "0". With no desktopController it keeps its stored value.
            if (showMultiOffice) {
                connSettings.setString("MultiLocation", companyData.getString("MultiLocation"));
            } else {
                connSettings.setString("MultiLocation", "0");
            }
        }

        try {
            //external Data
            if (autoBackup) {
                database.execute("drop database `" + tempDbName + "`");
                database.execute("create database `" + tempDbName + "`");
                database.execute("use `" + tempDbName + "`");
                logInfo("Creating external database/data");
                database.selectDatabase(tempDbName);
                String tempData = prepareDecryptedFile(workingDir + "" + fileSeparator + "Databases" + fileSeparator + "pos_temp_data.sql");
                this.database.importDump(osType, getLogArea(), debugEnabled, workingDir, workingDir + "" + fileSeparator + "Server" + fileSeparator + mysqlDir + fileSeparator + "bin" + fileSeparator, tempData);
                (new File(tempData)).delete();
                logInfo(" creating external database/data completed");
            }

            //admindb
            logInfo("Creating administrative database/data");
            database.execute("drop database `" + adminDbName + "`");
            database.execute("create database `" + adminDbName + "`");
            database.execute("use `" + adminDbName + "`");
            if (connSettings.getInt("MultiLocation") == 1) {
                applyScript(database.runScript(readDecryptedFile(workingDir + "" + fileSeparator + "Databases" + fileSeparator + "pos_admin_online.sql"), ";\r\n"));
            } else {
                applyScript(database.runScript(readDecryptedFile(workingDir + "" + fileSeparator + "Databases" + fileSeparator + "pos_admin.sql"), ";\r\n"));
            }
            logInfo("creating administrative database/data completed");

            //Real and Demo Databases
            database.execute("drop database `" + revDbName + "`");
            database.execute("drop database `" + demoDbName + "`");
            database.execute("create database `" + revDbName + "`");
            database.execute("create database `" + demoDbName + "`");

            //  Real Database
            database.execute("use `" + revDbName + "`");
            importStructure(ver);

            // On a new install the real database gets pos_rev_real.sql when it has content, else
            // pos_rev_val.sql. The demo database gets the demo dump with its dates moved forward
            // when dummyData is set, else the values and a demo key.
            if (newInstall) {
                //doing fresh install
                //insert values data into the database
                String realDataLocation = readDecryptedFile(workingDir + "" + fileSeparator + "Databases" + fileSeparator + "pos_rev_real.sql");
                if (notBlank(realDataLocation)) {
                    logInfo("Processing  Client's custom data");
                    applyScript(database.runScript(realDataLocation, ";\r\n"));
                } else {
                    logInfo("Processing default data");
                    applyScript(database.runScript(readDecryptedFile(workingDir + "" + fileSeparator + "Databases" + fileSeparator + "pos_rev_val.sql"), ";\r\n"));
                }
            }

            //Demo Database
            database.execute("use `" + demoDbName + "`");
            importStructure(ver);
            if (newInstall) {
                //doing fresh install
                //insert values data into the database            
                if (dummyData) {
                    String demoFile = prepareDecryptedFile(workingDir + "" + fileSeparator + "Databases" + fileSeparator + "pos_rev_demo.sql");
                    database.selectDatabase(demoDbName);
                    this.database.importDump(osType, getLogArea(), debugEnabled, workingDir, workingDir + "" + fileSeparator + "Server" + fileSeparator + mysqlDir + fileSeparator + "bin" + fileSeparator, demoFile);
                    (new File(demoFile)).delete();
                    prepareDemoData();
                } else {
                    applyScript(database.runScript(readDecryptedFile(workingDir + "" + fileSeparator + "Databases" + fileSeparator + "pos_rev_val.sql"), ";\r\n"));
                    importDefaults();
                }
            }
            logInfo("processing default data completed");
            database.selectDatabase(revDbName);

            //fill in the company details on a new installation
            if (newInstall) {
                String u1 = "update `companyinfo`  set";
                String u7 = "";
                if (notBlank(companyData.getString("CompanyName"))) {
                    u7 += " `CompanyName`='" + escapeSql(companyData.getString("CompanyName")) + "',";
                }

                if (notBlank(companyData.getString("CompanySlogan"))) {
                    u7 += " `CompanySlogan`='" + escapeSql(companyData.getString("CompanySlogan")) + "',";
                }

                if (notBlank(companyData.getString("LegalRNo"))) {
                    u7 += " `LegalRNo`= '" + escapeSql(companyData.getString("LegalRNo")) + "',";
                }

                if (notBlank(companyData.getString("Address"))) {
                    u7 += " `Address`='" + escapeSql(companyData.getString("Address")) + "',";
                }

                if (notBlank(companyData.getString("State_Region"))) {
                    u7 += " `State_Region`='" + escapeSql(companyData.getString("State_Region")) + "',";
                }

                if (notBlank(companyData.getString("Country"))) {
                    u7 += "`Country`= '" + escapeSql(companyData.getString("Country")) + "',";
                }

                if (notBlank(companyData.getString("OfficePhone"))) {
                    u7 += "`OfficePhone`='" + escapeSql(companyData.getString("OfficePhone")) + "',";
                }

                if (notBlank(companyData.getString("MobilePhone"))) {
                    u7 += "`MobilePhone`='" + escapeSql(companyData.getString("MobilePhone")) + "',";
                }

                if (notBlank(companyData.getString("Email"))) {
                    u7 += "`Email`='" + escapeSql(companyData.getString("Email")) + "',";
                }

                if (notBlank(companyData.getString("Website"))) {
                    u7 += "`Website`='" + escapeSql(companyData.getString("Website")) + "'";
                } else {
                    if (notBlank(u7)) {
                        u7 = removeTrailingChar(u7, ',');
                    }
                }

                //Update `companypref`
                String u4 = "UPDATE `companypref` SET "
                        + "`Type` = '" + escapeSql(companyData.getString("Type")) + "',"
                        + "`MultiOfficeLocation` = '" + escapeSql(companyData.getString("MultiLocation")) + "'";
                if (notBlank(u4)) {
                    u4 = removeTrailingChar(u4, ',');
                }

                if (database == null) {
                    database = new DatabaseClient();
                }
                database.selectDatabase(revDbName);

                if (notBlank(u7)) {
                    database.update(u1 + " " + u7);
                }

                database.update(u4);

                //Update `off_locations`
                String u5 = "UPDATE `off_locations` SET "
                        + "`Address` = '" + escapeSql(companyData.getString("Address")) + " " + escapeSql(companyData.getString("State_Region")) + " " + escapeSql(companyData.getString("Country")) + "',"
                        + "   `PhoneNumber` = '" + escapeSql(companyData.getString("OfficePhone")) + "'";
                if (notBlank(u5)) {
                    u5 = removeTrailingChar(u5, ',');
                }
                database.update(u5);

                //Update `currency`
                String u6 = "UPDATE `currency` SET "
                        + "`Name` = '" + escapeSql(companyData.getString("Currency")) + "'"
                        + ",`Word` = '" + escapeSql(companyData.getString("CurrencyWord")) + "'"
                        + ",`Country` = '" + escapeSql(companyData.getString("CurrencyCountry")) + "'"
                        + " WHERE `ID` =0";
                database.update(u6);

                //UPDATE DEFAULT PARAMS

                lastBackupStamp = companyData.getString("AppLevel");
                applyTaskWhenReady();
                importDefaults();
            }

        } catch (Exception e) {
            logInfo("Error :\n" + e.getMessage());
        }
    }

    private void initJavaPath() {
        javaBinPath = System.getProperty("java.home") + fileSeparator + "bin" + fileSeparator;
    }


    protected OrganizationDialog organizationDialog;

    /**
     * Checks the required ports and replaces any port that is taken with a free one.
     */
    private void checkRequiredPorts() {
        logInfo("Checking required ports for availability");
        httpPort = findFreePort(httpPort);
        httpsPort = findFreePort(httpsPort);
        mysqlPort = findFreePort(mysqlPort);
        shutdownPort = findFreePort(shutdownPort);
    }



    public void handleConnection(Socket socket) {
        Thread thread = new Thread(new BackupClientHandler(this, socket));
        thread.start();
    }




    public void startServices(Socket socket) {
        serverReady = true;
        appDeployed = true;
        serverRunning = true;
        //bring the services up
        Thread thread = new Thread(new ReadyTask(this));
        thread.start();
    }

    /**
     * Tries to open an HTTP connection to the given host and port.
     * @return true if a connection could be established
     */
    private boolean pingServer(String hostname, int port) {
        boolean serverUp = false; //assume its down
        try {
            URL u = new URL("http://" + hostname + ":" + port);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            connection.setReadTimeout(500);
            connection.connect();

            serverUp = true;
            int respCode = connection.getResponseCode();

            if (respCode == -1) {
                throw new IOException("Invalid Server Response ");
            }
            if (respCode == 404 || respCode == 500) {
                if (debugEnabled) {
                    logDebugIfEnabled(u.toExternalForm() + " " + respCode);
                }

                if (debugEnabled) {
                    logDebugIfEnabled("\n" + respCode + " " + connection.getResponseMessage());
                }
            }

        } catch (MalformedURLException e) {
            if (debugEnabled) {
                logDebugIfEnabled("MalformedURLException: " + e.getMessage());
            }

        } catch (IOException e) {
            //ignore since this is just a ping
            if (debugEnabled) {
                logDebugIfEnabled("IOException:Pinging  Server " + e.getMessage());
            }

        } catch (Exception e) {
            //ignore since this is just a ping
            if (debugEnabled) {
                logDebugIfEnabled("Exception:Pinging  Server " + e.getMessage());
            }

        }

        return serverUp;
    }

    public void onReady() {


    }

    public void scheduleVersionCheck(float backofficeVersion, int backofficeBuild) {
        if (!(backofficeVersion > appVersion) && (backofficeVersion != appVersion || backofficeBuild < releaseLevel)) {

            UpgradeTask upgradeTask = new UpgradeTask(this, backofficeVersion, backofficeBuild);
            java.util.Timer timer = new java.util.Timer();
            timer.schedule(upgradeTask, 30000); //runs once, after 30 seconds

        }
    }

    public void checkGeneralLogs() {
        if (!appDeployed || !serverRunning) {
            return;
        }
        try {
            URL url = new URL("http://" + webAppHost + ":" + httpPort + "/" + webAppPath + "/" + "GenralLogs");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            int respCode = connection.getResponseCode();
            if (respCode == -1) {
                throw new IOException("Invalid Server Response ");
            }
            if (respCode == 404 || respCode == 500) {
                if (debugEnabled) {
                    logDebugIfEnabled(url.toExternalForm() + " " + respCode);
                }
                logInfo("" + respCode + " " + connection.getResponseMessage() + "\n Application response");
            } else {
                if (debugEnabled) {
                    logDebugIfEnabled("\nGenralLogs called ");
                }
            }
        } catch (MalformedURLException e) {
            if (debugEnabled) {
                logDebugIfEnabled("MalformedURLException: " + e.getMessage());
            }
        } catch (IOException e) {
            if (debugEnabled) {
                logDebugIfEnabled("IOException:Connecting to Server " + e.getMessage());
            }
        }
    }


    public void checkManagerConnection() {
        try {
            URL url = new URL("http://" + webAppHost + ":" + httpPort + "/" + webAppPath + "/" + "TalkToManager");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            int respCode = connection.getResponseCode();
            if (respCode == -1) {
                throw new IOException("Invalid Server Response ");
            }
            // Any HTTP answer sets serverRunning. appDeployed is true only when the answer is not 404 or 500.
            // An IOException clears serverRunning and leaves appDeployed as it was, while a malformed URL
            // changes neither flag.
            serverRunning = true;
            if (respCode == 404 || respCode == 500) {
                appDeployed = false;
                if (debugEnabled) {
                    logDebugIfEnabled(url.toExternalForm() + " " + respCode);
                }
                logInfo("" + respCode + " " + connection.getResponseMessage() + "\n Application not yet initialized");
            } else {
                appDeployed = true;
                logDebugIfEnabled("\nApplication Successfully Initialized");
                refreshClient();
            }
        } catch (MalformedURLException e) {
            if (debugEnabled) {
                logDebugIfEnabled("MalformedURLException: " + e.getMessage());
            }
        } catch (IOException e) {
            serverRunning = false;
            if (debugEnabled) {
                logDebugIfEnabled("IOException:Connecting to Server " + e.getMessage());
            }
        }
    }

    public void clearLog(java.awt.event.ActionEvent evt) {

        hideClient();
        logArea.setText("");
    }

    public void showTermsAndConditions(java.awt.event.ActionEvent evt) {
        TextViewer tcDialog = new TextViewer(this, workingDir + "" + fileSeparator + "Databases" + fileSeparator + "tc.rtf");
        tcDialog.setLocationRelativeTo(this);
        showDialog(tcDialog);
    }

    public void showThirdPartyLicenses(java.awt.event.ActionEvent evt) {
        TextViewer tcDialog = new TextViewer(this, workingDir + "" + fileSeparator + "Databases" + fileSeparator + "tpl.rtf");
        tcDialog.setLocationRelativeTo(this);
        tcDialog.setTitle("Third Party Licenses");
        showDialog(tcDialog);
    }

    public void showAbout(java.awt.event.ActionEvent evt) {

        aboutDialog = new AboutDialog(this, appVersion + "." + releaseLevel, footerText, taglineText, licenseText, image2PngPath);

        aboutDialog.setLocationRelativeTo(this);

        showDialog(aboutDialog);
    }

    public void showSettings(java.awt.event.ActionEvent evt) {

        // The dialog is created once and reused. orgName, showBusinessType and showMultiOffice are copied
        // only on that first creation.
        if (organizationDialog == null) {
            organizationDialog = new OrganizationDialog(this);
            organizationDialog.setLocationRelativeTo(this);
            organizationDialog.organizationWord = orgName;
            organizationDialog.showBusinessType = showBusinessType;
            organizationDialog.showMultiOffice = showMultiOffice;
            organizationDialog.updateVisibility();
            desktopController = organizationDialog;
        }
        showDialog(organizationDialog);
    }

    public void minimizeToTray(java.awt.event.ActionEvent evt) {
        // trayIconAdded means the tray icon is already added, so later calls only hide the window and
        // never add a second icon. Nothing happens when the tray is unsupported.
        if (trayIconAdded) {
            this.setVisible(false);
            return;
        }

        if (SystemTray.isSupported()) {
            PopupMenu popup = new PopupMenu();
            TrayIcon trayIcon = new TrayIcon(new ImageIcon(getClass().getResource(imagePngPath)).getImage());
            final SystemTray tray = SystemTray.getSystemTray();
            trayIcon.setToolTip(footerText + ". Click to Show");

            trayIcon.addMouseListener(new TrayMouseListener(this));

            try {
                tray.add(trayIcon);
                this.setVisible(false);
                trayIconAdded = true;
            } catch (AWTException e) {
                System.out.println("TrayIcon could not be added.");
            }
        }
    }




    public void viewOnlineBackups(java.awt.event.ActionEvent evt) {
        // listingOnlineBackups is set by listOnlineBackups on the worker thread, not here.
        if (listingOnlineBackups) {
            showMessage("A process to view/download your online backups is already running");
            return;
        }

        Thread th = new Thread(new StartupTask(this));
        th.start();

    }
    final void listOnlineBackups() {
        try {

            listingOnlineBackups = true;
          
            hideClient();

            initPaths();
           
            if (restoreFlag) {
                BackupSelectDialog dlg = new BackupSelectDialog(this, true);

                dlg.setLocationRelativeTo(this);

                showDialog(dlg);

                String bkid = dlg.getSelectedId();
                int bkidint = 0;

                if (!bkid.isEmpty()) {
                    bkidint = parseIntValue(bkid.trim());
                }
                String bkduid = "";
                if (bkidint != 0) {
                    bkduid = dlg.getSerial();
                }
                if (!bkduid.trim().isEmpty() && bkidint != 0) {

                    serialText = bkduid;

                    this.validateLicenseKey(bkidint, null, null);

                }
            }


            String resp = backupUrl + "?list=1";

            ServerResponse response = requestServer(resp, "View Backup Files");
            if (!parseBooleanValue(response.getValue("canuploadbackups"))) {

                showDialogOfType("You do not have the license to use the Online-Database-Backup-Service\n or your license for Online-Database-Backup-Service has expired.\n\n You may contact us to renew your license.\n\n or Visit: " + "" + licenseText + "", "Online Database Backup Service", JOptionPane.ERROR_MESSAGE);
                // listingOnlineBackups is cleared on every exit path, including the early returns and after the
                // catch below.
                listingOnlineBackups = false;
                return;
            }
            backupDownloadUrl = backupUrl + "?dload=1&sid=" + response.getValue("sid") + "";
            String backups = response.getValue("backups");
            if (backups.isEmpty()) {
                showMessage("You do not have any backup file(s) online");
                listingOnlineBackups = false;
                return;
            }
            String[] rawArray = backups.split(",");
            String names[][] = new String[rawArray.length][2];

            for (int x = 0; x < rawArray.length; x++) {
                try {
                    names[x][0] = rawArray[x];

                    Date m = new Date();
                    if (rawArray[x].contains("_")) {
                        m.setTime(Long.parseLong(rawArray[x].split("_")[0]));
                    } else {
                        m.setTime(Long.parseLong(rawArray[x]));
                    }
                    names[x][1] = formatTimestamp(m.getTime());
                } catch (Exception ex) {
                    names[x][0] = null;
                    names[x][1] = null;
                }
            }


            OnlineBackupListFrame frame = new OnlineBackupListFrame(this).setTableData(names, new String[]{"ID", "Date/Time"});

            showFrame(frame);
        } catch (Exception exception) {
            logInfo("Exception Occured:\n " + exception.getMessage());
        }
        listingOnlineBackups = false;

    }

    public void listLocalBackups(java.awt.event.ActionEvent evt) {
        try {
            
            String backupDir = workingDir + fileSeparator + "backups" + fileSeparator;
            List<String> rawArray = listFilesAll(backupDir);
            
            if(rawArray.size()>0)Collections.sort(rawArray, Collections.reverseOrder());            
            
            String names[][] = new String[rawArray.size()][4];
            //prepare the backup files
            for (int x = 0; x < rawArray.size(); x++) {
                File file = new File(backupDir + rawArray.get(x));
                if(file.isFile())continue;
                try {
                    names[x][0] = file.getName();
                    Date m = new Date();
                    m.setTime(Long.parseLong(file.getName()));
                    names[x][1] = formatTimestamp(m.getTime());
                    String bkname = "";
                    if(new File(file.getPath()+fileSeparator+"bku.des").exists()){
                       bkname = readFileText(new File(file.getPath()+fileSeparator+"bku.des")); 
                    }
                    else{
                       bkname = readFileText(new File(file.getPath()+fileSeparator+"bku.name"));
                    }
                    if(bkname==null||bkname.isEmpty()){
                        bkname="Backup as at: "+names[x][1];
                    }
                    names[x][2] = bkname;
                    long fsize = new File(file.getPath()+fileSeparator+file.getName()+".bku").length();
                    long fsize2 = fsize / 1024L;
                    
                    names[x][3] = ""+fsize2+" KB";
                    
                    
                } catch (Exception ex) {
                    names[x][0] = null;
                    names[x][1] = null;
                    names[x][2] = null;
                    names[x][3] = null;
                }
            }
            
            BackupListFrame frame = new BackupListFrame(this).setTableData(names, new String[]{"ID", "Date/Time", "Description", "Size"});

            showFrame(frame);
        } catch (Exception exception) {
            logInfo("Exception Occured:\n " + exception.getMessage());
        }

    }

    void promptDatabaseRestore(boolean justStarting) {
        if (justStarting) {
            String[] options = {"Restart Servers", "Restore to last backup"};
            int n = JOptionPane.showOptionDialog(null,
                    "This is weird! \nThe database server will not start\n Maybe your computer tripped off the last time without a propper shutdown.\n\nShould I restart the database server, or  attempt to  restore it to a  last known backup?",
                    "Specify Action",
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    options, options[0]);

            if (n == 0) {
                shutdownServers(null);
                return;
            } else if (n == JOptionPane.CLOSED_OPTION) {
                //dialog closed without a choice
                return;

            }
        }

        String msg = (!justStarting ? "This is weird! \nThe database server will not start\n Maybe your computer tripped off the last time without a propper shutdown.\n\n" : "");

        boolean confirmed = confirmDialog(msg + "Should I attempt reset/recreate the database and restore it to a  last known backup?\n\n Please note that all data entered after the last known backup(if any) will not be recovered.", "Please confirm database restoration");

        if (confirmed) {
            startRestore("", false, true);
        }
    }

    private boolean autoRestoreLastBackup() {
        
        boolean r=false;
        
        List<String> rawArray = listFilesAll(workingDir + fileSeparator + "backups" + fileSeparator);
        String lastbk = "";
        if(rawArray.size()>0)Collections.sort(rawArray, Collections.reverseOrder());
        
        if(rawArray.size()>0)lastbk = rawArray.get(0);
        
        if (!lastbk.isEmpty()) {
            Date m1 = new Date();
            m1.setTime(Long.parseLong(lastbk));
            String date = formatTimestamp(m1.getTime());

            int n2 = JOptionPane.showConfirmDialog(null,
                        "A database backup as at: " + date + " from previous installation was detected.\n Should I restore the system to it?\n",
                        "Confirm  Auto Restore to last known backup: "+date+"",
                        JOptionPane.YES_NO_OPTION);

            if (n2 == JOptionPane.YES_OPTION) {
                
                int n3 = JOptionPane.showConfirmDialog(null,
                        "Should Multi-Location System be used with the detected backup from previous installation?\n",
                        "Confirm multi-location",
                        JOptionPane.YES_NO_OPTION);

                if (n3 == JOptionPane.YES_OPTION) {
                    
                    connSettings.set("MultiLocation", "1");
                    createMultiLangFlag();
                    
                }else{
                    
                    connSettings.set("MultiLocation", "0");
                    deleteMultiLangFlag();
                    
                }
                connSettings.save();
                
                startRestore("", true, false);
                
                if (debugEnabled) {
                    logDebugIfEnabled("Finished auto restoring to last known backup");
                }
                r=true;
            }
        }
        
        return r;
    }
    private void startRestore(String backdate, boolean turnOnAutoReg, boolean turnOffAutoReg) {

        if(locked)return;
        locked = true;
        Thread th = new Thread(new AutoRestoreTask(this,turnOffAutoReg, backdate, turnOnAutoReg));
        th.start();
    }

    final void migrateDatabaseFolders() {
        File oldDatabases = new File(workingDir + "" + fileSeparator + "db_fr" + fileSeparator + "Databases");
        File targetDatabases = new File(workingDir + "" + fileSeparator + "Databases");
        try {
            deleteRecursively(targetDatabases);
            targetDatabases.mkdirs();
            FileCopier.copy(oldDatabases, targetDatabases);
        } catch (Exception ex) {
            logInfo(ex.getMessage());
            if (debugEnabled) {
                logDebugIfEnabled(ex.getMessage());
            }
        }

    }
    
    public void runOfflineBackup(java.awt.event.ActionEvent evt) {
        
        Thread t = new Thread( new BackupTask(this,evt));
        t.start();
        
    }

    public void chooseBackupType(java.awt.event.ActionEvent evt) {
        
        String[] options = {"Incremental Backup", "Full Backup"};
            int n = JOptionPane.showOptionDialog(null,
                    "What type of online backup do you want to perform",
                    "Online Backup Option",
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    options, options[0]);
            if(n==JOptionPane.CLOSED_OPTION)return;
        
            boolean incremental = n==0;
         
            runOnlineBackupAsync(null, false, incremental);

    }
    
   public void startOnlineSync(java.awt.event.ActionEvent evt, boolean full) {
       new Thread(() -> synchronizeOnline(full, false)).start();
   }
   
   
   

    public void downloadBackup(String name) {

        File fx = new File(workingDir + "" + fileSeparator + "backups");
        fx.mkdirs();

        String backupFileName = workingDir + "" + fileSeparator + "backups" + fileSeparator + name + ".zip";
        if (debugEnabled) {
            logDebugIfEnabled("Download url:" + backupDownloadUrl + "&file=" + name);
        }
        startDownloadTask(1, backupDownloadUrl + "&file=" + name, backupFileName, "Online Backup ID=" + name, true);
    }

     public void processDownloadedBackup(String file) {
         String bkn = "";
         String bkd = "";
         
         
         String bkid = "";
            if (file.endsWith("_incremental.zip")) {
                File zipFile = new File(file);
                bkid = zipFile.getName().split("_incremental")[0];
                File dir = new File(zipFile.getParent() + fileSeparator + bkid);
                if (dir.exists()) {
                    deleteRecursively(dir);
                }
                unzipFileTo(file, zipFile.getParent() + fileSeparator + bkid);
                //unziping done.
                //now delete the zip file
                zipFile.delete();
                for(String s: listFilesFiltered(zipFile.getParent() + fileSeparator + bkid)){
                    String inc = zipFile.getParent() + fileSeparator + bkid + fileSeparator+s;
                    File incFile  = new File(inc);
                    //decrypt each and delete
                    if(!decryptFileWithDefaultKey(inc,zipFile.getParent() + fileSeparator + bkid)){
                        
                        showDialogOfType("Could not decrypt downloaded  backup","Decryption failed", JOptionPane.ERROR_MESSAGE);
                         return ;
                    }
                      incFile.delete();
                      
                      String bkid2 = s.substring(0, s.length()-4);
                    Path source = Paths.get(zipFile.getParent() + fileSeparator + bkid + fileSeparator+bkid2);
                    Path target = Paths.get(zipFile.getParent() + fileSeparator + bkid);

                // Create a DirectoryStream to iterate over the files in the source directory
                try (DirectoryStream<Path> stream = Files.newDirectoryStream(source)) {
                    // Iterate over the files in the source directory and move them to the target directory
                    for (Path file1 : stream) {
                        Files.move(file1, target.resolve(file1.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                    }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                
                deleteRecursively(new File(zipFile.getParent() + fileSeparator + bkid + fileSeparator+bkid2));
                }
                 List<String> rawFiles = listFilesFiltered(zipFile.getParent() + fileSeparator + bkid);
                    Collections.sort(rawFiles);
                    for (String f : rawFiles) {
                        String targetFile = zipFile.getParent() + fileSeparator + bkid + fileSeparator + f;
                        if (f.endsWith(".var")) {
                            //this is version file, use only one
                            if (!f.equalsIgnoreCase(bkid + ".var")) {
                                new File(targetFile).delete(); //delete the non used file
                            }
                        } else if (f.equalsIgnoreCase("bku.name")) {
                            //write the name of this update backup
                            bkn = "Incremental Backups";
                            writeFileText(targetFile, bkn);
                        } else if (f.endsWith(".pre")) {
                            //this file might have been encrypted
                            //decrypt it
                            try {
                                decryptFile(targetFile);
                                new File(targetFile).delete(); //remove this file (first: it is "<bkid>.pre" itself)
                                new File(targetFile + ".tmp").renameTo(new File(zipFile.getParent() + fileSeparator + bkid + fileSeparator + bkid + ".pre"));
                            } catch (Exception ex) {
                            }

                        } else if (f.endsWith(".bku")) {

                            //this file might have been encrypted
                            //decrypt it
                            try {
                                decryptFile(targetFile);
                                new File(targetFile + ".tmp").renameTo(new File(zipFile.getParent() + fileSeparator + bkid + fileSeparator + bkid + ".bku.tmp"));
                                new File(targetFile).delete(); //remove this file
                            } catch (Exception ex) {
                            }

                        } else if (f.endsWith(".inc")) {
                            copyFile(zipFile.getParent() + fileSeparator + bkid + fileSeparator + bkid + ".inc.tmp", targetFile);
                            new File(targetFile).delete(); //remove this file
                        } else {
                            System.out.println("Unknown File:" + f);
                        }

                    }
                    //now reversely combine the files
                    copyFile(zipFile.getParent() + fileSeparator + bkid + fileSeparator + bkid + ".bku.tmp", zipFile.getParent() + fileSeparator + bkid + fileSeparator + bkid + ".inc.tmp");
                    new File(zipFile.getParent() + fileSeparator + bkid + fileSeparator + bkid + ".inc.tmp").delete();
                    new File(zipFile.getParent() + fileSeparator + bkid + fileSeparator + bkid + ".bku.tmp").renameTo(new File(zipFile.getParent() + fileSeparator + bkid + fileSeparator + bkid + ".bku"));
                    
                    try {
                        encryptFile(zipFile.getParent() + fileSeparator + bkid + fileSeparator + bkid + ".pre");
                        encryptFile(zipFile.getParent() + fileSeparator + bkid + fileSeparator + bkid + ".bku");
                    } catch (Exception ex) {
                       
                    }
                
            } else {
                File zipFile = new File(file);

                bkid = zipFile.getName().split(".zip")[0];
                File dir = new File(zipFile.getParent() + fileSeparator + bkid);
                if (dir.exists()) {
                    deleteRecursively(dir);
                }
                
                if(!decryptFileWithDefaultKey(file,zipFile.getParent() )){
                        
                        showDialogOfType("Could not decrypt downloaded  backup","Decryption failed", JOptionPane.ERROR_MESSAGE);
                         return ;
                    }
                zipFile.delete();
                
                if (new File(zipFile.getParent() + fileSeparator + bkid + fileSeparator + "bku.des").exists()) {
                    bkn = readFileText(new File(zipFile.getParent() + fileSeparator + bkid + fileSeparator + "bku.des"));
                } else {
                    bkn = readFileText(new File(zipFile.getParent() + fileSeparator + bkid + fileSeparator + "bku.name"));
                }

            }
            
        showMessage("Finished downloading the backup of:\n\n" + bkn + "\n\n About to restore your database to the downloaded backup");
        
        queueRestore(bkid,bkn);
        
        
    }

    public void restoreBackup(String date, String date2) {

        queueRestore(date, date2);
    }

    private void queueRestore(String date, String date2) {

        checkAndRestore(date, date2, false);

    }

    private void checkAndRestore(String date, String date2, boolean remote) {
        float backupVersion = 0f;
        int backupBuild = 0;

        try {
            String vers = readFileContent(workingDir + fileSeparator + "backups" + fileSeparator + date + fileSeparator + date + ".var");
            if (vers == null || vers.isEmpty()) {

            } else {
                String[] vers2 = vers.split("_");

                backupVersion = parseFloatValue(vers2[0]);
                backupBuild = parseIntValue(vers2[1]);
            }

        } catch (Exception ex) {
        }

        if (backupVersion == 0 || (backupVersion == 0 && backupBuild <= 0)) {
            logInfo("Could not understand the version/buid of the backup.\n Maybe the said backup file is corrupt ");
            showError("Could not understand the version/buid of the backup.\n Maybe the said backup file is currupt");
            return;
        } else if (backupVersion > appVersion || (backupVersion == appVersion && backupBuild > releaseLevel)) {
            logInfo("This backup is for a higher version/build of this app: " + backupVersion + "_" + backupBuild + "\n It cannot be restored to. Please install the said version to be able to use this backup");
            showError("This backup is for a higher version/build of this app: " + backupVersion + "_" + backupBuild + "\n It cannot be restored to. Please install the said version to be able to use this backup");
            return;
        }

        int n = JOptionPane.showConfirmDialog(null,
                "This Action will stop the application it self, \nthen restore the database to the specified backup and restart the application. \nAny user currently logged in will be logged out \nand any unsaved/uncompleted transaction(s) will be lost!!!\n Are you sure?\n",
                "Confirm DataBase Restore",
                JOptionPane.YES_NO_OPTION);

        if (n == JOptionPane.YES_OPTION) {
            Thread th = new Thread(new RestoreTask(this, date, date2, remote));
            th.start();

        }

    }

    void performRestore(String revDbName, String strStructure, String date, boolean closeApp) {
        logInfo("Starting Database Restore");

        stopServers();

        // databaseRunning is checked after stopServers; when it is false the method returns before any
        // dialog opens or any file is decrypted.
        if (!databaseRunning) {
            logInfo("Database servers not running");
            return;
        }
        ProgressDialog progressDialog = null;

        try {
            setWaitCursor("Restoring to Specified Backup");

            progressDialog= new ProgressDialog(debugEnabled, "Restoring to Specified Backup:\n" + date);
            progressDialog.setTitle("Database Restore Operation");
            addFrame(progressDialog);
            progressDialog.start();

            Date d7 = new Date();
            progressDialog.appendLog("Database Restore Operation Started:" + formatTimestamp(d7.getTime()));

            File fx = new File(workingDir + fileSeparator + "backups" + fileSeparator + revDbName);

            String rDir = fx.getPath();
            String prefix = fx.getPath() + fileSeparator + revDbName;

            decryptFile(prefix + ".pre");
            decryptFile(prefix + ".bku");
            progressDialog.setProgress(100, 0);
            progressDialog.setProgress(10);
            copyFile(prefix + ".tmp", prefix + ".pre.tmp");
            progressDialog.setProgress(20);
            copyFile(prefix + ".tmp", prefix + ".bku.tmp");
            progressDialog.setProgress(30);

            database.execute("drop database `" + this.revDbName + "`");
            database.execute("create database `" + this.revDbName + "`");

            database.execute("use `" + this.revDbName + "`");
            //import installation structure
            importStructure(strStructure);
            progressDialog.setProgress(50);
            database.selectDatabase(this.revDbName);

            database.restoreData(osType, logArea, debugEnabled, workingDir, this.workingDir + "" + fileSeparator + "Server" + fileSeparator + mysqlDir + fileSeparator + "bin" + fileSeparator, rDir + fileSeparator + revDbName + ".tmp");
            progressDialog.appendLog("Finished lowlevel data restoration");
            progressDialog.setProgress(85);

            new File(prefix + ".tmp").delete();
            new File(prefix + ".bku.tmp").delete();
            new File(prefix + ".pre.tmp").delete();
            progressDialog.setProgress(90);

            upgradeDatabase(false);

            progressDialog.setProgress(100);
            logInfo("Finished Database Restore");
            if (closeApp) {
                
                showNotice("Finished Database Restore of:" + revDbName);
            }
            Date d8 = new Date();
            long d9 = d8.getTime() - d7.getTime();

            float d9a = d9 / 1000.0F;

            progressDialog.appendLog("Database Restore Operation Completed: " + formatTimestamp(d8.getTime()) + "\n Duration in Minutes: " + d9a / 60 + " \n Duration in Seconds:" + d9a + " \n Duration in MiliSeconds:" + d9);

            progressDialog.setClosable(true);
            if(!closeApp)progressDialog.doDefaultCloseAction();
        } catch (Exception e) {
            logInfo("Database Restore Failed:\n" + e.getMessage());
        } finally {
            setDefaultCursor();
             if(progressDialog!=null){progressDialog.setClosable(true);
              if(!closeApp)progressDialog.doDefaultCloseAction();
             }
        }


    }




    /**
     * Reports the statements of a script that failed (DatabaseClient.runScript gives them back
     * after their error messages); the rest of the script has run.
     */
    void applyScript(String failedStatements) {
        if (notBlank(failedStatements)) {
            logInfo("Some statements of the script failed (see msg_error.log)");
            writeErrorLog("\n" + failedStatements);
        }
    }

    /**
     * The defaults a database gets after its value data: the program's own 14-day trial key.
     */
    void importDefaults() {
        regenerateKey();
    }

    /**
     * Brings the dates of the demo data forward to today.
     */
    protected void prepareDemoData() {
        updateDateColumns();
    }

    protected void importStructure(String RevVersion) {
        database.runScript(readDecryptedFile(workingDir
                + "" + fileSeparator + "Databases" + fileSeparator + "pos_rev_structure" + RevVersion + ".sql"));
    }

    protected void importFunctions() {
        database.runStatements(readDecryptedFile(workingDir
                + "" + fileSeparator + "Databases" + fileSeparator + "pos_rev_functions.sql"), ";;;");
    }

    protected void importIndexes() {
        database.runStatements(readDecryptedFile(workingDir
                + "" + fileSeparator + "Databases" + fileSeparator + "pos_rev_indexes.sql"), ";");
    }

    String createBackup(String comment, boolean showCompletionMessage) {
        return performBackup(comment, showCompletionMessage, false, null);
    }

    private String performBackup(String comment, boolean showCompletionMessage, boolean incremental, String fromDate) {
        try {

            if (backupDisabled) {
                return "";
            }
            if (backupRunning) {
                return "";
            }

            backupRunning = true;
            if (!serverRunning) {
                backupRunning = false;
                logInfo("Database server not running. Backup halted");
                return "";
            }
            if (comment == null) {
                comment = "backup on " + new Date().getTime();
            }

            final ProgressDialog dlg = new ProgressDialog(debugEnabled, "Database Backup Operation:\n" + comment);

            dlg.setTitle("Database Backup Operation");
            if (!clientShown) {
                addFrame(dlg);
            }
            dlg.start();

            Date startTime = new Date();
            dlg.log("Backup Operation Started:" + formatTimestamp(startTime.getTime()));

            String backupID = new Date().getTime() + "";
            String TEMP_TABLE_MATCH = "temp_%";

            ResultSet cTempTables = database.query("show tables like '" + TEMP_TABLE_MATCH + "'");

            while (cTempTables.next()) {
                String tablename = cTempTables.getString(1);

                if (debugEnabled) {
                    logDebugIfEnabled("Deleting temp table: " + tablename);
                }
                database.execute("drop table `" + tablename + "`");
            }

            String preContent = "";
            if (!incremental) {
                preContent = buildCustomFieldAlters("", false);
            }
            File backupDirectory = new File(workingDir + ""
                    + fileSeparator + "backups" + fileSeparator + backupID + "");
            backupDirectory.mkdirs();
            if (!backupDirectory.exists()) {
                throw new Exception("Could not create backup file");
            }
            
            if (!incremental) {
                writeFile(new File(backupDirectory.getPath() + fileSeparator + backupID + ".pre"), preContent);
                writeFile(new File(backupDirectory.getPath() + fileSeparator + "bku.name"), comment + " V:" + appVersion + "_" + releaseLevel);
            }
            writeFile(new File(backupDirectory.getPath() + fileSeparator + backupID + ".var"), appVersion + "" + "_" + releaseLevel);

            if (incremental) {
                StringBuilder res = buildSyncScript(fromDate, "\n", false);
                writeFileText(backupDirectory.getPath() + fileSeparator + backupID + ".inc", res.toString());
            } else {
                database.dumpDatabase(osType, logArea, debugEnabled, workingDir,
                        (workingDir + "" + fileSeparator + "Server" + fileSeparator + mysqlDir + fileSeparator + "bin" + fileSeparator),
                        backupDirectory.getPath() + fileSeparator + backupID + ".bku");
            }

            Date compressStart = new Date();
            long duration = (compressStart.getTime() - startTime.getTime());
            dlg.log("Finished low level data dump: " + formatTimestamp(compressStart.getTime())
                    + " \n Duration in Seconds:" + ((float) duration / 1000)
                    + " \n Duration in MiliSeconds:" + duration);
            // encrypt backup file

            if (!incremental) {
                encryptFile(backupDirectory.getPath() + fileSeparator + backupID + ".pre");
                encryptFile(backupDirectory.getPath() + fileSeparator + backupID + ".bku");
            }

            File sz = new File(backupDirectory.getPath() + fileSeparator + backupID + ".bku");
            String zippedFileName = null;
            long backupSize = sz.length();
            dlg.setProgress(100);

            Date endTime = new Date();
            duration = (endTime.getTime() - startTime.getTime());
            dlg.log("Backup Operation Completed: " + formatTimestamp(endTime.getTime())
                    + "\n Duration in Minutes: " + (((float) duration / 1000) / 60)
                    + " \n Duration in Seconds:" + ((float) duration / 1000)
                    + " \n Duration in MiliSeconds:" + duration);

            dlg.log("\nBackup ID: " + backupID);
            dlg.log("\nBackup Size: " + (backupSize / 1024) + "kb");

            dlg.setClosable(true);
            if (showCompletionMessage) {
                dlg.doDefaultCloseAction();
            }
            backupRunning = false;

            if (!incremental && (backupSize == 0 || (backupSize / 1024 < 4))) {
                deleteRecursively(backupDirectory);
                showNotice("It seems there is something weird about the backup.\nThe size: "
                        + (backupSize / 1024) + "kb seems too small to be considered a valid backup."
                        + "\nThe backup has been deleted"
                        + "\nIf you continue experiencing this, then you should take manual backup, and do a fresh re-installation of the software.\n Or contact any of our support personnels");
                return "";
            } else if (!incremental) {
                connSettings.put("databasecheckdata", (this.getAutoIncrementTotal()) + "");
                connSettings.save();
            }
            return backupDirectory.getPath();
        } catch (Exception ex) {
            if (debugEnabled) {
                logDebugIfEnabled(ex.getMessage());
            }
            backupRunning = false;
            return "";
        }
    }

    protected long getAutoIncrementTotal() {

        long totalRows = 0;
        long totalAutoIncr = 0;
        try {
            String query = "SHOW TABLE STATUS FROM " + "`" + revDbName + "`";

            ResultSet rst = database.query(query);

            while (rst.next()) {
                String listtable = rst.getString("Name");
                if (listtable.startsWith("ds_")
                        || listtable.equalsIgnoreCase("delete_log")
                        || listtable.equalsIgnoreCase("notificationqueue")) {
                    continue;
                }
                totalRows += rst.getInt("Rows");
                totalAutoIncr += rst.getInt("Auto_increment");

            }
        } catch (Exception Ex) {
            if (debugEnabled) {
                logException(Ex);
            }
        }
        return totalAutoIncr;
    }

    private void showFrame(JInternalFrame f) {
        // check if Frame of this class is already loaded.
        JInternalFrame[] openFrames = desktopPane.getAllFrames();

        int l = openFrames.length;
        if (l > 0) {
            String frameClass = f.getClass().getName();
            for (int n = 0; n < l; n++) {
                if (openFrames[n].getClass().getName().equalsIgnoreCase(frameClass)) {
                    try {
                        openFrames[n].setMaximum(true);
                    } catch (Exception pve) {
                    }

                    return;
                }
            }
        }
        desktopPane.add(f);
        f.setVisible(true);
        tileFrames(null);

    }

    private void addFrame(JInternalFrame f) {

        desktopPane.add(f);
        f.setVisible(true);
        tileFrames(null);

    }

    /**
     * Tile the internal frames
     */
    public void tileFrames(ActionEvent e) {
        hideClient();
        // Get all frames in the desktop.
        JInternalFrame[] allframes = desktopPane.getAllFrames();

        int frameCount = allframes.length;
        if (frameCount == 0) {
            return;
        }

        // Determine the necessary grid size (sqrt of frameCount)
        int sqrt = (int) Math.sqrt(frameCount);
        int rows = sqrt;
        int cols = sqrt;
        if (rows * cols < frameCount) {
            cols++;
            if (rows * cols < frameCount) {
                rows++;
            }
        }

        // Define some initial values for size & location.
        Dimension size = desktopPane.getSize();

        int width = size.width / cols;
        int height = size.height / rows;
        int x = 0;
        int y = 0;

        // Iterate over the frames, deiconifying any iconified frames and then
        // relocating & resizing each.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols && ((i * cols) + j < frameCount); j++) {
                JInternalFrame f = allframes[(i * cols) + j];

                if (!f.isClosed() && f.isIcon()) {
                    try {
                        f.setIcon(false);
                    } catch (PropertyVetoException ignoredException) {
                    }
                }

                try {
                    f.setMaximum(false);
                } catch (PropertyVetoException ex) {
                    ;
                }
                desktopPane.getDesktopManager().resizeFrame(f, x, y, width, height);
                x += width;
            }
            y += height;
            x = 0;
        }
    }

    /**
     * Cascade all internal frames
     *
     */
    public void cascadeFrames(ActionEvent e) {
        hideClient();
        int x = 0;
        int y = 0;
        JInternalFrame allframes[] = desktopPane.getAllFrames();

        int frameCount = allframes.length;
        if (frameCount == 0) {
            return;
        }

        Dimension size = desktopPane.getSize();

        int width = size.width;
        int height = size.height;

        for (int i = allframes.length - 1; i >= 0; i--) {
            JInternalFrame f = allframes[i];

            if (!f.isClosed() && f.isIcon()) {
                try {
                    f.setIcon(false);
                } catch (PropertyVetoException ignoredException) {
                }
            }

            try {
                f.setMaximum(false);
            } catch (PropertyVetoException ex) {

            }

            desktopPane.getDesktopManager().resizeFrame(f, x, y, width, height);
            x += 50;
            y += 50;
        }
    }

    private void initPaths() {
        if (useSsl) {
            lastError = (lastWarning);
        }

        dbUser = (lastError + "/posrevupdate/");
        dbSchema = (lastError + "/posrevupload/");
        dbHostLabel = (lastError + "/posrevdload/");
        backupUrl = (lastError + "/posrevdbbackup/");
    }

    final ServerResponse requestServer(String server, String action) throws Exception {
        String result = "";
        ServerResponse reslt = new ServerResponse();
        BufferedReader in = null;
        try {
            String base64 = CryptoUtil.encode(this.buildKeyRequest().getBody().trim());

            String url = server
                    + "&appid=" + logLevel + "&key=" + serialText
                    + "&v=" + appVersion + "&b=" + releaseLevel + "&n=" + base64;

            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));

            URL loginURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) loginURL.openConnection();
            int r = conn.getResponseCode();
            if (r == -1) {
                throw new IOException("Invalid Server Response ");
            } else if (r == 404 || r == 500) {
                throw new IOException("Invalid Server Response: " + r);
            }

            try {
                in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String decodedString = in.readLine();
                while (decodedString != null) {
                    try {
                        result += decodedString + "\n";
                        decodedString = in.readLine();

                    } catch (Exception ex) {

                    }

                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ex) {

                    }
                }

            }

        } catch (MalformedURLException mue) {

            if (debugEnabled) {
                logDebugIfEnabled("MalformedURLException: "
                        + mue.getMessage());
            }
            if (!clientShown) {
                logInfo("Connecting to " + "Server" + "" + " failed");
            } else {
                logTimestampedError("Connecting to " + "Server" + "" + "  failed" + mue.getMessage());
            }
        } catch (IOException ioe) {

            if (debugEnabled) {
                logDebugIfEnabled("IOException:Connecting to "
                        + "Server" + "" + " " + ioe.getMessage());
            }

            if (!clientShown) {
                logInfo("Connecting to " + "Server" + "" + "  failed");
            } else {
                logTimestampedError("Connecting to " + "Server" + "" + "  failed" + ioe.getMessage());
            }

        } catch (Exception e) {
            if (debugEnabled) {
                logDebugIfEnabled("Exception:Connecting to "
                        + "Server" + "" + " " + e.getMessage());
            }

            if (!clientShown) {
                logInfo("Connecting to " + "Server" + "" + "  failed");
            } else {
                logTimestampedError("Connecting to " + "Server" + "" + "  failed" + e.getMessage());
            }

        }
        if (debugEnabled) {
            logDebugIfEnabled("Server Response\n" + result);
        }

        reslt = new ServerResponse(result.replace('&', '\n'));

        if (!notBlank(reslt.get("sid"))) {
            // no sid in server response
            throw new Exception(reslt.get("Error"));
        }
        if (reslt.containsKey("onlinevalidated")) {
            boolean key = parseBooleanValue(reslt.get("onlinevalidated"));

            int k = 0;

            if (key) {
                k = 1;
                updateFlag = true;
            } else {
                updateFlag = false;
            }

            // update key status
            String keystatus = "UPDATE `key` "
                    + "SET `Status` = '" + k + "' ";

            database.executeUpdate(keystatus);
            warnLicenseProblems();

            if (!updateFlag) {
                throw new Exception("Online key validation failed");
            }

        }

        return reslt;
    }

    public void onCheckForUpdates(ActionEvent e) {

        checkForUpdates();

    }

    private void checkForUpdates() {
        hideClient();

        if (updateCheckRunning) {
            return;
        }
        logInfo("Checking for new Updates");

        if (!serverRunning) {
            showMessage("Cant Check for update because the application is not initialized");
            return;
        }
        updateCheckRunning = true;

        initPaths();
        new Thread(new UpdateCheckTask(this)).start();

    }

    private void runOnlineBackupAsync(final String source, final boolean closeWhenDone, final boolean incremental) {
        new Thread(new ScheduledActionTask(this, source, closeWhenDone, incremental)).start();
    }

    void performOnlineBackup(String source, boolean closeWhenDone, boolean incremental) {
        if (onlineBackupRunning) {
            return;
        }
        onlineBackupRunning = true;

        hideClient();

        if (!serverRunning) {
            if (!closeWhenDone) {
                showMessage("Cannot do online Backup Process because the application is not initialized/running");
            }
            onlineBackupRunning = false;
            return;
        }
        initPaths();

        final ProgressDialog dlg = new ProgressDialog(debugEnabled, "Online Database Backup");
        dlg.setTitle("Online Database Backup");

        addFrame(dlg);
        File zipFile;
        dlg.log("Online Backup Process Started");
        try {
            Date startTime = new Date();
            dlg.log("Online Database Backup Operation Started:" + formatTimestamp(startTime.getTime()));
            dlg.log("Getting backup settings and information from server");
            ServerResponse server = requestServer(backupUrl + "?", "Online Backup Process");
            boolean canUpload = parseBooleanValue(server.get("canuploadbackups"));

            if (canUpload) {
                dlg.log("Creating the Backup File");
                boolean isDeltaUpload = false;
                if (incremental) {
                    long lb = server.getLong("lastincrementalbackup");

                    if (lb > 0) {
                        Date lbDate = new Date();
                        lbDate.setTime(lb);
                        String fromDate = formatDate(lbDate);
                        String toDate = currentTimestamp();
                        dlg.log("Performing incremental backup for data between "
                                + fromDate + " and " + toDate);
                        source = performBackup("Changes between " + fromDate + " and " + toDate, true, true, fromDate);
                        isDeltaUpload = true;
                    }
                }

                if ((source == null) || source.isEmpty()) {
                    source = createBackup("Backup as at " + currentDateTime(), true);
                    if (source.isEmpty()) {
                        throw new IOException("This backup was halted! Maybe another backup operation is currently running");
                    }
                }

                String target = source + ".zip";
                dlg.log("Zipping/Encrypting the files...");
                if (encryptFileWithDefaultKey(source, target)) {

                    if (isDeltaUpload) {
                        // delete backup created from delta sync files
                        File delSource = new File(source);
                        deleteRecursively(delSource);
                    }

                    dlg.log("Uploading of backup files started..." + currentDateTime());
                    zipFile = new File(target);
                    long fileSize = zipFile.length();
                    // upload using service

                    String boundary = Long.toHexString(System.currentTimeMillis()); // Boundary taken from the current time.
                    String CRLF = "\r\n"; // Line separator required by multipart/form-data.
                    String charset = "utf-8";

                    if (debugEnabled) {
                        logDebugIfEnabled("Backup Url:" + backupUrl);
                    }

                    HttpURLConnection conn = (HttpURLConnection) new URL(backupUrl).openConnection();

                    dlg.setProgress(5);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    conn.setRequestMethod("POST");

                    ByteArrayOutputStream request = null;
                    PrintWriter writer = null;
                    try {
                        request = new ByteArrayOutputStream();
                        writer = new PrintWriter(new OutputStreamWriter(request, charset), false);

                        writer.append("--" + boundary).append(CRLF);
                        writer.append("Content-Disposition: form-data; name=\"appid\"").append(CRLF);
                        writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
                        writer.append(CRLF);
                        writer.append(logLevel + "").append(CRLF);
                        //param2
                        writer.append("--" + boundary).append(CRLF);
                        writer.append("Content-Disposition: form-data; name=\"key\"").append(CRLF);
                        writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
                        writer.append(CRLF);
                        writer.append(serialText).append(CRLF);
                        //param3
                        writer.append("--" + boundary).append(CRLF);
                        writer.append("Content-Disposition: form-data; name=\"v\"").append(CRLF);
                        writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
                        writer.append(CRLF);
                        writer.append(appVersion + "").append(CRLF);
                        //param4
                        writer.append("--" + boundary).append(CRLF);
                        writer.append("Content-Disposition: form-data; name=\"b\"").append(CRLF);
                        writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
                        writer.append(CRLF);
                        writer.append(releaseLevel + "").append(CRLF);
                        //param5
                        writer.append("--" + boundary).append(CRLF);
                        writer.append("Content-Disposition: form-data; name=\"getsdata\"").append(CRLF);
                        writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
                        writer.append(CRLF);
                        writer.append("0").append(CRLF);
                        //param6
                        writer.append("--" + boundary).append(CRLF);
                        writer.append("Content-Disposition: form-data; name=\"sid\"").append(CRLF);
                        writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
                        writer.append(CRLF);
                        writer.append(server.get("sid")).append(CRLF);
                        //param7
                        writer.append("--" + boundary).append(CRLF);
                        writer.append("Content-Disposition: form-data; name=\"zipfsize\"").append(CRLF);
                        writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
                        writer.append(CRLF);
                        writer.append(fileSize + "").append(CRLF);
                        // param8
                        writer.append("--" + boundary).append(CRLF);
                        writer.append("Content-Disposition: form-data; name=\"dbb\"").append(CRLF);
                        writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
                        writer.append(CRLF);
                        writer.append("1").append(CRLF);

                        // param9 incremental backup being uploaded
                        if (incremental) {
                            writer.append("--" + boundary).append(CRLF);
                            writer.append("Content-Disposition: form-data; name=\"incr\"").append(CRLF);
                            writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
                            writer.append(CRLF);
                            writer.append("1").append(CRLF);
                        }
                        //param10

                        writer.append("--" + boundary).append(CRLF);
                        writer.append("Content-Disposition: form-data; name=\"dbbackup\"; filename=\"" + zipFile.getName() + "\"").append(CRLF);
                        writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(zipFile.getName())).append(CRLF);
                        writer.append("Content-Transfer-Encoding: binary").append(CRLF);
                        writer.append(CRLF);
                        writer.flush();
                        InputStream input = null;
                        try {
                            input = new FileInputStream(zipFile);
                            byte[] buffer = new byte[1024];
                            for (int length = 0; (length = input.read(buffer)) > 0;) {
                                request.write(buffer, 0, length);
                            }
                            request.flush(); // Important before continuing with writer!
                        } finally {
                            if (input != null) {
                                try {
                                    input.close();
                                } catch (IOException logOrIgnore) {
                                }
                            }
                        }

                        // End of file data.
                        writer.append(CRLF);
                        // End of multipart/form-data.
                        writer.append("--" + boundary + "--").append(CRLF);
                        writer.flush();
                    } finally {
                        if (writer != null) {
                            writer.close();
                        }
                    }

                    if (request != null) {
                        request.close();
                    }

                    // Write out the ByteArrayOuputStream
                    byte[] LocalBufferBackupData = request.toByteArray();
                    request = null;

                    dlg.setProgress(10);
                    int bytes = LocalBufferBackupData.length;
                    int intPosition = 0;                              // Initial offset.
                    int intChunkSize = 2000;

                    conn.setFixedLengthStreamingMode(bytes);
                    OutputStream output = conn.getOutputStream();

                    long updatetime = new Date().getTime();
                    long collectrate = updatetime;
                    float tim = 0f;
                    float rate = 0f;

                    while (intPosition < bytes) {
                        int left = bytes - intPosition;

                        if (left > intChunkSize) {
                            left = intChunkSize;
                        }

                        output.write(LocalBufferBackupData, intPosition, left);
                        
                        intPosition += left;
                        long previousTime = collectrate;
                        collectrate = new Date().getTime();
                        tim = collectrate - previousTime;
                        if (tim == (float) 0) {
                            tim = 1f;
                        }
                        rate = 0;
                        tim = tim / 1000;
                        if (tim > 0) {
                            rate = (((float) (intChunkSize / 1024)) / (tim));
                            dlg.setSpeed(formatFloat(rate, 1) + " kb/s");
                        }

                        dlg.setProgress((100 * intPosition / bytes));
                    }

                    output.close();

                    int r = conn.getResponseCode();
                    if (r == -1) {
                        throw new IOException("Invalid Server Response ");
                    } else if (r == 404 || r == 500) {
                        throw new IOException(r + " " + conn.getResponseMessage());
                    }
                    dlg.log("Finished uploading, reading response information..." + currentDateTime());
                    if (debugEnabled) {
                        dlg.debug(r + "");
                    }
                    String result = "";
                    BufferedReader in = null;
                    try {
                        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                        String decodedString = in.readLine();
                        result = "";
                        while (decodedString != null) {
                            try {
                                result += decodedString + "\n";
                                decodedString = in.readLine();

                            } catch (Exception ex) {

                            }

                        }
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException ex) {

                            }
                        }

                    }

                    if (debugEnabled) {
                        dlg.debug(result);
                    }
                    dlg.setProgress(95);
                    long uploadedSize = 0L;

                    if (result.isEmpty()) {
                        throw new IOException("Server response is empty");
                    }
                    try {
                        uploadedSize = parseLongValue(trimOrNull(result));
                    } catch (Exception exrt) {
                    }

                    if (fileSize != uploadedSize) {
                        dlg.log("Uploaded file size is different:" + uploadedSize + " instead of " + fileSize);
                        throw new IOException("Uploaded file size is different:" + uploadedSize + " instead of " + fileSize);
                    }

                    // delete backup file 
                    zipFile.delete();

                    dlg.setProgress(100);
                    if (!closeWhenDone) {
                        showMessage("Online Backup Process Completed");

                    } else if (!clientShown) {
                        logInfo("Online Backup Process Completed");
                    } else {
                        logTimestampedError("Online Backup Process Completed");
                    }
                    Date endTime = new Date();
                    long duration = (endTime.getTime() - startTime.getTime());
                    dlg.log("Online Backup Process Completed: " + formatTimestamp(endTime.getTime())
                            + "\n Duration in Minutes: " + (((float) duration / 1000) / 60)
                            + " \n Duration in Seconds:" + ((float) duration / 1000)
                            + " \n Duration in MiliSeconds:" + duration);
                } else {
                    throw new IOException("Could not encrypt backup file");
                }
            } else {
                dlg.log(" Online Backup Process Failed");
                if (!closeWhenDone) {
                    showDialogOfType("You do not have the license to use the Online-Database-Backup-Service\n or your license for Online-Database-Backup-Service has expired.\n\n You may contact us to renew your license.\n\n or Visit: " + licenseText + "", "Online Database Backup Service", JOptionPane.ERROR_MESSAGE);
                }
                throw new Exception("license for Online-Database-Backup-Service has expired");

            }
        } catch (Exception e) {
            if (debugEnabled) {
                logException(e);
            }
            dlg.log(" Online Backup Process Failed. Reason: " + e.getMessage());

            if (!clientShown) {
                logInfo(" Online Backup Process Failed. Reason: " + e.getMessage());
            } else {
                logTimestampedError(" Online Backup Process Failed. Reason: " + e.getMessage());
            }

            if (!closeWhenDone) {
                showMessageWithType(" Online Backup Process Failed. Reason: " + e.getMessage(), JOptionPane.ERROR_MESSAGE);
            }
        }
        dlg.setClosable(true);
        if (closeWhenDone) {
            dlg.doDefaultCloseAction();
        }

        onlineBackupRunning = false;

    }

    private void runBackupThread(boolean closable, boolean allowUpload) {
        new Thread(new ServiceTask(this, closable, allowUpload)).start();

    }



    private void synchronizeOnline(boolean currentdata, boolean inForeGround) {
        if (this.logLevel == 2) {

            if (!inForeGround) {
                showNotice("Online Database Synchronization not allowed for this app.\n Use webportal synchronization instead");
            }

            return;
        }

        hideClient();
        if (onlineBackupRunning) {
            return;
        }

        onlineBackupRunning = true;

        if (!appDeployed) {

            if (!inForeGround) {
                showMessage("Cannot do online Synchronization Process because the application is not initialized/running");
            }
            onlineBackupRunning = false;
            return;
        }

        initPaths();

        ProgressDialog dialog = new ProgressDialog(debugEnabled, "Online Database Synchronization");
        dialog.setTitle("Online Database Synchronization");

        addFrame(dialog);
        try {

            Date dateStarted = new Date();

            dialog.appendText("Online Database Synchronization Operation Started:" + formatTimestamp(dateStarted.getTime()));
            dialog.appendText("Getting Synchronization settings and information from server");

            ServerResponse onlineSync = requestServer(dbSchema + "?synch=1", "Online Synchronization Processe");
            dialog.setProgress(2);
            if (!parseBooleanValue(onlineSync.getValue("canonlinesynch"))) {
                dialog.appendText(" Online Synch Process Failed");
                if (!inForeGround) {
                    showDialogOfType("You do not have the license to use the Online-Database-Synchronization-Service\n or your license for Online-Database-Synchronization-Service has expired.\n\n You may contact us to renew your license.\n\n or Visit: " + licenseText + "", "Online Database Synchronization Service", 0);
                }

                throw new Exception("license for Online-Database-Synchronization-Service has expired");
            }

            String lastOnlineSynchDate = "";
            QueryResult rs = null;
            if (!currentdata) {
                rs = database.executeQuery("select `LastSynchOnline` from `syncs` limit 1");
                rs.next();
                lastOnlineSynchDate = formatDate(rs.getTimestamp("LastSynchOnline"));
                dialog.appendText("\nLast Online Synchronization Date/Time:" + lastOnlineSynchDate);
            }

            StringBuilder sb = buildSyncScript(lastOnlineSynchDate, this.lineBreakMarker, currentdata);

            dialog.setProgress(5);

            dialog.appendText("\nDATA-SIZE LENGTH: " + sb.length() + "");

            String finalSql = sb.toString();

            String idate = lastOnlineSynchDate.replace(" ", "_").replace(":", "_");
            String synchDataFile = idate + "_data";

            String filePath = this.workingDir + "" + fileSeparator + "Server" + fileSeparator + mysqlDir + fileSeparator + "tmp" + fileSeparator + synchDataFile + ".zip";

            ZipFile zf = new ZipFile(filePath);

            ZipParameters zp = new ZipParameters();
            zp.setCompressionMethod(8);
            zp.setCompressionLevel(9);
            zp.setEncryptFiles(false);

            String tempBackupFile = this.workingDir + "" + fileSeparator + "Server" + fileSeparator + mysqlDir + fileSeparator + "tmp" + fileSeparator + synchDataFile + ".sql";

            File sqlFile = new File(tempBackupFile);
            writeFile(sqlFile, finalSql);

            zf.addFile(sqlFile, zp);

            sqlFile.delete();

            dialog.setProgress(8);
            dialog.appendText("Uploading of synch files started...");

            File uf = new File(filePath);
            long ufsize = uf.length();

            String attachmentName = "dbsynch";
            String crlf = "\r\n";
            String boundary = Long.toHexString(System.currentTimeMillis());

            URL urlu = new URL(dbSchema);
            HttpURLConnection connection = (HttpURLConnection) urlu.openConnection();

            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setRequestMethod("POST");

            ByteArrayOutputStream bos = null;
            PrintWriter writer = null;
            String charset = "utf-8";
            String fileName = uf.getName();
            try {
                bos = new ByteArrayOutputStream();
                writer = new PrintWriter(new OutputStreamWriter(bos, charset), false);

                // Send a regular parameter to the server- appid
                writer.append("--" + boundary).append(crlf);
                writer.append("Content-Disposition: form-data; name=\"appid\"").append(crlf);
                writer.append("Content-Type: text/plain; charset=" + charset).append(crlf);

                writer.append(crlf);
                writer.append(logLevel + "").append(crlf);

                // Send serial number
                writer.append("--" + boundary).append(crlf);
                writer.append("Content-Disposition: form-data; name=\"key\"").append(crlf);
                writer.append("Content-Type: text/plain; charset=" + charset).append(crlf);

                writer.append(crlf);
                writer.append(this.serialText).append(crlf);

                // Send client app Version
                writer.append("--" + boundary).append(crlf);
                writer.append("Content-Disposition: form-data; name=\"v\"").append(crlf);
                writer.append("Content-Type: text/plain; charset=" + charset).append(crlf);

                writer.append(crlf);
                writer.append(appVersion + "").append(crlf);

                // Send client app Build
                writer.append("--" + boundary).append(crlf);
                writer.append("Content-Disposition: form-data; name=\"b\"").append(crlf);
                writer.append("Content-Type: text/plain; charset=" + charset).append(crlf);

                writer.append(crlf);
                writer.append(releaseLevel + "").append(crlf);

                // send sid
                writer.append("--" + boundary).append(crlf);
                writer.append("Content-Disposition: form-data; name=\"sid\"").append(crlf);
                writer.append("Content-Type: text/plain; charset=" + charset).append(crlf);

                writer.append(crlf);
                writer.append(onlineSync.getValue("sid")).append(crlf);

                // Send Zip File Size
                writer.append("--" + boundary).append(crlf);
                writer.append("Content-Disposition: form-data; name=\"zipfsize\"").append(crlf);
                writer.append("Content-Type: text/plain; charset=" + charset).append(crlf);

                writer.append(crlf);
                writer.append(ufsize + "").append(crlf);

                writer.append("--" + boundary).append(crlf);
                writer.append("Content-Disposition: form-data; name=\"dbs\"").append(crlf);
                writer.append("Content-Type: text/plain; charset=" + charset).append(crlf);

                writer.append(crlf);
                writer.append("1").append(crlf);

                // Send binary file.
                writer.append("--" + boundary).append(crlf);
                writer.append("Content-Disposition: form-data; name=\"" + attachmentName + "\"; filename=\"" + fileName + "\"").append(crlf);
                writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(fileName)).append(crlf);
                writer.append("Content-Transfer-Encoding: binary").append(crlf);
                writer.append(crlf);
                writer.flush();

                InputStream input = null;
                try {
                    input = new FileInputStream(uf);
                    byte[] buffer = new byte[1024];
                    for (int length = 0; (length = input.read(buffer)) > 0;) {
                        bos.write(buffer, 0, length);
                    }
                    //  Flush output buffer

                    bos.flush();

                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {

                        }
                    }
                }
                writer.append(crlf);
                writer.append("--" + boundary + "--").append(crlf);
                writer.flush();

            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
            if (bos != null) {
                bos.close();
            }
            byte[] dataBytes = bos.toByteArray();

            dialog.setProgress(10);
            int totalSize = dataBytes.length;
            int srcIndex = 0, bytesWritten = 0;
            int chunkSize = 2000;
            float kbSec;

            // the body is written in chunks so progress and speed can be reported
            connection.setFixedLengthStreamingMode(dataBytes.length);
            OutputStream dos = connection.getOutputStream();

            long bef = (new Date()).getTime(), aft;

            while (srcIndex < totalSize) {
                bytesWritten = totalSize - srcIndex;
                if (bytesWritten > chunkSize) {
                    bytesWritten = chunkSize;
                }

                dos.write(dataBytes, srcIndex, bytesWritten);

                srcIndex += bytesWritten;

                aft = bef;
                bef = (new Date()).getTime();

                kbSec = bef - aft;

                if (kbSec == 0) {
                    kbSec = 1;
                }

                float value = 0;

                kbSec = (float) kbSec / 1000;

                if (kbSec > 0) {
                    value = chunkSize / 1024 / kbSec;
                    dialog.setSpeedText(formatFloat(value, 1) + " kb/s");
                }

                int percentDone = (100 * srcIndex) / totalSize;
                dialog.setProgress(percentDone);
            }
            dos.close();

            int ServerResponseCode = connection.getResponseCode();
            if (ServerResponseCode == -1) {
                throw new IOException("Invalid Server Response ");
            }
            else if (ServerResponseCode == 404 || ServerResponseCode == 500) {
                throw new IOException(ServerResponseCode + " " + connection.getResponseMessage());
            }

            dialog.setProgress(90);

            dialog.appendText("Finished uploading, reading response information");

            if (debugEnabled) {
                logDebugIfEnabled(ServerResponseCode + "");
            }

            BufferedReader br = null;
            String response = "";

            try {
                br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line = br.readLine();

                while (line != null) {
                    try {
                        response += line + "\n";
                        line = br.readLine();
                    } catch (Exception ex) {

                    }
                }
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException ie) {
                    }
                }
            }

            dialog.appendText("Server Response:\n" + response);

            dialog.setProgress(95);

            uf.delete();

            if (response.contains(ufsize + "-OK")) {

                // Update LastSynchOnline Date
                // Truncate Deletelog table

                database.executeUpdate("update   `syncs` set `LastSynchOnline`=now() limit 1");
                database.executeUpdate("truncate table `deletelog`");

            } else {

                throw new Exception("Incomplete data transfer");

            }

            dialog.setProgress(100);
            if (!inForeGround) {

                showMessage("Online Synchronization Process Completed");

            }

            if (!clientShown) {

                logInfo("Online Synchronization Process Completed");

            } else {

                logTimestampedError("Online Synchronization Process Completed");

            }

            Date dateFinished = new Date();
            long diff = dateFinished.getTime() - dateStarted.getTime();
            float diffSeconds = diff / 1000.0F;

            String processDetails = "Online Synchronization Process Completed: " + formatTimestamp(dateFinished.getTime()) + "\n Duration in Minutes: " + diffSeconds / 60 + " \n Duration in Seconds:" + diffSeconds + " \n Duration in MiliSeconds:" + diff;

            dialog.appendText(processDetails);

        } catch (Exception ex) {

            if (debugEnabled) {
                logException(ex);
            }

            String msg = "\n\nOnline Synchronization Process Failed. Reason: " + ex.getMessage();

            dialog.appendText(msg);

            if (!clientShown) {
                logInfo("Online Synchronization Process Failed. Reason: " + ex.getMessage());
            } else {
                logTimestampedError("Online Synchronization Process Failed. Reason: " + ex.getMessage());
            }

            if (!inForeGround) {
                showNotice("Online Synchronization Process Failed. Reason: " + ex.getMessage());
            }
        }
        dialog.setClosable(true);

        if (inForeGround) {
            dialog.doDefaultCloseAction();
        }

        onlineBackupRunning = false;
    }

    protected StringBuilder buildSyncScript(String lastOnlineSynchDate, String lineBreakMarker, boolean currentdata) throws SQLException {
        String sql = "";
        QueryResult rs = null;
        StringBuilder sb = new StringBuilder();

        if (!currentdata) {

            sql = "select * from `deletelog` where `LastUpdate`>=timestamp('" + lastOnlineSynchDate + "') ";

            rs = database.executeQuery(sql);
            int t = 0;
            while (rs.next()) {
                sb.append("delete from " + quoteIdentifier(rs.getString("TableName")) + " where " + quoteIdentifier(rs.getString("FieldName")) + "=" + rs.getString("FieldValue"));
                if (rs.getString("FieldName2") != null) {
                    sb.append(" and " + quoteIdentifier(rs.getString("FieldName2")) + "=" + rs.getString("FieldValue2"));
                }

                sb.append(";" + lineBreakMarker);

            }
            rs.release();
        }

        sb.append(buildCustomSchema(lineBreakMarker, true));

        int i = -1;

        String syncConfig = readDecryptedFile(this.workingDir + "" + fileSeparator + "Databases" + fileSeparator + "online_sync.sql");
        String[] syncLines = syncConfig.split(";");

        for (String syncLine : syncLines) {

            syncLine = syncLine.trim();

            if (syncLine.isEmpty()) {
                continue;
            }

            String[] cla = syncLine.split(",");

            try {

                sb.append(buildTableInserts(cla[0], cla[1], lastOnlineSynchDate, lineBreakMarker));

            } catch (Exception ex) {

                debugIfEnabled(ex.getMessage());

            }

        }
        return sb;

    }

    protected StringBuilder buildTableInserts(String tableName, String dateField, String lastSynchDate, String lineBreakMarker) throws SQLException {

        int recordLimit = 100;

        StringBuilder sb = new StringBuilder();
        int i = -1;
        QueryResult rs;
        int t;

        if (debugEnabled) {
            logDebugIfEnabled("Fetching Records for table: " + tableName);
        }

        String sql = "select * from " + quoteIdentifier(tableName) + " where 1 " + ((!lastSynchDate.isEmpty() ? "and " + quoteIdentifier(dateField) + ">=timestamp('" + lastSynchDate + "') " : ""));

        rs = database.executeQuery(sql);

        t = rs.getRowCount();
        if (t > 0) {
            StringBuilder subsb;
            String value;
            ResultSetMetaData rmd = rs.getMetaData();
            int columnCount = rmd.getColumnCount();

            // rows are written as REPLACE statements in batches of recordLimit
            for (int z = 0; z < t; z += recordLimit) {
                subsb = new StringBuilder();
                subsb.append("REPLACE into " + quoteIdentifier(tableName) + " (");

                for (int a = 1; a <= columnCount; a++) {
                    if (a != 1) {
                        subsb.append(",");
                    }
                    subsb.append(quoteIdentifier(rmd.getColumnName(a)));
                }

                subsb.append(" )values");

                i = -1;

                while (rs.next()) {
                    i += 1;
                    if (i > 0) {
                        subsb.append(",");
                    }
                    subsb.append("(");

                    for (int a = 1; a <= columnCount; a++) {
                        if (a != 1) {
                            subsb.append(",");
                        }

                        value = rs.getSqlValue(a);

                        subsb.append(value);

                    }
                    subsb.append(")");

                    if (i > 0) {
                        if (i % recordLimit == 0) {
                            break;
                        }

                    }

                }
                subsb.append(";" + lineBreakMarker);

                if (i > -1) {
                    sb.append(subsb);
                }

            }
        }

        rs.release();

        return sb;

    }

    protected String getCustomerTableName() {
        return "customers";
    }

    private static String quoteIdentifier(String name) {
        return "`" + String.valueOf(name).replace("`", "``") + "`";
    }

    protected String buildCustomSchema(String lineBreakMarker, boolean addSeparator) throws SQLException {
        return buildCustomFieldAlters(lineBreakMarker, addSeparator);
    }

    protected String buildCustomFieldAlters(String lineBreakMarker, boolean addSeparator) throws SQLException {
        QueryResult rs;

        String alterPrefix = "alter ignore table `" + getCustomerTableName() + "_cust` ";
        // without separators all columns are added in a single ALTER statement
        String sql = (addSeparator ? "" : alterPrefix);
        rs = database.executeQuery("SELECT * FROM `" + getCustomerTableName() + "_cust_fields`");

        while (rs.next()) {
            String FieldName = rs.getString("FieldName");
            String DataType = rs.getString("DataType");
            String Length = rs.getString("Length");
            String defaultVal = "";

            if (DataType.equalsIgnoreCase("BOOL")) {

                DataType = "TINYINT";
                Length = "1";
                defaultVal = " 0";
            } else if (DataType.equalsIgnoreCase("THREESTATES")) {

                DataType = "TINYINT";
                Length = "1";
                defaultVal = " -1";
            } else if (DataType.equalsIgnoreCase("LIST")) {

                DataType = "VARCHAR";

            }

            sql = sql + ((addSeparator ? alterPrefix : "")) + " add " + quoteIdentifier(FieldName) + " " + DataType;

            if (notBlank(Length)) {
                sql = sql + "(" + Length + ") ";
            }
            if (notBlank(defaultVal)) {
                sql = sql + "  NOT NULL DEFAULT " + defaultVal;
            } else {
                sql = sql + " NULL";

            }

            sql = sql + (addSeparator ? ";" + lineBreakMarker : ",");
        }
        if (!addSeparator) {
            sql = removeTrailingChar(sql, ',') + ";" + lineBreakMarker;
        }

        String alterPrefix2 = "alter ignore table `staff_cust` ";
        String sql2 = (addSeparator ? "" : alterPrefix2);
        rs = database.executeQuery("SELECT * FROM `staff_cust_fields`");

        while (rs.next()) {
            String FieldName2 = rs.getString("FieldName");
            String DataType2 = rs.getString("DataType");
            String Length2 = rs.getString("Length");
            String defaultVal = "";

            if (DataType2.equalsIgnoreCase("BOOL")) {

                DataType2 = "TINYINT";
                Length2 = "1";
                defaultVal = " 0";
            } else if (DataType2.equalsIgnoreCase("THREESTATES")) {

                DataType2 = "TINYINT";
                Length2 = "1";
                defaultVal = " -1";
            } else if (DataType2.equalsIgnoreCase("LIST")) {

                DataType2 = "VARCHAR";

            }

            sql2 = sql2 + ((addSeparator ? alterPrefix2 : "")) + " add " + quoteIdentifier(FieldName2) + " " + DataType2;

            if (notBlank(Length2)) {
                sql2 = sql2 + "(" + Length2 + ") ";
            }
            if (notBlank(defaultVal)) {
                sql2 = sql2 + "  NOT NULL DEFAULT " + defaultVal;
            } else {
                sql2 = sql2 + " NULL";

            }

            sql2 = sql2 + (addSeparator ? ";" + lineBreakMarker : ",");
        }
        if (!addSeparator) {
            sql2 = removeTrailingChar(sql2, ',') + ";" + lineBreakMarker;
        }

        String alterPrefix3 = "alter ignore table `invoice_cust` ";
        String sql3 = (addSeparator ? "" : alterPrefix3);
        rs = database.executeQuery("SELECT * FROM `invoice_cust_fields`");

        while (rs.next()) {
            String FieldName3 = rs.getString("FieldName");
            String DataType3 = rs.getString("DataType");
            String Length3 = rs.getString("Length");
            String defaultVal = "";

            if (DataType3.equalsIgnoreCase("BOOL")) {

                DataType3 = "TINYINT";
                Length3 = "1";
                defaultVal = " 0";
            } else if (DataType3.equalsIgnoreCase("THREESTATES")) {

                DataType3 = "TINYINT";
                Length3 = "1";
                defaultVal = " -1";
            } else if (DataType3.equalsIgnoreCase("LIST")) {

                DataType3 = "VARCHAR";

            }

            sql3 = sql3 + ((addSeparator ? alterPrefix3 : "")) + " add " + quoteIdentifier(FieldName3) + " " + DataType3;

            if (notBlank(Length3)) {
                sql3 = sql3 + "(" + Length3 + ") ";
            }
            if (notBlank(defaultVal)) {
                sql3 = sql3 + "  NOT NULL DEFAULT " + defaultVal;
            } else {
                sql3 = sql3 + " NULL";

            }

            sql3 = sql3 + (addSeparator ? ";" + lineBreakMarker : ",");
        }
        if (!addSeparator) {
            sql3 = removeTrailingChar(sql3, ',') + ";" + lineBreakMarker;
        }

        String alterPrefix4 = "alter ignore table `invoicep_cust` ";
        String sql4 = (addSeparator ? "" : alterPrefix4);
        rs = database.executeQuery("SELECT * FROM `invoicep_cust_fields`");

        while (rs.next()) {
            String FieldName4 = rs.getString("FieldName");
            String DataType4 = rs.getString("DataType");
            String Length4 = rs.getString("Length");
            String defaultVal = "";

            if (DataType4.equalsIgnoreCase("BOOL")) {

                DataType4 = "TINYINT";
                Length4 = "1";
                defaultVal = " 0";
            } else if (DataType4.equalsIgnoreCase("THREESTATES")) {

                DataType4 = "TINYINT";
                Length4 = "1";
                defaultVal = " -1";
            } else if (DataType4.equalsIgnoreCase("LIST")) {

                DataType4 = "VARCHAR";

            }

            sql4 = sql4 + ((addSeparator ? alterPrefix4 : "")) + " add " + quoteIdentifier(FieldName4) + " " + DataType4;

            if (notBlank(Length4)) {
                sql4 = sql4 + "(" + Length4 + ") ";
            }
            if (notBlank(defaultVal)) {
                sql4 = sql4 + "  NOT NULL DEFAULT " + defaultVal;
            } else {
                sql4 = sql4 + " NULL";

            }

            sql4 = sql4 + (addSeparator ? ";" + lineBreakMarker : ",");
        }
        if (!addSeparator) {
            sql4 = removeTrailingChar(sql4, ',') + ";" + lineBreakMarker;
        }

        sql = sql + sql2 + sql3 + sql4;

        sql = sql + buildSharedTablesSql(lineBreakMarker, addSeparator);

        return sql;
    }

    protected String buildSharedTablesSql(String lineBreakMarker, boolean addSeparator) throws SQLException {
        StringBuilder sb = new StringBuilder();

        QueryResult rs = database.executeQuery("SELECT `TableName` FROM `shareddatabase`");
        while (rs.next()) {
            try {
                String tableName = rs.getString("TableName");

                sb.append(" CREATE TABLE IF NOT EXISTS " + quoteIdentifier(tableName) + " ("
                        + "`ID` int NOT NULL auto_increment,");

                String ss = "SHOW COLUMNS FROM " + quoteIdentifier(tableName);

                QueryResult rs2 = database.executeQuery(ss);

                // the first column is skipped; ID is declared above
                rs2.next();

                while (rs2.next()) {
                    sb.append(" " + quoteIdentifier(rs2.getString("Field")) + " " + rs2.getString("Type") + " NULL,");
                }

                sb.append("PRIMARY KEY  (`ID`)) ENGINE=InnoDB;" + lineBreakMarker);
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
        }

        rs.release();

        return sb.toString();
    }

    // region Downloads
    void startDownload(int operationType, String downloadUrl, String filePath, String title) {
        startDownloadTask(operationType, downloadUrl, filePath, title, false);
    }

    private void startDownloadTask(int operationType, String downloadUrl, String filePath, String title, boolean unzipAfter) {
        DownloadTask task = new DownloadTask(this, this.debugEnabled, operationType, downloadUrl, filePath, title, unzipAfter);

        this.addFrame(task);
        task.download();
    }

    public void onDownloadComplete(int operationType, String targetValue, String title) {
        switch (operationType) {
            case 0:
                logInfo("Download Completed");
                logInfo("Calling the update installer");
                this.installUpdateFile(new File(targetValue).getName());
                break;
            case 1:
                logInfo("Download Completed");
                logInfo("Restoring to downloaded backup");
                this.processDownloadedBackup(targetValue);
                break;
            default:
                break;
        }
    }

    public void onShowUpdates(ActionEvent evt) {
        showUpdateFiles();
    }

    private void showUpdateFiles() {
        hideClient();

        try {
            String path = this.workingDir + "" + fileSeparator + "updates" + fileSeparator;

            File ufolder = new File(path);

            if (!ufolder.exists()) {
                ufolder.mkdir();
            }

            JarFilter ofilter = new JarFilter();
            ofilter.setExtension(".jar");

            String[] filenames = ufolder.list(ofilter);

            int a = filenames.length;

            String cells[][] = new String[a][4];
            int b = -1;

            for (int i = 0; i < a; i++) {
                File f1 = new File(path + filenames[i]);

                if (f1.getName().endsWith("jar")) {
                    b = b + 1;
                    try {
                        String[] fl = f1.getName().replace(".jar", "").split("_");

                        float v = Float.parseFloat(fl[0]);
                        int r = Integer.parseInt(fl[1]);

                        if (v > this.appVersion || (v == this.appVersion && r > this.releaseLevel)) {
                            cells[b][0] = f1.getName();
                            cells[b][1] = v + "";
                            cells[b][2] = r + "";

                            Date date = new Date();

                            date.setTime(f1.lastModified());
                            cells[b][3] = date.toString();
                        }
                    } catch (Exception ex) {
                        cells[b][0] = null;
                        cells[b][1] = null;
                        cells[b][2] = null;
                        cells[b][3] = null;
                    }
                }
            }

            showFrame(new UpdateTable(this).populate(cells, new String[]{"File Name", "Version", "Build", "Date Downloaded"}));

        } catch (Exception ex) {
            logInfo("Exception Occured:\n " + ex.getMessage());
            ex.printStackTrace(System.out);
        }
    }

    public void deleteUpdateFile(String filename) {
        if (JOptionPane.showConfirmDialog(null, "This Action will delete the downloaded update Installer:" + filename + "\n Are you sure?\n",
                "Confirm Update File Delete", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            try {
                String path = this.workingDir + "" + fileSeparator + "Databases" + fileSeparator + "updates" + fileSeparator + filename;

                File dd = new File(path);
                dd.delete();

                showUpdateFiles();
            } catch (Exception exx) {

            }
        }
    }

    public void installUpdateFile(String filename) {
        installUpdate(filename);
    }
    // endregion Downloads



	


private void installUpdate(String updateName){
	if(JOptionPane.showConfirmDialog(null, "This Action will stop the application it self, \n"
			+"then install the update and restart the application. \n"
			+"Any user currently logged in will be logged out \n"
			+"and any unsaved/uncompleted transaction(s) will be lost!!!\n"
			+" Are you sure?\n", "Confirm Update Install", JOptionPane.YES_NO_OPTION)==0){
		try{
			String updateDirPath = workingDir+ "" +fileSeparator+ "updates" +fileSeparator;
			File updatePackage = new File(updateDirPath + fileSeparator + updateName);
			if(updatePackage.exists() == false){
				throw (new Exception("Update File not found"));
			}

			String name = updatePackage.getName().replace(".jar", "");
			String[] sname = name.split("_");
			float verNo = Float.parseFloat(sname[0]);
			int versionNo = Integer.parseInt(sname[1]);
			
			if(appVersion > verNo || (appVersion == verNo && releaseLevel >= versionNo)){
				throw (new Exception("Available Update: Version:" + verNo + " Build:" + versionNo + " is older than the current version"));
			}
							
			//The update cannot be installed when the servers are running, so we make sure they are not running.
			stopServers2();
			if(databaseRunning){
				this.stopDatabase(0);
			}
			refreshStatus();
			if(serverRunning || databaseRunning){
				throwError("Could not stop the application server");
			}
			
			//Perform the update installation command (run the file)
			switch(osType){
			case Windows:
				runCommand(new String[]{" cd " +javaBinPath
				, "javaw.exe -jar " + updatePackage.getPath()
				, "exit"}, "", false);
				break;
			case Linux:
				runBashCommand (new String[]{" cd " +javaBinPath
				, "java -jar " + updatePackage.getPath()
				, "exit"}, "", false);
				break;
			default:	
			}
		}catch(Exception ex){
			showError(ex.getMessage());
		}
	}
}

public @Override void setWaitCursor(String message){
	
}

public @Override void setDefaultCursor(){
	
}

protected int findFreePort(int startPort){
	int port = startPort;
	boolean trying = true;
	while(trying){
		try{
			boolean portAlive = pingServer (serverHost, port);
			if(portAlive){
				throw (new IOException("Port in use"));
			}
			//This means that I found the available port to use
			trying = false;
		}catch(IOException ex){
			logInfo("Port:" + port + " is already taken.  trying another port.");
			port = port + 2;
		}
	}
	
	//After the search is completed, let's return the port
	return port;
}
public @Override void logInfo(String message){
	String time = formatTimeOf(new Date().getTime());
	logArea.append("\n" +time+ "\t" + message);
	scrollLogToEnd();
	writeErrorLog("\n" +time+ "\t" + message);
}

public @Override void printDebug(String message){
	String time = formatTimeOf(new Date().getTime());
	logArea.append("\n" +time+ "\t" + message);
	scrollLogToEnd();
	writeErrorLog("\n" +time+ "\t" + message);
}

public void scrollLogToEnd(){
 Document doc = logArea.getDocument();
 logArea.select(doc.getLength(), doc.getLength());
}

protected void runCommand(String[] commands, String processMsg, boolean wait) {
	Process process = null;    	
	
	try {
		setWaitCursor(processMsg);
		
		ProcessBuilder pb = new ProcessBuilder("cmd.exe");
		pb.directory(new File(workingDir));
		pb.redirectErrorStream(true);
		process = pb.start();
		
		BufferedWriter processinput = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
		
		for (String command: commands) {
			try {
				if(debugEnabled){logDebugIfEnabled(command);}
				processinput.write(command);
				processinput.newLine();
				processinput.flush();
			} catch (IOException ex) {
				if(debugEnabled){
					System.out.println(ex);
				} 
				continue;
			}
		}//End for

		//Wait for the process if wait is true
		if(wait){			
			try{
				process.waitFor();
			}catch(InterruptedException ex){
				Thread.currentThread().interrupt();
			}
		}
		
		//Close the error stream of the process
		process.getErrorStream().close();
		
	} catch (IOException ex) {
		logInfo("Error Occured :" + "\n" +ex.getMessage());
	}finally{
		setDefaultCursor();
	}
}    

protected void runBashCommand(String[] commands, String processMsg, boolean wait) {
	Process process = null;    	
	
	try {
		ProcessBuilder pb = new ProcessBuilder("/bin/bash");
		pb.directory(new File(workingDir));
		pb.redirectErrorStream(true);
		process = pb.start();
		
		BufferedWriter processinput = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
		
		for (String command: commands) {
			try {
				processinput.write(command);
				processinput.newLine();
				processinput.flush();
			} catch (IOException ex) {
				if(debugEnabled){System.out.println(ex);} 
				continue;
			}
		}//End for

		//Wait for the process if wait is true
		if(wait){			
			try{
				process.waitFor();
			}catch(InterruptedException ex){
				Thread.currentThread().interrupt();
			}
		}
		
		//Close the error stream of the process
		process.getErrorStream().close();
	} catch (IOException ex) {
		System.out.println("Error Occured at call to runExternal:" + "\n" +ex.getMessage());
	}
}    

public void showDialog(JDialog dialog) {
	dialog.setVisible(true);
}

public void refreshClient(){
	if(clientLoaded){
		Platform.runLater(new ProbeTask(this));
	}
}

public void showClient() {
	try{
		// The client is created only when serverRunning, appDeployed and serverReady are all set.
		if(serverRunning && appDeployed && serverReady){
			try{
				desktopPane.setVisible(false);
			}catch(Exception eb){
				//Do nothing.
			}
			if(clientLoaded){
				backgroundPanel.setVisible(true);
				backgroundPanel.grabFocus();
				clientShown = true;
				return;
			}
			client = new BrowserWindow();
			backgroundPanel.setLayout(new BorderLayout());
			backgroundPanel.add(client, BorderLayout.CENTER);
			backgroundPanel.setVisible(true);
			backgroundPanel.grabFocus();

			//load the client
			Platform.runLater(new StartServerTask(this, this));
			clientLoaded = true;
			clientShown = true;
		}else{
			showError("The Application is still loading or not ready");
		}
	}catch(Exception e){
	}
}

public void toggleClient(){
	if(clientLoaded){
		if(clientShown){
			clientShown = !clientShown;
			backgroundPanel.setVisible(false);
			try{
				desktopPane.setVisible(true);
			}catch(Exception eb){
				//Do nothing.
			}
	    }else{
	    	clientShown = !clientShown;
			if(serverRunning && appDeployed && serverReady){
				try{
					desktopPane.setVisible(false);
				}catch(Exception eb){
					//Do nothing.
				}
				backgroundPanel.setVisible(true);
			}
		}
	}else{
		showClient();
	}
	panelVisible = false;
	bottomPanel.setVisible(panelVisible);
}

public void hideClient(){
	if(clientShown){
		clientShown = false;
		backgroundPanel.setVisible(clientShown);
		try{
			desktopPane.setVisible(true);
		}catch(Exception eb){
			//Do nothing.
		}
	}
}

public void hideMenuPanel(){
	if(clientLoaded){
		if(!clientShown){
			try{
				desktopPane.setVisible(false);
			}catch(Exception eb){
				//Do nothing.
			}
			panelVisible = false;
			bottomPanel.setVisible(panelVisible);
		}
	}else{
		showClient();
	}
}

public void showNotice (String msg){
	showMessageDialog(msg, "Notice", 0);
}

public void showMessageDialog (String msg, String title , int msgType){
	MainFrame mf = this;
	NoticeDialog dlg = new NoticeDialog(mf, msg, msgType);
	dlg.setTitle(title);
	dlg.setLocationRelativeTo(mf);
	showDialog(dlg);
}

public boolean generateCertificates(boolean askIp){
	try{
		if(tempText.isEmpty()){
    		String sql = "SELECT `companyinfo`.* FROM `companyinfo` limit 1";
    		ResultSet rs = database.executeQuery(sql);
    		if(rs.next()){
    			tempText = rs.getString("CompanyName");
    		}else{
    			throw(new Exception("Database is empty or corrupted"));
    		}
    	}
    	if(tempText.isEmpty()){
    		tempText = footerText + "-Client";
    	}
		String ipAddresses = getLocalIpAddresses();
		if(ipAddresses.isEmpty()) {
			ipAddresses = "192.168.0.1,192.168.0.2";
		}
		if(askIp){
			String enteredAddresses = this.showInputDialog("Enter IPV4 addresses", 
					"Enter the IPv4 addresses to be used for security-certificate.\n" 
							+ "Separate the addresses by comma", ipAddresses);
			if(enteredAddresses != null && !enteredAddresses.isEmpty()){
				ipAddresses = enteredAddresses.trim();
			}
		}
		String[] ipAddressA = ipAddresses.split(",");//IP Addresses are separated by commas
		
		String oscpath = workingDir + "" +fileSeparator+ "Server" +fileSeparator+ tomcatDir +fileSeparator+ "bin" +fileSeparator+ "keystore.inf";
		FileWriter fw = new FileWriter(new File(oscpath));
		StringBuilder szb = new StringBuilder();
		szb.append("changeit").append("\n")
		.append("changeit").append("\n")
		.append(ipAddressA[0]).append("\n")
		.append("APP-Server").append("\n")
		.append("").append(tempText).append("\n")
		.append("Lagos").append("\n")
		.append("Lagos").append("\n")
		.append("NG").append("\n")
		.append("y").append("\n")
		.append("").append("\n")
		.append("").append("\n");
		fw.write(szb.toString()); fw.flush(); //Creates the key info file to be input to the keytool
		fw.close();
		
		oscpath = workingDir + "" +fileSeparator+ "Server" +fileSeparator+ tomcatDir + fileSeparator+ "bin" + fileSeparator+ "keystore2.inf";
		fw = new FileWriter(new File(oscpath));
		szb = new StringBuilder();
		szb.append("changeit").append("\n")
		.append("y").append("\n")
		.append("y").append("\n")
		.append("y").append("\n")
		.append("y").append("\n");
		fw.write(szb.toString()); fw.flush();
		fw.close();
		
		oscpath = workingDir + "" +fileSeparator+ "Server" +fileSeparator+ tomcatDir + fileSeparator+ "bin" + fileSeparator+ "openssl_c.cnf";
		fw = new FileWriter(new File(oscpath));
		szb = new StringBuilder();
		szb.append("[ req ]").append("\n")
		.append("default_bits            = 2048").append("\n")
		.append("default_md              = sha256").append("\n")
		.append("prompt                  = no").append("\n")
		.append("attributes              = req_attributes").append("\n")
		.append("distinguished_name      = client_distinguished_name").append("\n")
		.append("\n")
		.append("\n")
		.append("[ client_distinguished_name ]").append("\n")
		.append("countryName             = NG").append("\n")
		.append("stateOrProvinceName     = Lagos").append("\n")
		.append("localityName            = Ikeja").append("\n")
		.append("0.organizationName      = ").append(tempText).append("\n")
		.append("organizationalUnitName  = App-Server").append("\n")
		.append("commonName              = ").append(ipAddressA[0]).append("\n")
		.append("emailAddress            = sslca@acme.example").append("\n")
		.append("\n")
		.append("[ req_attributes ]").append("\n")//The Password of the certificate
		.append("challengePassword =changeit").append("\n")
		.append("unstructuredName=").append(tempText).append( " App-Server").append("\n")
		.append("\n")
		.append("").append("\n")
		//This is the x509 file version 3 extension
		.append("\n")
		.append("[ usr_cert ]").append("\n")
		.append("basicConstraints=CA:FALSE").append("\n")
		.append("subjectKeyIdentifier=hash").append("\n")
		.append("authorityKeyIdentifier=keyid,issuer:always");
		
		fw.write(szb.toString()); fw.flush();
		fw.close();
		
		oscpath = workingDir + "" +fileSeparator+ "Server" +fileSeparator+ tomcatDir + fileSeparator+ "bin" + fileSeparator+ "openssl_r.cnf";
		fw = new FileWriter(new File(oscpath));
		szb = new StringBuilder();
		szb.append("[ req ]").append("\n")
		.append("default_bits            = 2048").append("\n")
		.append("default_keyfile         = ../../../ClientRes/misc/rt_.psh").append("\n")
		.append("default_md              = sha256").append("\n")
		.append("prompt                  = no").append("\n")
		.append("distinguished_name      = root_ca_distinguished_name").append("\n")
		.append("x509_extensions = v3_ca").append("\n")
		.append("\n")
		.append("[ root_ca_distinguished_name ]").append("\n")
		.append("countryName             = NG").append("\n")
		.append("stateOrProvinceName     = Lagos").append("\n")
		.append("localityName            = Ikeja").append("\n")
		.append("0.organizationName      = Acme Group").append("\n")
		.append("organizationalUnitName  = ").append(footerText).append("\n")
		.append("commonName              = Acme Group Root CA").append("\n")
		.append("emailAddress            = sslrootca@acme.example").append("\n")
		.append("\n")
		.append("[ v3_ca ]").append("\n")
		.append("subjectKeyIdentifier=hash").append("\n")
		.append("authorityKeyIdentifier=keyid:always,issuer:always").append("\n")
		.append("basicConstraints = CA:true").append("\n")
		.append("\n")
		.append("[ ca ]").append("\n")
		.append("default_ca              = CA_default").append("\n")
		.append("").append("\n")
		.append("[ CA_default ]").append("\n")
		.append("dir                     = .").append("\n")
		.append("new_certs_dir           = .").append("\n")
		.append("database                = index").append("\n")
		.append("certificate             = ../../../ClientRes/misc/rt.psh").append("\n")
		.append("serial                  = serial").append("\n")
		.append("private_key             = ../../../ClientRes/misc/rt_.psh").append("\n")
		.append("x509_extensions         = usr_cert").append("\n")
		.append("name_opt                = ca_default").append("\n")
		.append("cert_opt                = ca_default").append("\n")
		.append("default_crl_days        = 365").append("\n")
		.append("default_days            = 3650").append("\n")
		.append("default_md              = sha256").append("\n")
		.append("preserve                = no").append("\n")
		.append("policy                  = policy_match").append("\n")
		.append("\n")
		.append("[ policy_match ]").append("\n")
		.append("countryName             = supplied").append("\n")
		.append("stateOrProvinceName     = supplied").append("\n")
		.append("organizationName        = supplied").append("\n")
		.append("organizationalUnitName  = optional").append("\n")
		.append("commonName              = supplied").append("\n")
		.append("emailAddress            = optional").append("\n")
		.append("").append("\n")
		.append("[ usr_cert ]").append("\n")
		.append("basicConstraints=CA:FALSE").append("\n")
		.append("subjectKeyIdentifier=hash").append("\n")
		.append("authorityKeyIdentifier=keyid,issuer:always").append("\n");
		
		if (ipAddressA.length > 0) {
			szb.append("subjectAltName = @alt_names").append("\n\n");
			szb.append("[alt_names]").append("\n");
			for (int i = 0; i < ipAddressA.length; i++) {
				szb.append("IP.").append(i+1).append(" = ").append(ipAddressA[i]).append("\n");
			}
		}
		
		fw.write(szb.toString()); fw.flush();
		fw.close();		
	}catch(Exception ef){
	}
	
	switch(osType){
	case Windows:
		runCommand(new String[] {"cd " + workingDir +fileSeparator+ "Server" +fileSeparator+ tomcatDir + fileSeparator+ "bin", 
				"call ssl.bat", 
				"exit"}, "", true);
		break;
	case Linux:
		runBashCommand(new String[] {"cd " + workingDir +fileSeparator+ "Server" +fileSeparator+ tomcatDir + fileSeparator+ "bin", 
				"./ssl.sh", 
				"exit"}, "", true);		
		break;
	default:
	}
	
	//Let's delete all the ssl generation files
	new File(workingDir + "" +fileSeparator+ "Server" +fileSeparator+ tomcatDir + fileSeparator+ "bin" +fileSeparator+ "keystore.inf").delete();
	new File(workingDir + "" +fileSeparator+ "Server" +fileSeparator+ tomcatDir + fileSeparator+ "bin" +fileSeparator+ "keystore2.inf").delete();
	new File(workingDir + "" +fileSeparator+ "Server" +fileSeparator+ tomcatDir + fileSeparator+ "bin" +fileSeparator+ "openssl_c.cnf").delete();
	new File(workingDir + "" +fileSeparator+ "Server" +fileSeparator+ tomcatDir + fileSeparator+ "bin" +fileSeparator+ "openssl_r.cnf").delete();
	
	//Now, we see if cc.sh and root.der are in place
	boolean done = false;
	if(askIp){
		File cc = new File(workingDir +fileSeparator+ "Server" +fileSeparator+ "t" +fileSeparator+ "bin" +fileSeparator+ "cc.sh");
		if(cc.exists() && cc.length() > 0){
			cc = new File(workingDir +fileSeparator+ "Server" +fileSeparator+ "t" +fileSeparator+ "webapps" +fileSeparator+ "ROOT" +fileSeparator+ "root.der");
			if(cc.exists() && cc.length() > 0){
				done = true;
			}
		}
		if(!done){
			showWeirdNotice("There was an issue creating the Security Certificate\n Try recreating it later");
		}
	}else{
		//Without the check, we assume it is true.
		done = true;
	}
	
	return done;
}//End Method
}
