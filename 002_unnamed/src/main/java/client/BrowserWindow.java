/*
 * A JavaFX panel, hosted in a Swing frame, that builds a browser shell and ties it to one server.
 * The shell has a toolbar holding a menu bar and a user bar, a search box, and a tab pane whose
 * first tab is the main Browser. Calls must go initialize (cookie handler, WebKit loader setting,
 * user agent) and then startBrowser. startBrowser reads the properties file, builds the UI, can
 * install a URL stream handler factory, and loads the start page only after a hash handshake with
 * the server succeeds. Menus are built from JSON strings: nodes that carry a submenu become Menus,
 * and leaves become buttons or menu items bound to handlers. The other methods open tabs, show
 * dialogs, save downloads, run shell commands and write to a serial customer display, all sharing
 * fields such as config, mainBrowser, tabPane, menuReady and serialPort.
 */
package client;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Window;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import unnamed.AcceptOriginalServerPolicy;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import unnamed.BaseFrame;
import unnamed.CryptoUtil;
import unnamed.DelegatingCookieStore;
import unnamed.DialogBuilder;
import unnamed.DownloadRequest;
import unnamed.MainFrame;
import unnamed.MessageDialog;
import unnamed.OperatingSystem;
import unnamed.OsDetector;
import unnamed.ResourceStreamHandlerFactory;
import unnamed.ServerResponse;

public class BrowserWindow extends JFXPanel {
    /**
     * When true, buildUi adds an editable log area in an "Error Log" tab, and failures print stack
     * traces. startBrowser assigns it before calling buildUi, so it must be set first.
     */
    boolean debugMode = false;
    /**
     * Properties loaded from configbrowser.properties in the install directory. Keys read here
     * include overideurlstream, saveaslocation and the customer display settings.
     * getSaveAsLocation and showOptions write the file back.
     */
    ServerResponse config;
    MainFrame host;
    AnchorPane rootPane;
    MenuBar menuBar;
    HBox userBar;
    ToolBar toolBar;

    TextArea logArea;
    TabPane tabPane;
    Browser mainBrowser;
    /**
     * False until buildMenus finishes. rebuildDesktopMenu and resetUi clear it, and
     * ensureMenuBuilt queues InitRunnable only while it is false.
     */
    public boolean menuReady = false;
    /**
     * Server base URL. navigate and relogin load it, and showNotificationsTab appends
     * "/NotificationViewW.jsp" to it.
     */
    public String currentUrl;
    private String version;
    private String appName;
    /**
     * Null until initialize runs. It is sent as the User-Agent header by fetchText and
     * verifyServer.
     */
    public String userAgent;
    /**
     * Starts as Windows and is replaced by OsDetector.detect() in initialize.
     */
    public OperatingSystem osType = OperatingSystem.Windows;
    /**
     * A Swing timer, so its listener runs on the Swing event thread and repeats until stopped.
     * restartRefreshTimer stops the current timer, so startRefreshTimer must have run before it.
     */
    public Timer refreshTimer = null;
    /**
     * Null until showDownloadsTab first runs; a non-null value marks that the Downloads tab
     * already exists.
     */
    VBox downloadsBox;
    /**
     * Null until showNotificationsTab creates it. addNotification and resetUi use it, and only
     * resetUi checks it for null.
     */
    private Browser notificationsBrowser;
    public String lastMessage = "";
    public String installDir = "";
    protected static String fileSeparator = File.separator;

    public void initialize(String appName, String version) {
        this.version = version;
        this.appName = appName;
        osType = OsDetector.detect();
        // CookieHandler.setDefault installs a JVM-wide default, so this store and policy serve
        // every HttpURLConnection request, including fetchText and verifyServer.
        CookieHandler.setDefault(new CookieManager(new DelegatingCookieStore(),
                new AcceptOriginalServerPolicy()));
        // pages load through URLConnection (WebView's own http client, its default since Java 12, opens none, so the
        // overideurlstream factory would see no page); read once, when the first WebView starts WebKit
        System.setProperty("com.sun.webkit.useHTTP2Loader", "false");
        // This WebView is created only to read the engine's default user agent. Building it also
        // starts WebKit, which is why the property above must be set on the line before.
        WebView wv = new WebView();
        // Example: with the default agent "X", appName "Shop" and version "1.2", the result is "X
        // App-Shop/1.2".
        userAgent = wv.getEngine().getUserAgent() + " App-" + this.appName + "/" + version;
    }

    /**
     * Alias of initialize.
     */
    public void setInfo(String appName, String version) { initialize(appName, version); }

    /**
     * Alias of startBrowser.
     */
    public void start(MainFrame host, String rootInstallDir, String startPage, boolean isDebugMode) { startBrowser(host, rootInstallDir, startPage, isDebugMode); }

    public void startBrowser(MainFrame host, String rootInstallDir, String startPage, boolean isDebugMode) {
        this.host = host;
        installDir = rootInstallDir;
        debugMode = isDebugMode;
        currentUrl = startPage;
        // The path is the install directory, the platform separator and the file name; for
        // "/opt/app" on Unix it is "/opt/app/configbrowser.properties".
        config = new ServerResponse(new File(rootInstallDir + "" + fileSeparator + "configbrowser.properties"));
        // buildUi creates rootPane, so it has to run before the Scene is built on the next line.
        buildUi();
        Scene scene = new Scene(rootPane);
        setScene(scene);
        boolean overrideHandler = BaseFrame.parseBooleanValue(config.getProperty("overideurlstream"));
        // URL.setURLStreamHandlerFactory may be set only once per JVM and throws an Error on a
        // second call. With this flag on, startBrowser can therefore succeed only once per
        // process.
        if (overrideHandler) {
            URL.setURLStreamHandlerFactory(new ResourceStreamHandlerFactory(this, rootInstallDir + "/Server/t/webapps/ROOT"));
        }
        String startupUrl = startPage;
        // verifyServer makes a blocking POST on the calling thread. The start page loads only when
        // the check returns true, but the refresh timer starts in either case.
        boolean valid = verifyServer(startupUrl);

        if (valid) {
            mainBrowser.loadUrl(startupUrl);
        }
        startRefreshTimer();
    }

