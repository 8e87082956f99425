/*
 * Runnable that asks the owner's client to show the reply for the given url in a new tab.
 */
package unnamed;

class MessageTask implements Runnable {
    final String url;
    final MainFrame owner;

    MessageTask(MainFrame owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    public void run() {
        owner.client.showReplyInNewTab(url);
    }
}
