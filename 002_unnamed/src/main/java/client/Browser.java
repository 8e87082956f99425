/*
 * A JavaFX pane that holds one WebView sized to fill it, bound to a host BrowserWindow and a Tab.
 * Each constructor records the host, tab, index, slot and start page, then calls init, which
 * attaches handlers and listeners to the engine before the first load begins. Title updates go
 * through updateTabTitle and then applyTabTitle, and print builds a printer job from host.config,
 * optionally after a print dialog. The inner JavaApp class has no state of its own, and most of
 * its methods pass the call straight on to the host window or to this Browser.
 */
package client;

import javafx.concurrent.Worker;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.print.JobSettings;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.control.Tab;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class Browser extends AnchorPane {

    /**
     * Set back to false by loadUrl and resetAll before they start a new load.
     */
    protected boolean navigated = false;
    public final WebView webView;
    public final WebEngine engine;
    /**
     * Null only after the no-argument constructor; print, closeTab, logout and every JavaApp
     * method dereference it, so they need one of the host-taking constructors.
     */
    public BrowserWindow host;
    public Tab tab;
    public int tabIndex;
    /**
     * -1 means the tab has no slot. That is the default and is left in place by the constructors
     * that take no slot. updateTabTitle shortens titles and keeps tooltips only when this is not
     * -1.
     */
    public int tabSlot = -1;
    /**
     * The url-taking constructors copy host.lastMessage into this; the others leave it as "".
     */
    public String startPage;

    Worker.State loadState = Worker.State.READY;
    /**
     * Holds the page passed to init, which may be "" or null when the blank page was loaded
     * instead.
     */
    String currentUrl;
    // the page's window.app; kept here because JavaScript holds it only weakly
    JavaApp app;

    /**
     * Has no host or tab, so init sets no user agent, and the pane loads only the bundled blank
     * page.
     */
    public Browser() {
        webView = new WebView();
        engine = webView.getEngine();
        startPage = "";
        init("");
    }

    /**
     * The host must be non-null because startPage is read from host.lastMessage; a null or empty
     * url falls back to the blank page in init.
     */
    public Browser(BrowserWindow host, Tab tab, int index, int slot, String url) {
        this.webView = new WebView();
        this.engine = webView.getEngine();
        this.startPage = "";
        this.host = host;
        this.tab = tab;
        this.tabIndex = index;
        this.tabSlot = slot;
        this.startPage = host.lastMessage;
        init(url);
    }

    /**
     * Leaves startPage as "" and always starts on the blank page.
     */
    public Browser(BrowserWindow host, Tab tab, int index, int slot) {
        this.webView = new WebView();
        this.engine = webView.getEngine();
        this.startPage = "";
        this.host = host;
        this.tab = tab;
        this.tabIndex = index;
        this.tabSlot = slot;
        
        init("");
    }

    /**
     * tabSlot stays -1 here, so later title updates keep the full text and set no tooltip.
     */
    public Browser(BrowserWindow host, Tab tab, int index, String url) {
        this.webView = new WebView();
        this.engine = webView.getEngine();
        this.startPage = "";
        this.host = host;
        this.tab = tab;
        this.tabIndex = index;
        this.startPage = host.lastMessage;
        init(url);
    }

    /**
     * Handlers and listeners are attached before the first load so that its progress, state
     * changes and errors reach them; the WebView is added last as the only child, which
     * layoutChildren then sizes.
     */
    private void init(String page) {
        this.currentUrl = page;
        getStyleClass().add("browser");
        if (host != null) {
            engine.setUserAgent(host.userAgent);
        }
        engine.setConfirmHandler(new ConfirmPageHandler(this));
        engine.setOnError(new WebErrorHandler(this));
        engine.setOnAlert(new WebMessageHandler(this));
        engine.setCreatePopupHandler(new PopupHandler(this));
        engine.locationProperty().addListener(new LocationChangeListener(this));
        engine.getLoadWorker().workDoneProperty().addListener(new ProgressListener(this));
        engine.getLoadWorker().stateProperty().addListener(new WorkerStateListener(this));
        engine.getLoadWorker().exceptionProperty().addListener(new ErrorListener(this));
        // Both null and empty mean no start address, so the bundled page is shown.
        if (page == null || page.isEmpty()) {
            loadBlankPage();
        } else {
            engine.load(page);
        }
        getChildren().add(webView);
    }

    public void loadBlankPage() {
        // blank.html is looked up next to this class on the class path; if it is missing,
        // getResource returns null and toExternalForm throws.
        engine.load(this.getClass().getResource("blank.html").toExternalForm());
    }

    public void loadUrl(String url) {
        navigated = false;
        engine.load(url);
    }

    /**
     * Stops the current load and returns the page to the blank start, as before the first navigation.
     */
    public void resetAll() {
        // The running load is cancelled first so that it stops before the blank page is requested.
        engine.getLoadWorker().cancel();
        navigated = false;
        loadBlankPage();
    }

    public String getTitle() {
        return engine.getTitle();
    }

    public void refreshTabTitle() {
        // The page title serves as both the tab text and its tooltip.
        String title = engine.getTitle();
        updateTabTitle(title, title);
    }

    /**
     * Example for a slotted tab: "Quarterly Sales Report" has 22 characters (more than 15), so it
     * becomes its first 10 characters plus "...", giving "Quarterly ...". Titles of 11 to 15
     * characters are kept whole, and a null title changes nothing.
     */
    public void updateTabTitle(String title, String weblink) {
        if (title == null) {
            return;
        }
        String tooltext = weblink;
        if (tabSlot != -1) {
            if (title.length() > 15) {
                title = title.substring(0, 10) + "...";
            }

        } else {
            // Unslotted tabs get no new tooltip, and because applyTabTitle only replaces a tooltip
            // when one is given, any earlier tooltip stays.
            tooltext = null;
        }
        applyTabTitle(title, tooltext);
    }

    /**
     * Text that is blank or only whitespace is ignored. Any exception from the tab, such as a null
     * tab after the no-argument constructor, is caught and dropped.
     */
    public void applyTabTitle(String txt, String weblink) {
        if (txt == null || txt.trim().isEmpty()) {
            return;
        }

        try {
            tab.setText(txt);
            if (weblink != null && !weblink.isEmpty()) {
                Tooltip tip = new Tooltip(weblink);
                tab.setTooltip(tip);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Takes one of two paths. With showprintdialogue on, a dialog job for the default printer is
     * shown, and its choices are copied onto a new job for the printer the user picked. Otherwise
     * a default-printer job is set up from host.config. Cancelling the dialog prints nothing and
     * shows no message, while any exception is shown to the user as a titled message.
     */
    public void print() {
        PrinterJob	job  = null;
        PrinterJob	job1  = null;
        boolean			mayPrint = true;
        try {
            if (host.config.getBoolean("showprintdialogue")) {
                // If there is no default printer this returns null, so mayPrint stays true and the
                // else-if branch tries again; that attempt also gets null and ends in "Could not
                // send for print".
                job1 = PrinterJob.createPrinterJob(Printer.getDefaultPrinter());
                try {
                    // Returns false when the user cancels. If showing the dialog throws, the code
                    // goes on as if the user had accepted.
                    mayPrint = job1.showPrintDialog(null);
                } catch (Exception e) {
                    mayPrint = true;
                    if (host.debugMode) {
                        e.printStackTrace(System.out);
                    }
                }
            }
            if (job1 != null && mayPrint) {

                // copy the dialog's choices onto a fresh job for the same printer
                JobSettings set1 = job1.getJobSettings();
                job = PrinterJob.createPrinterJob(job1.getPrinter());
                if (job != null) {
                    JobSettings set = job.getJobSettings();
                    set.setJobName(engine.getTitle());
                    set.setCopies(set1.getCopies());
                    set.setPageRanges(set1.getPageRanges());
                    set.setCollation(set1.getCollation());
                    set.setPaperSource(set1.getPaperSource());
                    set.setPrintColor(set1.getPrintColor());
                    set.setPrintQuality(set1.getPrintQuality());
                    set.setPrintResolution(set1.getPrintResolution());
                    set.setPrintSides(set1.getPrintSides());
                    if (host.debugMode) {
                        System.out.println("\nt-paper:" + set1.getPageLayout().getPaper() + " \nsett-paer" + set.getPageLayout().getPaper() + "\n\nt-orient:" + set1.getPageLayout().getPageOrientation() + " \nsett-oreint:" + set.getPageLayout().getPageOrientation() + "\n\nt-margin-t:" + set1.getPageLayout().getTopMargin() + " \ns-margin-t:" + set.getPageLayout().getTopMargin() + "\n\nt-margin-l:" + set1.getPageLayout().getLeftMargin() + " \ns-margin-l:" + set.getPageLayout().getLeftMargin() + "\n\nt-margin-r:" + set1.getPageLayout().getRightMargin() + " \ns-margin-r:" + set.getPageLayout().getRightMargin() + "\n\nt-margin-b:" + set1.getPageLayout().getBottomMargin() + " \ns-margin-b:" + set.getPageLayout().getBottomMargin());
                    }
                    // Paper and orientation come from the dialog, but the margins always come from
                    // host.config, passed in the order left, right, top, bottom that
                    // createPageLayout expects.
                    set.setPageLayout(job.getPrinter().createPageLayout(set1.getPageLayout().getPaper(),
                            set1.getPageLayout().getPageOrientation(),
                            host.config.getDouble("leftmargin"),
                            host.config.getDouble("rightmargin"),
                            host.config.getDouble("topmargin"),
                            host.config.getDouble("bottommargin")));

                    // The dialog job is cancelled so that only the copied job is sent to the
                    // printer.
                    job1.cancelJob();
                    job1 = null;
                }
            } else if (mayPrint) {
                job = PrinterJob.createPrinterJob(Printer.getDefaultPrinter());
                if (job != null) {
                    JobSettings set = job.getJobSettings();
                    // Copies come from config here, and the paper is the new job's default paper.
                    set.setCopies(host.config.getInt("printcopies"));
                    set.setJobName(engine.getTitle());
                    set.setPageLayout(job.getPrinter().createPageLayout(set.getPageLayout().getPaper(),
                            host.config.getInt("pageorientation") == 0 ? PageOrientation.PORTRAIT : PageOrientation.LANDSCAPE,
                            host.config.getDouble("leftmargin"),
                            host.config.getDouble("rightmargin"),
                            host.config.getDouble("topmargin"),
                            host.config.getDouble("bottommargin")));
                }
            }
            if (mayPrint) {
                if (job != null) {
                    if (host.debugMode) {
                        PageLayout pageLayout = job.getJobSettings().getPageLayout();
                        System.out.println("\n printer name:" + job.getPrinter().getName() + "\n Final choise L:" + pageLayout.getLeftMargin() + " R:" + pageLayout.getRightMargin() + " T:" + pageLayout.getTopMargin() + " B:" + pageLayout.getBottomMargin() + " \nPrinatble Width:" + pageLayout.getPrintableWidth() + " \n Paper:" + pageLayout.getPaper().getName());
                    }
                    // The page is rendered into the job first; endJob then sends it, and it must
                    // run after print.
                    engine.print(job);
                    job.endJob();
                } else {
                    host.showMessage("Could not send for print");
                }
            }
        } catch (Exception ex) {
            if (host.debugMode) {
                ex.printStackTrace(System.out);
            }
            host.showTitledMessage("Issue Printing", ex.getMessage());
        }
    }

    public void closeTab() {
        host.closeTab(tab);
    }

    /**
     * A failure in resetUi is ignored so that the server logout still happens. The blank page is
     * requested first, then host.currentUrl with "/logout" appended, so a base of X loads
     * X/logout.
     */
    public void logout() {
        try {
            host.resetUi();
        } catch (Exception ex) {
        }

        try {
            loadBlankPage();
            engine.load(host.currentUrl + "/logout");
        } catch (Exception ex) {
        }
    }

    public void executeScript(String js) {
        engine.executeScript(js);
    }

    @Override
    protected void layoutChildren() {
        // The WebView takes the whole pane with no margin, whatever the pane's size.
        final double w = getWidth();
        final double h = getHeight();
        layoutInArea(webView, 0, 0, w, h, 0, HPos.CENTER, VPos.CENTER);
    }

    @Override
    protected double computePrefWidth(double height) {
        // The preferred size is a fixed 900 by 600 whatever the other dimension is.
        return 900.0;
    }

    @Override
    protected double computePrefHeight(double width) {
        return 600.0;
    }

    public class JavaApp {

        public void createNotificationTab() {
            Browser.this.host.showNotificationsTab();
        }

        public void addNotification(String msg) {
            Browser.this.host.addNotification(msg);
        }

        public void addNotification2(String msg, String url) {
            Browser.this.host.addNotification(msg);
        }

        public void doNotificationClick(String type, String msg) {
            Browser.this.host.openUrlFromApp(type, msg);
        }

        public void createmdisubmenu() {
            Browser.this.host.addWindowsMenu();
        }

        public void addmdiactuator(String id, String path, String title) {
            Browser.this.host.addWindowMenuItem(id, path, title);
        }

        /**
         * A null url is ignored.
         */
        public void removemdiactuator(String url) {
            if (url != null) {
                Browser.this.host.removeWindowMenuItem(url);
            }
        }

        public void doSaveAs(int type, String file, String reportData) {
            Browser.this.host.saveAs(type, file, reportData);
        }

        public void echodebug(String msg) {
            Browser.this.host.logIfDebug(msg);
        }

        /**
         * The UI is reset only when the menu has already been built, and errors in that step are
         * dropped. Only t == 0 also triggers a server check against host.currentUrl.
         */
        public void loginpageshown(int t) {
            if (Browser.this.host.menuReady) {
                try {
                    Browser.this.host.resetUi();
                } catch (Exception ex) {
                }
            }
            if (t == 0) {
                Browser.this.host.verifyServer(Browser.this.host.currentUrl);
            }
        }

        public boolean usermenucreated() {
            return Browser.this.host.menuReady;
        }

        public int usermenucreated1() {
            // Reports the same menuReady flag as usermenucreated, but as 1 or 0 instead of a
            // boolean.
            return Browser.this.host.menuReady ? 1 : 0;
        }

        public int shouldoveride_window_open() {
            // Always returns 0.
            return 0;
        }

        public void showCustomerDisplayData2(String data, String data2) {
            Browser.this.host.showCustomerDisplay(data, data2);
        }

        public void showCustomerDisplayData(String data) {
            // Shows a single line of data; the second value is passed as null.
            Browser.this.host.showCustomerDisplay(data, null);
        }

        public void showCustomerDisplayWelcomeMessage() {
            Browser.this.host.showDisplayWelcome();
        }
        public void showCustomerDisplayThankyouMessage() {
            Browser.this.host.showDisplayThankYou();
        }
        
        public void finishedcreatingusermenu() {
            Browser.this.host.ensureMenuBuilt();
        }

        public void createusermenu(String text, String value) {
            Browser.this.host.buildMenus(text, value);
        }

        public void addusermenubuttons(String html) {
            Browser.this.host.buildToolbarButtons(html);
        }

        public void logout() {
            // Goes through the enclosing Browser's methods, so the page gets the same behaviour as
            // calls made from Java.
            Browser.this.logout();
        }

        public void forcerelogin() {
            Browser.this.host.relogin();
        }

        public void alert(String txt) {
            Browser.this.host.showMessage(txt);
        }

        public void print() {
            Browser.this.print();
        }

        public void close() {
            Browser.this.closeTab();
        }

        public void exit() {
            // Closes by the stored tabIndex, whereas close passes the Tab object to host.closeTab.
            Browser.this.host.closeTabAt(Browser.this.tabIndex);
        }
    }
}