    public void buildUi() {
        rootPane = new AnchorPane();
        menuBar = new MenuBar();
        menuBar.setPadding(Insets.EMPTY);
        HBox.setMargin(menuBar, Insets.EMPTY);
        menuBar.setPrefHeight(20);
        menuBar.setLayoutY(0);
        menuBar.setLayoutX(0);
        AnchorPane.setTopAnchor(menuBar, 0.0);
        AnchorPane.setLeftAnchor(menuBar, 0.0);
        AnchorPane.setRightAnchor(menuBar, 0.0);

        menuBar.setPadding(Insets.EMPTY);
        menuBar.setPrefHeight(20.0);
        menuBar.setLayoutY(0);
        menuBar.setLayoutX(0);
        HBox topbar = new HBox();
        topbar.setPrefHeight(20.0);
        HBox.setHgrow(topbar, Priority.ALWAYS);
        userBar = new HBox();
        userBar.setPrefHeight(20.0);
        Button userMenuButton = new Button("Show User Menu");
        // Asks the page to rebuild the desktop menu; menuReady stays false until buildMenus runs.
        userMenuButton.setOnAction(event -> {
            rebuildDesktopMenu();
        });

        userBar.getChildren().add(userMenuButton);
        Button reloginButton = new Button("Relogin");
        // Unlike the Relogin button that resetUi creates, this one only logs out; it does not
        // verify the server or reload the page.
        reloginButton.setOnAction(event -> {
            if (mainBrowser != null) {
                mainBrowser.logout();
            }
        });
        userBar.getChildren().add(reloginButton);
        // The empty topbar HBox sits between menuBar and userBar inside the toolbar.
        toolBar = new ToolBar(
                menuBar,
                topbar,
                userBar
        );
        toolBar.setLayoutY(0.0);
        toolBar.setLayoutX(0.0);
        toolBar.setPadding(Insets.EMPTY);
        toolBar.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
        toolBar.setPrefHeight(25);
        toolBar.setPrefWidth(589.0);
        AnchorPane.setTopAnchor(toolBar, 0.0);
        AnchorPane.setLeftAnchor(toolBar, 0.0);
        AnchorPane.setRightAnchor(toolBar, 0.0);

        HBox searchBox = new HBox();
        searchBox.setAlignment(Pos.TOP_RIGHT);
        searchBox.setPrefHeight(20.0);
        TextField searchField = new TextField();
        searchField.setPrefWidth(70);
        searchField.setPrefHeight(20.0);
        searchField.setTooltip(new Tooltip("Search Menu"));
        searchField.setOnAction(arg0 -> {
            searchMenu(searchField.getText());
        });
        Button goButton = new Button("->");
        goButton.setTooltip(new Tooltip("Search Menu"));
        goButton.setPrefWidth(20);
        goButton.setPrefHeight(25);
        // Keeps the button's own top and bottom insets and zeroes left and right, so "->" fits its
        // 20-pixel width.
        Insets inset = goButton.getInsets();
        goButton.setPadding(new Insets(inset.getTop(), 0, inset.getBottom(), 0));
        goButton.setOnAction(arg0 -> {
            searchMenu(searchField.getText());
        });

        searchBox.getChildren().addAll(searchField, goButton);
        searchBox.setLayoutY(25.0);

        // The search box shares its top offset of 25 with the tab pane. Because it is added to
        // rootPane last, it is drawn over the tab header row at the right edge.
        AnchorPane.setTopAnchor(searchBox, 25.0);
        AnchorPane.setRightAnchor(searchBox, 0.0);

        tabPane = new TabPane();
        tabPane.setPadding(Insets.EMPTY);
        tabPane.setLayoutX(0.0);
        tabPane.setLayoutY(25.0);

        AnchorPane.setTopAnchor(tabPane, 25.0);
        AnchorPane.setLeftAnchor(tabPane, 0.0);
        AnchorPane.setRightAnchor(tabPane, 0.0);
        AnchorPane.setBottomAnchor(tabPane, 0.0);
        // logArea exists only in debug mode. logIfDebug checks the flag, but appendLog uses the
        // field directly.
        if (debugMode) {
            logArea = new TextArea();
            logArea.setEditable(true);
            logArea.setWrapText(true);
        }
        Tab mainTab = new Tab();
        mainTab.setText("Browser");
        mainTab.setClosable(false);
        // The main Browser lives in the tab at index 0; searchMenu and openUrlFromApp select index
        // 0 to bring it forward.
        mainBrowser = new Browser(this, mainTab, 0, null);

        mainTab.setContent(mainBrowser);
        Button optionsButton = new Button("Options");
        optionsButton.setPrefWidth(50);
        optionsButton.setPadding(Insets.EMPTY);
        optionsButton.setOnAction(new ReloadHandler(this));
        mainTab.setGraphic(optionsButton);
        tabPane.getTabs().add(mainTab);
        if (debugMode) {
            Tab errorTab = new Tab();
            errorTab.setText("Error Log");
            errorTab.setClosable(false);
            errorTab.setContent(logArea);
            tabPane.getTabs().add(errorTab);
        }
        rootPane.getChildren().addAll(toolBar, tabPane, searchBox);
    }

