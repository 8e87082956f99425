/*
 * Opens a target with the desktop: on Windows it passes the target to host.runWindowsCommand, on
 * Linux it runs "xdg-open" plus the target through host.runExternal, and for any other osType it
 * does nothing.
 */
package client;

class OpenFileTask implements Runnable {

    final String target;
    final BrowserWindow host;

    OpenFileTask(BrowserWindow host, String target) {
        this.host = host;
        this.target = target;
    }

    @Override
    public void run() {
        switch (host.osType) {
            case Windows:
                host.runWindowsCommand(target);
                break;
            case Linux:
                host.runExternal(new String[]{"xdg-open " + target}, "Processing", false);
                break;
        }
    }
}
