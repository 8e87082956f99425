package unnamed;
import client.BrowserWindow;

/**
 * Main application window.
*/
public class MainFrame extends BaseFrame {
    /**
     * Read by initLayout to set the bottom panel's starting visibility.
     */
    private boolean panelVisible=false;     
    private boolean clientLoaded=false;

    BrowserWindow client;
    /**
     * Read by initLayout to set the background panel's starting visibility.
     */
    private boolean clientShown=false;
    boolean closing=false;
    
    private javax.swing.JLabel jeeStatusIcon;
    private javax.swing.JLabel appStatusLabel;
    private javax.swing.JLabel appStatusIcon;
    private javax.swing.JTextArea logArea;
    private javax.swing.JInternalFrame contentFrame;
    private javax.swing.JRadioButtonMenuItem doNothingItem;
    private javax.swing.JRadioButtonMenuItem externalLaunchWhenReadyItem;
    private javax.swing.JRadioButtonMenuItem internalLaunchWhenReadyItem;
    private javax.swing.JRadioButtonMenuItem iconizeToTrayWhenReadyItem;
    private javax.swing.JPanel backgroundPanel;
    private javax.swing.ButtonGroup viewGroup;
    private javax.swing.JDesktopPane desktopPane;
    private javax.swing.Box.Filler toolbarFiller;
    private javax.swing.JLabel httpsUrlLabel;
    private javax.swing.JLabel dateLabel;
    private javax.swing.JLabel countLabel;
    private javax.swing.JButton newButton;
    private javax.swing.JButton dailyTransactionsMailerButton;
    private javax.swing.JButton dailyTransactionsSmsButton;
    private javax.swing.JButton periodicStatementsButton;
    private javax.swing.JButton cutButton;
    private javax.swing.JButton copyButton;
    private javax.swing.JButton adminButton;
    private javax.swing.JButton pasteButton;
    private javax.swing.JButton startServersButton;
    private javax.swing.JButton redoButton;
    private javax.swing.JButton clearScreenButton;
    private javax.swing.JButton searchButton;
    private javax.swing.JButton helpButton;
    private javax.swing.JButton exitButton;
    private javax.swing.JLabel fileLabel;
    private javax.swing.JLabel editLabel;
    private javax.swing.JLabel licenseTypeCaption;
    private javax.swing.JLabel licensedToCaption;
    private javax.swing.JLabel installedCaption;
    private javax.swing.JLabel helpLabel;
    private javax.swing.JLabel dbCaption;
    private javax.swing.JLabel appCaption;
    private javax.swing.JLabel certUrlCaption;
    private javax.swing.JLayeredPane layeredPane;
    private javax.swing.JMenu actionsMenu;
    private javax.swing.JMenu editMenu;
    private javax.swing.JMenu viewMenu;
    private javax.swing.JMenu launchMenu;
    private javax.swing.JMenu aboutMenu;
    private javax.swing.JMenu databaseMenu;
    private javax.swing.JMenu recentMenu;
    private javax.swing.JMenu exportMenu;
    private javax.swing.JMenu importMenu;
    private javax.swing.JMenuItem newMenuItem;
    private javax.swing.JMenuItem openMenuItem;
    private javax.swing.JMenuItem cascadeItem;
    private javax.swing.JMenuItem licenseAgreementItem;
    private javax.swing.JMenuItem aboutItem;
    private javax.swing.JMenuItem printMenuItem;
    private javax.swing.JMenuItem exitMenuItem;
    private javax.swing.JMenuItem cutMenuItem;
    private javax.swing.JMenuItem adminMenuItem;
    private javax.swing.JMenuItem copyMenuItem;
    private javax.swing.JMenuItem pasteMenuItem;
    private javax.swing.JMenuItem internalBrowserLaunchItem;
    private javax.swing.JMenuItem redoMenuItem;
    private javax.swing.JMenuItem downloadKeyItem;
    private javax.swing.JMenuItem enterKeyItem;
    private javax.swing.JMenuItem downloadKeyRequestItem;
    private javax.swing.JMenuItem checkUpdatesItem;
    private javax.swing.JMenuItem installUpdatesItem;
    private javax.swing.JMenuItem syncOnlineItem;
    private javax.swing.JMenuItem configureBackupItem;
    private javax.swing.JMenuItem externalBrowserLaunchItem;
    private javax.swing.JMenuItem cascadeMenuItem;
    private javax.swing.JMenuItem mailDailyReportMenuItem;
    private javax.swing.JMenuItem arrangeMenuItem;
    private javax.swing.JMenuItem closeAllMenuItem;
    private javax.swing.JMenuItem dailyTransactionsSmsMenuItem;
    private javax.swing.JMenuItem periodicStatementsMenuItem;
    private javax.swing.JMenuItem aboutMenuItem;
    private javax.swing.JMenuItem contentsMenuItem;
    private javax.swing.JMenuItem shortcutsMenuItem;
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
    private javax.swing.JToggleButton downloadToggle;
    private javax.swing.JToggleButton iconToggle;
    private javax.swing.JToolBar mainToolbar;
    private javax.swing.JLabel maxUsersCaption;
    private javax.swing.JLabel authorLabel;
    private javax.swing.JLabel versionLabel;
    private javax.swing.JLabel expiresValue;
    private javax.swing.JLabel expiresCaption;
    private javax.swing.JLabel activationDateLabel;
    private javax.swing.JLabel columnLabel;
    private javax.swing.JLabel licenseStatusLabel;
    private javax.swing.JLabel caUrlLabel;
    private javax.swing.JLabel lengthLabel;
    private javax.swing.JPanel desktopPanel;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JPanel networkUrlPanel;
    private javax.swing.JPanel bottomPanel;
    private javax.swing.JDialog aboutDialog;
    protected FrameDelegate delegate;
    public void initLayout() {
        // Must run first, because it creates the components that the following lines hide, show
        // and iconify; before it they are null.
        initComponents();
        // A logLevel of exactly 2 hides the admin button, the online sync item and the admin menu
        // item. Any other value leaves all three as initComponents built them.
        if(this.logLevel==2)this.adminButton.setVisible(false);
        if(this.logLevel==2)this.syncOnlineItem.setVisible(false);
        if(this.logLevel==2)this.adminMenuItem.setVisible(false);
        // Visibility is copied from the flag once, here. With the default of false the bottom
        // panel starts hidden.
        this.bottomPanel.setVisible(this.panelVisible);
        // The background panel starts hidden unless clientShown was set to true before initLayout
        // runs.
        this.backgroundPanel.setVisible(this.clientShown);
        this.updateTitle();
        this.setExtendedState(javax.swing.JFrame.MAXIMIZED_BOTH); //maximized
        // setIcon can veto the change with a checked exception. Any exception here is dropped, so
        // the frame keeps its current state and the shutdown hook below is still added.
        try{this.contentFrame.setIcon(true);} //iconify
        catch(Exception e){}
        this.addShutdownHook2();
    }
     public void updateTitle(){
         // Builds the title as footerText, a space, then appVersion and releaseLevel joined by a
         // dot. For example, "App", 3 and 2 give "App 3.2". Any null part appears as the text
         // "null".
         this.setTitle(this.footerText+" "+this.appVersion+"."+this.releaseLevel);
     }

    boolean autoStartServers=true;
    private boolean autoOnlineSynch=false;
    private boolean autoBackupOnline=false;
    boolean automaticTasksEnabled=true;

    private boolean dirty=false;
    /**
     * Starts as an empty string rather than null.
     */
    private String currentFileName="";
    private boolean busy=false;
    boolean locked=false;
    private boolean onlineBackupRunning=false;

}