    public void startRefreshTimer() {
        // 600000 ms is 10 minutes.
        int delay = 600000; //milliseconds
        PingTimer task = new PingTimer(this);
        refreshTimer = new Timer(delay, task);
        refreshTimer.start();
    }

    public void restartRefreshTimer() {
        RunLaterActionListener task = new RunLaterActionListener(this);
        refreshTimer.stop();
        refreshTimer = null;
        // 180000 ms is 3 minutes. This replaces the ping timer once the notifications tab exists.
        int delay = 180000; //milliseconds
        refreshTimer = new Timer(delay, task);
        refreshTimer.start();
    }

    /**
     * Removes by index, where index 0 is the unclosable main tab; an index outside the list
     * throws.
     */
    public void closeTabAt(int value) {
        tabPane.getTabs().remove(value);
    }

    public void closeTab(Tab tab) {
        tabPane.getTabs().remove(tab);
    }

    /**
     * The tab is appended at the end of the list, and its index is found after adding it so the
     * Browser gets its real position.
     */
    public void openNewTab(String url) {
        Tab newTab = new Tab();
        newTab.setText("New Tab");
        newTab.setClosable(true);
        tabPane.getTabs().add(newTab);
        int pos = tabPane.getTabs().indexOf(newTab);
        Browser newBrowser = new Browser(this, newTab, pos, 0, url);
        newTab.setContent(newBrowser);
        tabPane.getSelectionModel().select(pos);
    }
    public void searchMenu(String searchText) {
        if (mainBrowser != null) {
            // The text is escaped for a single-quoted JS literal, so a search for O'Neil runs
            // searchmenu('O\'Neil').
            mainBrowser.executeScript("searchmenu('" + escapeJsString(searchText) + "')");
            tabPane.getSelectionModel().select(0);
        }
    }
    public void openUrl(String url) { navigate(url); }

