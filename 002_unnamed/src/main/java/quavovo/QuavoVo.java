/*
 * Sets up the inherited MainFrame with fixed values in its constructor: log level, SSL and debug
 * flags, icons, texts and URLs. It reports its own class file as the view resource, and main
 * starts the application with this frame.
 */
package quavovo;

import javax.swing.ImageIcon;

import unnamed.MainFrame;

public class QuavoVo extends MainFrame{
    
    public QuavoVo() {
        super();
        logLevel = 1;
        useSsl = false;
        debugEnabled = false;
        // The image paths are resolved relative to this class's package, so the images folder must
        // sit under quavovo on the classpath.
        this.setIconImage(new ImageIcon(getClass().getResource("images/pos.png")).getImage());
        image2PngPath = getClass().getResource("images/pos2.png").toExternalForm();
        webAppPath = "";
        footerText = "AcmeSuite";
        taglineText = "The only software your business need";
        licenseText = "www.vendor.example";
        gitUrl = "https://server.vendor.example/app";
        u4seUrl = "http://localhost/erprevonline/erprev";
        gitLastBuildDate = "2016-01-11";
    }    
    @Override protected final String getViewResource() {
        return "quavovo/QuavoVo.class";
    }
    public static void main(String[] args) {
        // initializeApplication runs before the frame is constructed, and launchApplication then
        // receives the finished instance.
        initializeApplication();
        launchApplication(new QuavoVo());
    }
}
