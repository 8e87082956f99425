/*
 * Opens the root URL of the local HTTP server on httpPort in the owner's client, ignoring any
 * exception.
 */
package unnamed;

class ProbeTask implements Runnable {
    final MainFrame owner;

    ProbeTask(MainFrame owner) {
        this.owner = owner;
    }

    public void run() {
        try {
            String url = "http://127.0.0.1:" + owner.httpPort;
            owner.client.openUrl(url);
        } catch (Exception e) {
        }
    }
}