    /**
     * The manager's senders (daily reports and transactions mailers, SMS sender) run as a worker that signs in on the
     * request's session and logs it off when done; a tab would share the client's cookies and log the user out. They
     * are fetched apart from those cookies, their reply shown in a new tab.
     */
    public void showReplyInNewTab(String url) {
        // The fetch runs on a new thread so the UI does not block. A client from
        // HttpClient.newHttpClient() has no cookie handler, so the JVM-wide cookie store is not
        // used for this request.
        new Thread(() -> {
            String reply;
            try {
                reply = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString()).body();
            } catch (Exception e) {
                // On failure the tab shows the URL followed by the exception message instead of a
                // reply.
                reply = url + ": " + e.getMessage();
            }
            String page = reply;
            // Tabs may only be changed on the FX thread. openNewTab selects the tab it adds, so
            // the selected item here is that new tab.
            Platform.runLater(() -> {
                openNewTab("");
                ((Browser) tabPane.getSelectionModel().getSelectedItem().getContent()).engine.loadContent(page);
            });
        }).start();
    }

    public void navigate(String url) {
        currentUrl = url;
        // The page below loads whether or not this check passes.
        boolean valid = verifyServer(currentUrl);
        if (valid) {

        }
        mainBrowser.loadUrl(currentUrl);
    }

    public WebEngine openEngineTab(int option) {
        Tab newTab = new Tab();
        newTab.setText("New Tab");
        newTab.setClosable(true);
        // Inserted at index 1, directly after the main tab. The engine is returned so the caller
        // can drive the new page itself.
        tabPane.getTabs().add(1, newTab);
        int pos = tabPane.getTabs().indexOf(newTab);
        Browser newBrowser = new Browser(this, newTab, pos, option);
        newTab.setContent(newBrowser);
        tabPane.getSelectionModel().select(pos);
        return newBrowser.engine;
    }

    public void setHostTitle(String title) {
        // The host is a Swing frame, so its title is set on the Swing event thread.
        SwingUtilities.invokeLater(new SetTitleTask(this, title));
    }

    // a web error can come while the first tab is built, before the scene exists: the message then has no owner
    private Window messageOwner() {
        return rootPane.getScene() == null ? null : rootPane.getScene().getWindow();
    }

    public void showMessage(String msg) {
        // With a null owner (no scene yet) the dialog is shown without a parent window.
        MessageDialog.showMessage("Message", msg, messageOwner());
    }

    public void showTitledMessage(String title, String msg) {
        MessageDialog.showMessage(title, msg, messageOwner());
    }

    public Boolean confirm(String msg) {
        return MessageDialog.showConfirm("Please Confirm", msg, messageOwner());
    }

    public void addDownloadProgress(String url) {
        try {
            // Resolving the save path first may create the default Downloads folder and save the
            // config.
            String saveAsPath = getSaveAsLocation();
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("DownloadItemProgressBarFXML.fxml"));
            AnchorPane itemPane = fxmlLoader.load();
            DownloadItemProgressBarController controller = fxmlLoader.getController();
            controller.initData(this);
            showDownloadsTab();
            downloadsBox.getChildren().add(itemPane);
            // The transfer is queued on the FX thread after its progress row is in the Downloads
            // tab; any failure before that is printed to standard output and no row is added.
            Platform.runLater(new DownloadTask(this, controller, url, saveAsPath));
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }

    public String getSaveAsLocation() {
        // When the property is empty, the default is installDir/Downloads, for example
        // "/opt/app/Downloads". mkdir makes only that last folder, and the choice is written to
        // the config so later calls reuse it.
        String saveAsPath = config.getProperty("saveaslocation");
        if (saveAsPath.isEmpty()) {
            saveAsPath = installDir + fileSeparator + "Downloads";
            File saveAsFile = new File(saveAsPath);
            if (!saveAsFile.exists()) {
                saveAsFile.mkdir();
            }
            config.setProperty("saveaslocation", saveAsPath);
            config.save();
        }
        return saveAsPath;
    }

    synchronized public void saveAs(int docType, String fileName, String reportData) {
        Platform.runLater(new LoadDownloadedItemTask(this, docType, fileName, reportData, this));
    }

    synchronized public void startDownload(DownloadRequest request, String httpUrl, String fileName) {
        try {
            String saveAsPath = getSaveAsLocation();
            // The local file path is the save folder plus fileName, for example
            // "/opt/app/Downloads/report.pdf".
            String url = saveAsPath + fileSeparator + fileName;
            URL sourceUrl = request.getURL();
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("DownloadedItemFXML.fxml"));
            AnchorPane itemPane = fxmlLoader.load();
            DownloadedItemController controller = fxmlLoader.getController();
            controller.initData(this, sourceUrl, url, debugMode);
            // The controller starts the transfer here, off the FX thread. Only adding its row to
            // the window is queued with runLater.
            controller.start(request, url);

            Platform.runLater(new AddDownloadedItemTask(this, controller, fileName, itemPane));

        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }

    public void addNotification(String message) {
        // Requires showNotificationsTab to have run first. The message passes through
        // CryptoUtil.encode before it is placed inside the quoted script argument.
        notificationsBrowser.executeScript("addMessage('" + CryptoUtil.encode(message) + "')");
        notificationsBrowser.executeScript("document.getElementById('audioalert').play()");
    }

    public void openUrlFromApp(String menuid, String urls) {
        // The href is JSON-escaped first, and the whole object is then JS-escaped. For the URL
        // a"b, the JSON step gives a\"b, the JS step gives a\\"b, and the page receives a\"b,
        // which is valid JSON.
        String menuparameters = "            {           \"icon\":\"\"           ,\"allowmultiple\":\"0\"           ,\"href\":\"" + escapeJsonString(urls)
                + "\"" + "           ,\"title\":\"\""
                + "           ,\"target\":\"\"" + "           ,\"onclick\":\"\""
                + "           }";
        mainBrowser.executeScript("parseURLfromapp('" + escapeJsString(menuid) + "','" + escapeJsString(menuparameters) + "')");
        tabPane.getSelectionModel().select(0);
    }

    static String escapeJsString(String s) {
        String value = String.valueOf(s);
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String escapeJsonString(String s) {
        String value = String.valueOf(s);
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '"') {
                sb.append("\\\"");
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public void showNotificationsTab() {

        if (notificationsBrowser == null) {
            Tab downloadsTab = new Tab();
            downloadsTab.setText("Notifications");
            downloadsTab.setClosable(false);
            VBox notificationsBox = new VBox();
            VBox.setMargin(notificationsBox, new Insets(10));
            AnchorPane.setLeftAnchor(notificationsBox, 0.0);
            AnchorPane.setBottomAnchor(notificationsBox, 0.0);
            AnchorPane.setTopAnchor(notificationsBox, 0.0);
            AnchorPane.setRightAnchor(notificationsBox, 0.0);
            downloadsTab.setContent(notificationsBox);
            tabPane.getTabs().add(downloadsTab);

            int pos = tabPane.getTabs().indexOf(downloadsTab);
            notificationsBrowser = new Browser(this, downloadsTab, pos, 0, currentUrl + "/NotificationViewW.jsp");

            notificationsBox.getChildren().add(notificationsBrowser);
            // Swaps the 10-minute ping timer for the 3-minute one.
            restartRefreshTimer();
        }
    }

    public void showDownloadsTab() {
        if (downloadsBox == null) {
            Tab downloadsTab = new Tab();
            downloadsTab.setText("Downloads");
            downloadsTab.setClosable(false);
            downloadsBox = new VBox();
            VBox.setMargin(downloadsBox, new Insets(10));
            AnchorPane.setLeftAnchor(downloadsBox, 0.0);
            AnchorPane.setRightAnchor(downloadsBox, 0.0);
            downloadsTab.setContent(downloadsBox);
            tabPane.getTabs().add(downloadsTab);
        }


        // Selects whichever tab is last in the list; right after the Downloads tab is created,
        // that is the Downloads tab.
        tabPane.getSelectionModel().selectLast();
    }

    /**
     * Does nothing; runWindowsCommand sends its start failures here.
     */
    public void onError(String mesg) {
    }

    public void appendLog(String mesg) {
        // Each entry is preceded by a newline, so the log starts with an empty line.
        logArea.appendText("\n" + mesg);
    }

    public void logIfDebug(String mesg) {
        if (debugMode) {
            appendLog(mesg);
        }
    }

    public void showOptions() {
        DialogBuilder builder;
        try {
            // Set by the Save or Cancel button handler. It is read only after showAndWait returns,
            // which happens once the dialog closes.
            BooleanProperty ok = new SimpleBooleanProperty();
            FXMLLoader loader = new FXMLLoader(getClass().getResource("Settings.fxml"));
            VBox panel = loader.load();
            SettingsController controller = loader.getController();
            controller.initData(config, rootPane.getScene().getWindow());
            builder = new DialogBuilder();
            Window parent = rootPane.getScene().getWindow();
            builder.buildStage(false)
                    .setOwner(parent)
                    .setTitle(config.getProperty("ApplicationTitle") + " Options")
                    .setContent(panel)
                    .addButton("Save", new EnablePropertyHandler(this, ok))
                    .addButton("Cancel", new DisablePropertyHandler(this, ok))
                    .finish()
                    .showAndWait();

            // Settings are copied, saved and shown on the customer display only when Save was
            // chosen; Cancel leaves config unchanged.
            if (ok.get()) {
                //apply settings
                controller.parseData(config);
                config.save();
                showDisplayWelcome();
            }
        } catch (Exception ex) {
            if (debugMode) {
                ex.printStackTrace(System.out);
            }
        }
        if (debugMode) {
            logIfDebug("Config Properties modified:\n" + config.toText());
        }
    }

    synchronized public void rebuildDesktopMenu() {
        if (mainBrowser != null) {
            // Cleared before the script runs, so ensureMenuBuilt treats the menu as missing until
            // buildMenus completes.
            menuReady = false;
            mainBrowser.executeScript("callcreatedesktopmenu()");
        }
    }

    synchronized public void relogin() {
        if (mainBrowser != null) {
            mainBrowser.logout();
        }
        // After logging out, the server is checked again and the page reloads only if the check
        // passes.
        boolean valid = verifyServer(currentUrl);
        if (valid) {
            mainBrowser.loadUrl(currentUrl);
        }
    }

    /**
     * GETs the URL and returns the body, with "\n" after each line, or null on any error. Status
     * -1, 404 and 500 throw at once. Other statuses of 400 or more make getInputStream throw, so a
     * 403 also returns null.
     */
    protected String fetchText(String h) {
        String res = "";
        try {
            URL url = new URL(h);
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            urlc.setRequestProperty("User-Agent", userAgent);
            urlc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            int status = urlc.getResponseCode();
            switch (status) {
                case -1:
                    throw new IOException("Invalid Server Response ");
                case HttpURLConnection.HTTP_NOT_FOUND:
                    throw new IOException("The server is incompatible with this brower");
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    throw new IOException("The server encountered some internal issues");
                default:
            }
            BufferedReader in = null;
            try {
                in = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
                String inputLine;
                inputLine = in.readLine();
                while (inputLine != null) {
                    try {
                        res += inputLine + "\n";
                        inputLine = in.readLine();
                    } catch (Exception ex) {
                        throw ex;
                    }
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }

            }
        } catch (MalformedURLException ex) {
            if (debugMode) {
                ex.printStackTrace(System.out);
            }
            res = null;
        } catch (IOException ex) {
            if (debugMode) {
                ex.printStackTrace(System.out);
            }
            res = null;
        } catch (Exception ex) {
            if (debugMode) {
                ex.printStackTrace(System.out);
            }
            res = null;
        }
        return res;
    }

    /**
     * Handshake that proves the server is compatible. It POSTs dt, sn and at to h +
     * "/erprevbrowser", where dt is the decimal hashCode of a fixed string and is the same on
     * every call. It returns true only when the trimmed reply equals a hash built from the same
     * inputs, ignoring case. Any exception, error status or empty body gives false.
     */
    protected boolean verifyServer(String h) {
        boolean res = false;
        String haxed = "";
        String mxUrl = h;
        String svrMode = this.getServerMode();
        // at changes on every call: it is the String.hashCode of the server mode plus the current
        // milliseconds, written in decimal and possibly negative. For example, "Server/Local" and
        // 1000 give the hash of "Server/Local1000".
        String toHash = svrMode + new Date().getTime();
        String tsHash = toHash.hashCode() + "";
        try {
            mxUrl = h + "/erprevbrowser";
            String named_params;
            String haxName = "b879879140dc304ad874648e420290b0";
            named_params = "dt=" + haxName.hashCode() + "&sn=" + svrMode + "&at=" + tsHash;
            URL url = new URL(mxUrl);
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            urlc.setRequestMethod("POST");
            urlc.setDoOutput(true);
            urlc.setRequestProperty("User-Agent", userAgent);
            urlc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStreamWriter wr = new OutputStreamWriter(urlc.getOutputStream());
            wr.write(named_params);
            wr.flush();
            int status = urlc.getResponseCode();
            switch (status) {
                case -1:
                    throw new IOException("Invalid Server Response ");
                case HttpURLConnection.HTTP_NOT_FOUND:
                    throw new IOException("The server is incompatible with this browser");
                case 500:
                    throw new IOException("The server encountered some internal issues");
                default:
            }
            BufferedReader in = null;
            try {
                in = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
                String inputLine;
                inputLine = in.readLine();
                while (inputLine != null) {
                    try {
                        // Lines are joined with "\n", so the body always ends in a newline; the
                        // trim below removes it before comparing.
                        haxed += inputLine + "\n";
                        inputLine = in.readLine();
                    } catch (Exception ex) {
                        throw ex;
                    }
                }

            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }

            }
        } catch (MalformedURLException ex) {
            if (debugMode) {
                ex.printStackTrace(System.out);
            }
            haxed = null;
            return false;
        } catch (IOException ex) {
            if (debugMode) {
                ex.printStackTrace(System.out);
            }
            haxed = null;
            return false;
        } catch (Exception ex) {
            if (debugMode) {
                ex.printStackTrace(System.out);
            }
            haxed = null;
            return false;
        }
        if (haxed != null && !haxed.isEmpty()) {
            // The expected reply is the decimal hashCode of tsHash, then the server mode, then a
            // fixed suffix. The server can produce it only when it received the same at and sn
            // values.
            String haxedLk = (tsHash + svrMode + "f2ed39aa2007eae5eb6ae7511ed41300").hashCode() + "";
            if (haxed.trim().equalsIgnoreCase(haxedLk)) {
                res = true;
            }
        }
        return res;
    }

    /**
     * Expects a root object whose "c" array holds nodes. Each node has its own "c" array, whose
     * first element carries the label parts in "c" and the action in "a". Buttons are appended to
     * userBar without clearing it. A parse or cast error stops the loop, and buttons already added
     * stay.
     */
    public void buildToolbarButtons(String menuList) {
        JSONObject jo = null, joChild = null, joText = null, joAction = null;
        JSONArray ma = null;
        Iterator it;
        Button button;
        JSONArray child2 = null;
        String title = "";
        try {
            JSONParser parser = new JSONParser();
            jo = (JSONObject) parser.parse(menuList);
            if (jo != null) {
                ma = (JSONArray) jo.get("c");
            }
            if (ma != null) {
                it = ma.iterator();
                while (it.hasNext()) {
                    joChild = null;
                    Object node = it.next();
                    // Blank entries are skipped instead of failing the cast to JSONObject.
                    if (node.toString().trim().isEmpty()) {
                        logIfDebug("Empty node found");
                        continue;
                    }
                    joChild = (JSONObject) node;
                    child2 = (JSONArray) joChild.get("c");

                    joText = (JSONObject) child2.get(0);
                    title = buildLabel(joText.get("c"));
                    button = new Button(title);
                    button.setPadding(new Insets(4));
                    joAction = (JSONObject) joText.get("a");
                    bindButtonAction(button, title, joAction);
                    userBar.getChildren().add(button);
                }
            }
        } catch (Exception e) {
            logIfDebug(e.getMessage());
        }
    }

    /**
     * Null until addWindowsMenu runs; while it is null, addWindowMenuItem does nothing.
     */
    Menu windowsMenu = null;

    /**
     * Each call creates a new "Opened Windows" menu and puts it first in the menu bar. The
     * separator goes in at index 0 after the five fixed commands, and per-window items are later
     * also inserted at index 0, so they stay above the separator.
     */
    synchronized public void addWindowsMenu() {
        windowsMenu = new Menu("Opened Windows");
        MenuItem menuItem2 = new MenuItem("Tile");
        menuItem2.setOnAction(new TileWindowsHandler(this));
        windowsMenu.getItems().add(menuItem2);
        menuItem2 = new MenuItem("Tile Horizontally");
        menuItem2.setOnAction(new TileHorizontallyHandler(this));
        windowsMenu.getItems().add(menuItem2);
        menuItem2 = new MenuItem("Show All");
        menuItem2.setOnAction(new ShowAllWindowsHandler(this));
        windowsMenu.getItems().add(menuItem2);
        menuItem2 = new MenuItem("Minimize All");
        menuItem2.setOnAction(new MinimizeAllWindowsHandler(this));
        windowsMenu.getItems().add(menuItem2);
        menuItem2 = new MenuItem("Close All");
        menuItem2.setOnAction(new CloseAllWindowsHandler(this));
        windowsMenu.getItems().add(menuItem2);
        windowsMenu.getItems().add(0, new SeparatorMenuItem());
        menuBar.getMenus().add(0, windowsMenu);
    }

    synchronized public void addWindowMenuItem(String id, String path, String title) {
        MenuItem menuItem = new MenuItem(title);
        // The id gets a "_" suffix, so "w1" becomes "w1_". removeWindowMenuItem matches that same
        // suffixed form, ignoring case.
        menuItem.setId(id + "_");
        menuItem.setOnAction(new ShowWindowHandler(this, path));
        if (windowsMenu != null) {
            windowsMenu.getItems().add(0, menuItem);
        }
    }

    /**
     * Keeps the last matching item and removes only that one. Any exception, including a null
     * windowsMenu, is caught and leaves the menu unchanged.
     */
    public void removeWindowMenuItem(String id) {
        try {
            MenuItem menuItem = null;
            ObservableList<MenuItem> items = windowsMenu.getItems();
            Iterator<MenuItem> it = items.iterator();
            MenuItem cur;
            String menuid;
            while (it.hasNext()) {
                cur = it.next();
                menuid = cur.getId();
                if (menuid != null) {
                    if (menuid.equalsIgnoreCase(id + "_")) {
                        menuItem = cur;
                    }
                }
            }
            if (menuItem != null) {
                items.remove(menuItem);
            }
        } catch (Exception ex) {
        }
    }

    synchronized public void ensureMenuBuilt() {
        if (!menuReady) {
            // The build runs later on the FX thread; repeated calls made while menuReady is false
            // each queue another run.
            Platform.runLater(new InitRunnable(this));
        }
    }

    synchronized public void buildMenus(String title, String menuList) {
        // Reset on every build. bindMenuAction looks up the first dot-separated piece of an href
        // in this map to choose a direct download.
        knownPrefixes = new HashMap();
        knownPrefixes.put("ResultAttendEntry_DownloadAll", "ResultAttendEntry_DownloadAll");
        knownPrefixes.put("ResultBehavEntry_DownloadAll", "ResultBehavEntry_DownloadAll");
        knownPrefixes.put("ResultScoreEntry_DownloadAll", "ResultScoreEntry_DownloadAll");
        try {
            // Clearing userBar also removes the Show User Menu and Relogin buttons; only resetUi
            // puts them back.
            menuBar.getMenus().clear();
            userBar.getChildren().clear();

            Menu menuItem = null; //root menu
            JSONObject jo = null, joChild = null;
            JSONArray ma = null;
            Iterator it;
            JSONArray child2 = null;
            String title2 = "";
            JSONParser parser = new JSONParser();
            jo = (JSONObject) parser.parse(menuList);
            if (jo != null) {
                ma = (JSONArray) jo.get("c");
            }
            if (ma != null) {
                it = ma.iterator();
                while (it.hasNext()) {
                    joChild = null;
                    Object node = it.next();
                    if (node.toString().trim().isEmpty()) {
                        logIfDebug("Empty node found");
                        continue;
                    }
                    joChild = (JSONObject) node;
                    child2 = (JSONArray)joChild.get("c");
                    JSONObject joText = (JSONObject) child2.get(0);
                    JSONObject joSubMenu = null;
                    // A second element in the node's "c" array marks a submenu; without one the
                    // node is a leaf.
                    if (child2.size() > 1) {
                        joSubMenu = (JSONObject) child2.get(1);
                    }
                    // Top-level leaves become buttons in userBar, not menu entries.
                    if (joSubMenu == null) {
                        title2 = buildLabel(joText.get("c"));
                        Button button = new Button(title2);
                        button.setPadding(new Insets(4));
                        JSONObject joAction = (JSONObject) joText.get("a");
                        bindButtonAction(button, title2, joAction);
                        userBar.getChildren().add(button);
                    } else {
                        menuItem = new Menu(buildLabel(joText.get("c")));
                        // Each top-level menu is inserted at index 0, so menus appear in reverse
                        // JSON order: A then B shows as B, A.
                        menuBar.getMenus().add(0, fillMenu(menuItem, (JSONArray)joSubMenu.get("c")));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            logIfDebug(e.getMessage());
        }
        // Set even when parsing failed, so ensureMenuBuilt will not retry after a bad menu string.
        menuReady = true;
        // For a page title "Home" and a title argument "Shop", the host title becomes "Home ::
        // [Shop ]".
        setHostTitle(mainBrowser.getTitle() + " :: [" + title + " ]");

    }

    /**
     * Null until buildMenus first runs, and bindMenuAction dereferences it. Menus therefore have
     * to be filled through buildMenus.
     */
    protected HashMap knownPrefixes;

    public void bindMenuAction(MenuItem menuItem, String menuName, JSONObject joAction) {
        boolean useAltAction = false;
        // A missing href throws here, which aborts the rest of the caller's loop.
        String key = joAction.get("href").toString().trim();
        if (!key.isEmpty()) {
            // The href is split on dots and only the first piece is checked.
            // "ResultScoreEntry_DownloadAll.jsp" gives "ResultScoreEntry_DownloadAll", which is in
            // the map, so a DirectDownloadHandler gets the whole href. An href with no dot is
            // checked whole.
            String[] pieces = key.split("\\.");
            if (pieces.length > 0) {
                if (knownPrefixes.containsKey(pieces[0])) {
                    useAltAction = true;
                }
            }
        }
        // Every other item gets the full action object serialized back to JSON.
        String val = joAction.toJSONString();
        if (useAltAction) {
            menuItem.setOnAction(new DirectDownloadHandler(this, key));
        } else {
            menuItem.setOnAction(new ParseUrlHandler(this, menuName, val));
        }
    }

    public void bindButtonAction(Button button, String menuName, JSONObject joAction) {
        String val = joAction.toJSONString();
        // Buttons always get the copy handler with the full action JSON; they never use the direct
        // download path.
        button.setOnAction(new ParseUrlCopyHandler(this, menuName, val));
    }

    /**
     * Joins the non-blank label parts after trimming each one. A part longer than one character
     * gets a leading space, and a single character is appended as is. ["File", "s", ""] gives "
     * File", then " Files", and the blank part is skipped.
     */
    public String buildLabel(Object jo_) {
        JSONArray ma = (JSONArray) jo_;
        Iterator it;
        String title = "";
        String data = "";
        it = ma.iterator();
        while (it.hasNext()) {
            Object node = it.next();
            data = (node.toString().trim());
            if (data.isEmpty()) {
                continue;
            }
            if (data.length() > 1) {
                data = " " + data;
            }
            title += data;
        }
        return title;

    }

    /**
     * Recursive: each submenu node calls fillMenu again with its own "c" array. Unlike the top
     * level, items are appended, so JSON order is kept.
     */
    public Menu fillMenu(Menu menu, JSONArray ma) {
        Iterator it = null;
        String title = "";
        JSONObject joChild = null;
        JSONArray child2 = null;
        it = ma.iterator();
        while (it.hasNext()) {
            joChild = null;
            Object node = it.next();
            if (node.toString().trim().isEmpty()) {
                logIfDebug("Empty node found");
                continue;
            }
            joChild = (JSONObject) node;
            child2 = (JSONArray) joChild.get("c");
            JSONObject joText = (JSONObject) child2.get(0);
            JSONObject joSubMenu = null;
            if (child2.size() > 1) {
                joSubMenu = (JSONObject) child2.get(1);
            }
            if (joSubMenu == null) {
                title = buildLabel(joText.get("c"));
                MenuItem menuItem = new MenuItem(title);
                bindMenuAction(menuItem, title, (JSONObject) joText.get("a"));
                menu.getItems().add(menuItem);
            } else {
                Menu subMenu = new Menu(buildLabel(joText.get("c")));
                menu.getItems().add(fillMenu(subMenu, (JSONArray) joSubMenu.get("c")));
            }

        }
        return menu;
    }

    synchronized public void resetAndNavigate(String url) {
        if (mainBrowser != null) {
            // The order matters: chrome and extra tabs are cleared and the browser is reset before
            // the new URL loads.
            resetUi();
            mainBrowser.resetAll();
            navigate(url);
        }
    }

    synchronized public void resetUi() {
        // Rebuilds the user bar with the two default buttons. This Relogin button calls relogin(),
        // which also verifies the server and reloads.
        menuBar.getMenus().clear();
        menuReady = false;
        userBar.getChildren().clear();
        Button userMenuButton = new Button("Show User Menu");
        userMenuButton.setOnAction(event -> {
            rebuildDesktopMenu();
        });
        userBar.getChildren().add(userMenuButton);
        Button reloginButton = new Button("Relogin");
        reloginButton.setOnAction(event -> {
            relogin();
        });
        userBar.getChildren().add(reloginButton);
        if (notificationsBrowser != null) {
            notificationsBrowser.executeScript("resetMessages()");
        }
        // The tabs picked by ClosableTabCollector go into cache, and TabRemover is then run over
        // cache against allTabs.
        ArrayList<Tab> cache = new ArrayList();
        ObservableList<Tab> allTabs = tabPane.getTabs();
        allTabs.forEach(new ClosableTabCollector(this, cache));
        cache.forEach(new TabRemover(this, allTabs));
        // Selects the main tab again once the tabs are removed.
        tabPane.getSelectionModel().selectFirst();
        SwingUtilities.invokeLater(new CloseBrowserTask(this));
    }

    public void openFile(String filepath) {
        // Queued on the FX thread, so the call returns before the file is opened.
        Platform.runLater(new OpenFileTask(this, filepath));
    }

    public void openFolder(String filepath) {
        Platform.runLater(new OpenFolderTask(this, filepath));
    }

    public void runWindowsCommand(String command) {
        String shell = "cmd.exe";
        String flag = "/c";
        try {
            // Runs the command through cmd.exe /c and does not wait for it. Its output is merged
            // with errors and never read.
            ProcessBuilder processBuilder = new ProcessBuilder(shell, flag, command);
            processBuilder.redirectErrorStream(true);
            Process process = processBuilder.start();
        } catch (IOException ioe) {
            onError("Error Occured :\n" + ioe.getMessage());
        }
    }

    protected void runExternal(String[] commands, String name, boolean blocking) {
        ArrayList<String> cmds = new ArrayList();
        // With sh -c, the first entry of commands is the script and later entries become $0, $1
        // and so on. {"ls -l", "x"} runs "ls -l" with $0 set to "x".
        cmds.add("/bin/sh");
        cmds.add("-c");
        for (String c : commands) {
            cmds.add(c);
        }
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(cmds);
            processBuilder.directory(new File(installDir));
            processBuilder.redirectErrorStream(true);
            // Output is discarded, so an unread pipe cannot fill up and stall the child process.
            processBuilder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
            Process process = processBuilder.start();
            if (blocking) {
                try {
                    // Only blocking calls wait. An interrupt ends the wait early and restores the
                    // thread's interrupt flag.
                    process.waitFor();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            process.getErrorStream().close();
        } catch (IOException ioe) {
            System.out.println("Error Occured at call to runExternal:\n" + ioe.getMessage());
        }
    }

    public String getServerMode() {
        // Fed into verifyServer as the sn parameter and as part of both hashes; the server must
        // reply for this same value.
        return "Server/Local";
    }

    /**
     * Opened on first write and reused afterwards; it is reset to null after any failure so the
     * next write reopens it.
     */
    jssc.SerialPort serialPort = null;

    public void showCustomerDisplay(String name, String cost) {
        logIfDebug("CustomerDisplayData: " + name);
        // Writes only when the config value usecustomerdisplay equals 1; any other value skips the
        // display.
        if (config.getInt("usecustomerdisplay") == 1) {
            writeCustomerDisplay(name, cost);
        }
    }

    public void showDisplayWelcome() {
        logIfDebug("Show Display Welcome Message");
        if (config.getInt("usecustomerdisplay") == 1) {
            writeCustomerDisplay(config.getProperty("customerdisplaywelcomemessage"), null);
        }
    }

    public void showDisplayThankYou() {
        logIfDebug("Show Display Thank You Message");
        if (config.getInt("usecustomerdisplay") == 1) {
            writeCustomerDisplay(config.getProperty("customerdisplaythankyoumessage"), null);
        }
    }

    private void writeCustomerDisplay(String name, String cost) {
        byte clearDisplay = 0xC;
        try {
            // The first write opens the port named in config at 9600 baud, 8 data bits, 1 stop bit
            // and no parity, then sends a fixed setup sequence once.
            if (serialPort == null) {
                //create a new instance
                serialPort = new jssc.SerialPort(config.getProperty("customerdisplaycomport"));
                serialPort.openPort();
                serialPort.setParams(jssc.SerialPort.BAUDRATE_9600,
                        jssc.SerialPort.DATABITS_8,
                        jssc.SerialPort.STOPBITS_1,
                        jssc.SerialPort.PARITY_NONE);
                serialPort.writeByte((byte) 2);
                serialPort.writeBytes("H".getBytes());
                byte opr = 0x43; //67
                serialPort.writeByte(opr);
                serialPort.writeBytes("H".getBytes());
                serialPort.writeByte((byte) 1);
            }
            // clear the display, then write the first line and the optional second line
            serialPort.writeByte(clearDisplay);
            serialPort.writeString(name);
            // The cost goes on a second line only when it is non-empty, after two separator bytes;
            // welcome and thank-you texts pass null.
            if (cost != null && !cost.isEmpty()) {
                serialPort.writeByte((byte) 10);
                serialPort.writeByte((byte) 13);
                serialPort.writeString(cost);
            }
        } catch (Exception ex) {
            System.out.println("writing to ouptut" + ex.getMessage());
            // Closing and clearing the port makes the next call reopen it and resend the setup
            // sequence.
            if (serialPort != null) {
                try {
                    serialPort.closePort();
                } catch (Exception e) {
                }
                serialPort = null;
            }
        }
    }
}
