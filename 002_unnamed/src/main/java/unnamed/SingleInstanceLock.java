package unnamed;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileLock;
import javax.swing.SwingUtilities;

/**
 * One running manager per install folder (a lock on manager.lck there), and the manager's status
 * server on port 44331: the web application's ManagerClient sends "$$MANAGERCOMM$$" and gets
 * the "key=value" lines the manager last handed to update(), then the socket closes. A second
 * start of the program sends "$$ACTIVATE$$", which runs the activation task. The first status request
 * after the servers start (the web app's LicenseListener, or its TalkToManager page) marks the app ready.
 * Both are answered only to this machine (loopback); every other connection, from the other machines
 * of the shop too (the port listens on all addresses), is a backup-of-backups client: the manager's
 * handleConnection serves it (BackupClientHandler).
 */
public class SingleInstanceLock {
    public static final int PORT = 44331;
    static final SingleInstanceLock instance = new SingleInstanceLock();

    private static FileLock fileLock;
    private static ServerSocket serverSocket;
    private static Runnable activationTask;
    /** The manager: the web app's first status request after a start tells it the app is up (startServices). */
    static MainFrame owner;

    private volatile String status = "";

    /**
     * Takes the install folder's lock and starts the status server. False when another manager
     * of this install holds the lock (it is then asked to come forward).
     */
    public static synchronized boolean tryLock() {
        return tryLock(new File(System.getProperty("user.dir")));
    }

    static synchronized boolean tryLock(File installDir) {
        try {
            RandomAccessFile file = new RandomAccessFile(new File(installDir, "manager.lck"), "rw");
            FileLock lock = file.getChannel().tryLock();
            if (lock == null) {
                file.close();
                activateRunning();
                return false;
            }
            fileLock = lock;
        } catch (Exception e) { // OverlappingFileLockException: held in this JVM
            return false;
        }
        try {
            serverSocket = new ServerSocket(PORT, 50);
            Thread t = new Thread(SingleInstanceLock::serve, "manager-status-server");
            t.setDaemon(true);
            t.start();
        } catch (Exception e) {
            System.out.println("The status server could not listen on port " + PORT + ": " + e.getMessage());
        }
        return true;
    }

    public static void setActivationTask(Runnable task) {
        activationTask = task;
    }

    /**
     * The status to serve from now on.
     */
    public void update(ServerResponse response) {
        status = response.asText();
    }

    private static void activateRunning() {
        try (Socket s = new Socket(InetAddress.getByName("127.0.0.1"), PORT)) {
            s.getOutputStream().write("$$ACTIVATE$$\n".getBytes());
        } catch (Exception e) {
        }
    }

    private static void serve() {
        while (!serverSocket.isClosed()) {
            Socket s = null;
            try {
                s = serverSocket.accept();
                s.setSoTimeout(5000);
                String line = readLine(s.getInputStream());
                boolean local = s.getInetAddress().isLoopbackAddress();
                if (local && "$$MANAGERCOMM$$".equals(line)) {
                    OutputStream out = s.getOutputStream();
                    out.write(instance.status.getBytes());
                    out.flush();
                    if (owner != null && !owner.serverReady) {
                        owner.startServices(s);
                    }
                } else if (local && "$$ACTIVATE$$".equals(line) && activationTask != null) {
                    SwingUtilities.invokeLater(activationTask);
                } else if (owner != null) {
                    // A backup-of-backups client: the handler reads its key as the first line.
                    owner.handleConnection(replaying(s, line));
                    continue;
                }
                s.close();
            } catch (Exception e) {
                try { s.close(); } catch (Exception ignore) { }
            }
        }
    }

    /** A line read byte by byte, so that nothing after it is taken from the socket. */
    static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) >= 0 && c != '\n'; ) {
            line.append((char) c);
        }
        return line.toString();
    }

    /** The socket with its first line put back in front of what is still to be read. */
    private static Socket replaying(Socket s, String line) throws IOException {
        InputStream in = new SequenceInputStream(new ByteArrayInputStream((line + "\n").getBytes()), s.getInputStream());
        return new Socket() {
            @Override public InputStream getInputStream() { return in; }
            @Override public OutputStream getOutputStream() throws IOException { return s.getOutputStream(); }
            @Override public synchronized void close() throws IOException { s.close(); }
        };
    }
}
