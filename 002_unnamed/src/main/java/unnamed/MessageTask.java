package unnamed;

class MessageTask implements Runnable {
    final String message;
    final MainFrame owner;

    MessageTask(MainFrame owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    public void run() {
        owner.client.showReplyInNewTab(message);
    }
}
