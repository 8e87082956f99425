/*
 * Starts the owner's client only when the server is running, the app is deployed and the server is
 * ready. It passes footer and version info, the peer frame, and the local HTTP URL.
 */
package unnamed;

class StartServerTask implements Runnable {
    final MainFrame peer;
    final MainFrame owner;

    StartServerTask(MainFrame owner, MainFrame peer) {
        this.owner = owner;
        this.peer = peer;
    }

    public void run() {
        if (owner.serverRunning && owner.appDeployed && owner.serverReady) {
            owner.client.setInfo(owner.footerText, owner.appVersion + "." + owner.releaseLevel);
            owner.client.start(peer, owner.workingDir, "http://127.0.0.1:" + owner.httpPort, owner.debugEnabled);
        }
    }
}
