package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Communicates with the software Daemon 
 *
 */
public class ManagerClient {

    public static String databaseType = "mysql";

    public static String productName = "POSRevolution";
    public static String schemaName = "POSRevolution";


    /**
     * Asks the local software manager for its status.
     *
     * @return the response lines, or null if the manager cannot be reached
     */
    public static String queryManager() {
        // Connects to port 44331 on loopback, sends one "$$MANAGERCOMM$$" line, and reads until
        // the manager closes the connection. The lines are rejoined with "\n". Any I/O failure
        // returns null, which ManagerStatus treats as the manager being unreachable.
        try {

            Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), 44331);
            
            OutputStream out;
            
            out = socket.getOutputStream();

            // getBytes uses the platform default charset.
            out.write("$$MANAGERCOMM$$\n".getBytes());

            // collected response
            String result = "";
                
            // init reader for the socket stream             
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));            
            
            String resultLine;
            while ((resultLine = in.readLine()) != null) {
                result = result + resultLine + "\n"; 
            }

            return result;
            
        } catch (UnknownHostException u) {     
           return null;
        } catch (IOException u) {          
            return null;
        }
    }
}
