package unnamed;
import java.awt.BorderLayout;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.ResultSet;
import java.util.Date;

import client.BrowserWindow;
import javafx.application.Platform;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.text.Document;

/**
 * Main window that switches between the desktop pane and the embedded browser client, and runs
 * shell commands for updates and certificate generation.
 */
public class MainFrame extends BaseFrame{
//Variable specific to client and server execution managers
private boolean panelVisible = false;
private boolean clientLoaded = false;
BrowserWindow client;
private boolean clientShown = false;
private JTextArea logArea;
private javax.swing.JPanel backgroundPanel;
private javax.swing.JDesktopPane desktopPane;
private javax.swing.JPanel bottomPanel;
protected DesktopController desktopController;
	


private void installUpdate(String updateName){
	if(JOptionPane.showConfirmDialog(null, "This Action will stop the application it self, \n"
			+"then install the update and restart the application. \n"
			+"Any user currently logged in will be logged out \n"
			+"and any unsaved/uncompleted transaction(s) will be lost!!!\n"
			+" Are you sure?\n", "Confirm Update Install", JOptionPane.YES_NO_OPTION)==0){
		try{
			String updateDirPath = workingDir+ "" +fileSeparator+ "updates" +fileSeparator;
			File updatePackage = new File(updateDirPath + fileSeparator + updateName);
			if(updatePackage.exists() == false){
				throw (new Exception("Update File not found"));
			}

			// A name without "_" or with non-numeric parts throws here, and the catch below shows
			// that message instead.
			String name = updatePackage.getName().replace(".jar", "");
			String[] sname = name.split("_");
			float verNo = Float.parseFloat(sname[0]);
			int versionNo = Integer.parseInt(sname[1]);
			
			// Update files are named "<version>_<build>.jar", so "2.5_14.jar" gives version 2.5
			// and build 14. Anything not newer than the running version and release level,
			// including an equal one, is refused.
			if(appVersion > verNo || (appVersion == verNo && releaseLevel >= versionNo)){
				throw (new Exception("Available Update: Version:" + verNo + " Build:" + versionNo + " is older than the current version"));
			}
							
			//The update cannot be installed when the servers are running, so we make sure they are not running.
			stopServers2();
			if(flagAo){
				this.stopDatabase(0);
			}
			refreshStatus();
			if(flagAn || flagAo){
				throwError("Could not stop the application server");
			}
			
			//Perform the update installation command (run the file)
			switch(osType){
			case Windows:
				// The installer is started without waiting, so this method returns while it runs.
				runCommand(new String[]{" cd " +mysqlBinPath
				, "javaw.exe -jar " + updatePackage.getPath()
				, "exit"}, "", false);
				break;
			case Linux:
				runBashCommand (new String[]{" cd " +mysqlBinPath
				, "javaw -jar " + updatePackage.getPath()
				, "exit"}, "", false);
				break;
			default:	
			}
		}catch(Exception ex){
			showError(ex.getMessage());
		}
	}
}

public @Override void setWaitCursor(String message){
	
}

public @Override void setDefaultCursor(){
	
}

/**
 * Probes every second port from startPort until one does not answer, e.g. with 8080 and 8082
 * taken, 8084 is returned. Any IOException in the probe counts as the port being taken.
 */
protected int findFreePort(int startPort){
	int port = startPort;
	boolean trying = true;
	while(trying){
		try{
			boolean portAlive = pingServer (serverHost, port);
			if(portAlive){
				throw (new IOException("Port in use"));
			}
			//This means that I found the available port to use
			trying = false;
		}catch(IOException ex){
			logInfo("Port:" + port + " is already taken.  trying another port.");
			port = port + 2;
		}
	}
	
	//After the search is completed, let's return the port
	return port;
}
/**
 * Each message goes to both the on-screen log and the error log file with the same timestamp.
 */
public @Override void logInfo(String message){
	String time = formatTimeOf(new Date().getTime());
	logArea.append("\n" +time+ "\t" + message);
	scrollLogToEnd();
	writeErrorLog("\n" +time+ "\t" + message);
}

public @Override void printDebug(String message){
	String time = formatTimeOf(new Date().getTime());
	logArea.append("\n" +time+ "\t" + message);
	scrollLogToEnd();
	writeErrorLog("\n" +time+ "\t" + message);
}

public void scrollLogToEnd(){
 Document doc = logArea.getDocument();
 // An empty selection at the end moves the caret there, and the text area scrolls it into view.
 logArea.select(doc.getLength(), doc.getLength());
}

protected void runCommand(String[] commands, String processMsg, boolean wait) {
	Process process = null;    	
	
	// Commands go to the shell's standard input one line at a time and are flushed each time so
	// the shell runs them in order. Callers end the list with "exit"; without it the shell stays
	// open, and with wait set, waitFor would block.
	try {
		setWaitCursor(processMsg);
		
		ProcessBuilder pb = new ProcessBuilder("cmd.exe");
		pb.directory(new File(workingDir));
		pb.redirectErrorStream(true);
		process = pb.start();
		
		BufferedWriter processinput = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
		
		for (String command: commands) {
			// A command whose write fails is skipped and the rest are still sent.
			try {
				if(debugEnabled){logDebugIfEnabled(command);}
				processinput.write(command);
				processinput.newLine();
				processinput.flush();
			} catch (IOException ex) {
				if(debugEnabled){
					System.out.println(ex);
				} 
				continue;
			}
		}//End for

		//Wait for the process if wait is true
		if(wait){			
			try{
				process.waitFor();
			}catch(InterruptedException ex){
				// Restores the interrupt flag so callers can still see the interruption.
				Thread.currentThread().interrupt();
			}
		}
		
		//Close the error stream of the process
		process.getErrorStream().close();
		
	} catch (IOException ex) {
		logInfo("Error Occured :" + "\n" +ex.getMessage());
	}finally{
		setDefaultCursor();
	}
}    

protected void runBashCommand(String[] commands, String processMsg, boolean wait) {
	// Same protocol as runCommand, but through bash, without cursor changes, and with errors
	// printed to the console instead of the log.
	Process process = null;    	
	
	try {
		ProcessBuilder pb = new ProcessBuilder("/bin/bash");
		pb.directory(new File(workingDir));
		pb.redirectErrorStream(true);
		process = pb.start();
		
		BufferedWriter processinput = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
		
		for (String command: commands) {
			try {
				processinput.write(command);
				processinput.newLine();
				processinput.flush();
			} catch (IOException ex) {
				if(debugEnabled){System.out.println(ex);} 
				continue;
			}
		}//End for

		//Wait for the process if wait is true
		if(wait){			
			try{
				process.waitFor();
			}catch(InterruptedException ex){
				Thread.currentThread().interrupt();
			}
		}
		
		//Close the error stream of the process
		process.getErrorStream().close();
	} catch (IOException ex) {
		System.out.println("Error Occured at call to runExternal:" + "\n" +ex.getMessage());
	}
}    

public void showDialog(JDialog dialog) {
	dialog.setVisible(true);
}

public void refreshClient(){
	if(clientLoaded){
		// Runs on the JavaFX thread; nothing is queued until the client has been loaded once.
		Platform.runLater(new ProbeTask(this));
	}
}

public void showClient() {
	try{
		// The client is created only when flagAn, flagAp and flagAq are all set.
		if(flagAn && flagAp && flagAq){
			try{
				desktopPane.setVisible(false);
			}catch(Exception eb){
				//Do nothing.
			}
			if(clientLoaded){
				backgroundPanel.setVisible(true);
				backgroundPanel.grabFocus();
				clientShown = true;
				return;
			}
			client = new BrowserWindow();
			backgroundPanel.setLayout(new BorderLayout());
			backgroundPanel.add(client, BorderLayout.CENTER);
			backgroundPanel.setVisible(true);
			backgroundPanel.grabFocus();

			//load the client
			Platform.runLater(new StartServerTask(this, this));
			clientLoaded = true;
			clientShown = true;
		}else{
			showError("The Application is still loading or not ready");
		}
	}catch(Exception e){
	}
}

public void toggleClient(){
	if(clientLoaded){
		if(clientShown){
			clientShown = !clientShown;
			backgroundPanel.setVisible(false);
			try{
				desktopPane.setVisible(true);
			}catch(Exception eb){
				//Do nothing.
			}
	    }else{
	    	clientShown = !clientShown;
			if(flagAn && flagAp && flagAq){
				try{
					desktopPane.setVisible(false);
				}catch(Exception eb){
					//Do nothing.
				}
				backgroundPanel.setVisible(true);
			}
		}
	}else{
		showClient();
	}
	// Every toggle leaves the bottom panel hidden.
	panelVisible = false;
	bottomPanel.setVisible(panelVisible);
}

public void hideClient(){
	if(clientShown){
		clientShown = false;
		backgroundPanel.setVisible(clientShown);
		try{
			desktopPane.setVisible(true);
		}catch(Exception eb){
			//Do nothing.
		}
	}
}

public void hideMenuPanel(){
	if(clientLoaded){
		if(!clientShown){
			try{
				desktopPane.setVisible(false);
			}catch(Exception eb){
				//Do nothing.
			}
			panelVisible = false;
			bottomPanel.setVisible(panelVisible);
		}
	}else{
		showClient();
	}
}

public void showNotice (String msg){
	showMessageDialog(msg, "Notice", 0);
}

public void showMessageDialog (String msg, String title , int msgType){
	MainFrame mf = this;
	NoticeDialog dlg = new NoticeDialog(mf, msg, msgType);
	dlg.setTitle(title);
	dlg.setLocationRelativeTo(mf);
	showDialog(dlg);
}

public boolean generateCertificates(boolean askIp){
	try{
		// tempText keeps the company name after the first lookup, so later calls skip the query;
		// an empty name falls back to footerText plus "-Client".
		if(tempText.isEmpty()){
    		String sql = "SELECT `companyinfo`.* FROM `companyinfo` limit 1";
    		ResultSet rs = database.executeQuery(sql);
    		if(rs.next()){
    			tempText = rs.getString("CompanyName");
    		}else{
    			throw(new Exception("Database is empty or corrupted"));
    		}
    	}
    	if(tempText.isEmpty()){
    		tempText = footerText + "-Client";
    	}
		String ipAddresses = getLocalIpAddresses();
		if(ipAddresses.isEmpty()) {
			ipAddresses = "192.168.0.1,192.168.0.2";
		}
		if(askIp){
			String enteredAddresses = this.showInputDialog("Enter IPV4 addresses", 
					"Enter the IPv4 addresses to be used for security-certificate.\n" 
							+ "Separate the addresses by comma", ipAddresses);
			// A cancelled or empty entry keeps the detected or default addresses.
			if(enteredAddresses != null && !enteredAddresses.isEmpty()){
				ipAddresses = enteredAddresses.trim();
			}
		}
		String[] ipAddressA = ipAddresses.split(",");//IP Addresses are separated by commas
		
		String oscpath = workingDir + "" +fileSeparator+ "Server" +fileSeparator+ dbPrefix +fileSeparator+ "bin" +fileSeparator+ "keystore.inf";
		FileWriter fw = new FileWriter(new File(oscpath));
		StringBuilder szb = new StringBuilder();
		szb.append("changeit").append("\n")
		.append("changeit").append("\n")
		.append(ipAddressA[0]).append("\n")
		.append("APP-Server").append("\n")
		.append("").append(tempText).append("\n")
		.append("Lagos").append("\n")
		.append("Lagos").append("\n")
		.append("NG").append("\n")
		.append("y").append("\n")
		.append("").append("\n")
		.append("").append("\n");
		// Each line answers one keytool prompt in order, so adding or removing a line shifts every
		// later answer.
		fw.write(szb.toString()); fw.flush(); //Creates the key info file to be input to the keytool
		fw.close();
		
		oscpath = workingDir + "" +fileSeparator+ "Server" +fileSeparator+ dbPrefix + fileSeparator+ "bin" + fileSeparator+ "keystore2.inf";
		fw = new FileWriter(new File(oscpath));
		szb = new StringBuilder();
		szb.append("changeit").append("\n")
		.append("y").append("\n")
		.append("y").append("\n")
		.append("y").append("\n")
		.append("y").append("\n");
		fw.write(szb.toString()); fw.flush();
		fw.close();
		
		oscpath = workingDir + "" +fileSeparator+ "Server" +fileSeparator+ dbPrefix + fileSeparator+ "bin" + fileSeparator+ "openssl_c.cnf";
		fw = new FileWriter(new File(oscpath));
		szb = new StringBuilder();
		szb.append("[ req ]").append("\n")
		.append("default_bits            = 2048").append("\n")
		.append("default_md              = sha256").append("\n")
		.append("prompt                  = no").append("\n")
		.append("attributes              = req_attributes").append("\n")
		.append("distinguished_name      = client_distinguished_name").append("\n")
		.append("\n")
		.append("\n")
		.append("[ client_distinguished_name ]").append("\n")
		.append("countryName             = NG").append("\n")
		.append("stateOrProvinceName     = Lagos").append("\n")
		.append("localityName            = Ikeja").append("\n")
		.append("0.organizationName      = ").append(tempText).append("\n")
		.append("organizationalUnitName  = App-Server").append("\n")
		.append("commonName              = ").append(ipAddressA[0]).append("\n")
		.append("emailAddress            = sslca@acme.example").append("\n")
		.append("\n")
		.append("[ req_attributes ]").append("\n")//The Password of the certificate
		.append("challengePassword =changeit").append("\n")
		.append("unstructuredName=").append(tempText).append( " App-Server").append("\n")
		.append("\n")
		.append("").append("\n")
		//This is the x509 file version 3 extension
		.append("\n")
		.append("[ usr_cert ]").append("\n")
		.append("basicConstraints=CA:FALSE").append("\n")
		.append("subjectKeyIdentifier=hash").append("\n")
		.append("authorityKeyIdentifier=keyid,issuer:always");
		
		fw.write(szb.toString()); fw.flush();
		fw.close();
		
		oscpath = workingDir + "" +fileSeparator+ "Server" +fileSeparator+ dbPrefix + fileSeparator+ "bin" + fileSeparator+ "openssl_r.cnf";
		fw = new FileWriter(new File(oscpath));
		szb = new StringBuilder();
		szb.append("[ req ]").append("\n")
		.append("default_bits            = 2048").append("\n")
		.append("default_keyfile         = ../../../ClientRes/misc/rt_.psh").append("\n")
		.append("default_md              = sha256").append("\n")
		.append("prompt                  = no").append("\n")
		.append("distinguished_name      = root_ca_distinguished_name").append("\n")
		.append("x509_extensions = v3_ca").append("\n")
		.append("\n")
		.append("[ root_ca_distinguished_name ]").append("\n")
		.append("countryName             = NG").append("\n")
		.append("stateOrProvinceName     = Lagos").append("\n")
		.append("localityName            = Ikeja").append("\n")
		.append("0.organizationName      = Acme Group").append("\n")
		.append("organizationalUnitName  = ").append(footerText).append("\n")
		.append("commonName              = Acme Group Root CA").append("\n")
		.append("emailAddress            = sslrootca@acme.example").append("\n")
		.append("\n")
		.append("[ v3_ca ]").append("\n")
		.append("subjectKeyIdentifier=hash").append("\n")
		.append("authorityKeyIdentifier=keyid:always,issuer:always").append("\n")
		.append("basicConstraints = CA:true").append("\n")
		.append("\n")
		.append("[ ca ]").append("\n")
		.append("default_ca              = CA_default").append("\n")
		.append("").append("\n")
		.append("[ CA_default ]").append("\n")
		.append("dir                     = .").append("\n")
		.append("new_certs_dir           = .").append("\n")
		.append("database                = index").append("\n")
		.append("certificate             = ../../../ClientRes/misc/rt.psh").append("\n")
		.append("serial                  = serial").append("\n")
		.append("private_key             = ../../../ClientRes/misc/rt_.psh").append("\n")
		.append("x509_extensions         = usr_cert").append("\n")
		.append("name_opt                = ca_default").append("\n")
		.append("cert_opt                = ca_default").append("\n")
		.append("default_crl_days        = 365").append("\n")
		.append("default_days            = 3650").append("\n")
		.append("default_md              = sha256").append("\n")
		.append("preserve                = no").append("\n")
		.append("policy                  = policy_match").append("\n")
		.append("\n")
		.append("[ policy_match ]").append("\n")
		.append("countryName             = supplied").append("\n")
		.append("stateOrProvinceName     = supplied").append("\n")
		.append("organizationName        = supplied").append("\n")
		.append("organizationalUnitName  = optional").append("\n")
		.append("commonName              = supplied").append("\n")
		.append("emailAddress            = optional").append("\n")
		.append("").append("\n")
		.append("[ usr_cert ]").append("\n")
		.append("basicConstraints=CA:FALSE").append("\n")
		.append("subjectKeyIdentifier=hash").append("\n")
		.append("authorityKeyIdentifier=keyid,issuer:always").append("\n");
		
		if (ipAddressA.length > 0) {
			szb.append("subjectAltName = @alt_names").append("\n\n");
			szb.append("[alt_names]").append("\n");
			for (int i = 0; i < ipAddressA.length; i++) {
				szb.append("IP.").append(i+1).append(" = ").append(ipAddressA[i]).append("\n");
			}
		}
		
		fw.write(szb.toString()); fw.flush();
		fw.close();		
	}catch(Exception ef){
	}
	
	switch(osType){
	// wait is true so the script has finished with the input files before they are deleted below.
	case Windows:
		runCommand(new String[] {"cd " + workingDir +fileSeparator+ "Server" +fileSeparator+ dbPrefix + fileSeparator+ "bin", 
				"call ssl.bat", 
				"exit"}, "", true);
		break;
	case Linux:
		runBashCommand(new String[] {"cd " + workingDir +fileSeparator+ "Server" +fileSeparator+ dbPrefix + fileSeparator+ "bin", 
				"./ssl.sh", 
				"exit"}, "", true);		
		break;
	default:
	}
	
	//Let's delete all the ssl generation files
	new File(workingDir + "" +fileSeparator+ "Server" +fileSeparator+ dbPrefix + fileSeparator+ "bin" +fileSeparator+ "keystore.inf").delete();
	new File(workingDir + "" +fileSeparator+ "Server" +fileSeparator+ dbPrefix + fileSeparator+ "bin" +fileSeparator+ "keystore2.inf").delete();
	new File(workingDir + "" +fileSeparator+ "Server" +fileSeparator+ dbPrefix + fileSeparator+ "bin" +fileSeparator+ "openssl_c.cnf").delete();
	new File(workingDir + "" +fileSeparator+ "Server" +fileSeparator+ dbPrefix + fileSeparator+ "bin" +fileSeparator+ "openssl_r.cnf").delete();
	
	//Now, we see if cc.sh and root.der are in place
	boolean done = false;
	// Only the interactive path checks for cc.sh and root.der; otherwise success is returned
	// without checking.
	if(askIp){
		File cc = new File(workingDir +fileSeparator+ "Server" +fileSeparator+ "t" +fileSeparator+ "bin" +fileSeparator+ "cc.sh");
		if(cc.exists() && cc.length() > 0){
			cc = new File(workingDir +fileSeparator+ "Server" +fileSeparator+ "t" +fileSeparator+ "webapps" +fileSeparator+ "ROOT" +fileSeparator+ "root.der");
			if(cc.exists() && cc.length() > 0){
				done = true;
			}
		}
		if(!done){
			showWeirdNotice("There was an issue creating the Security Certificate\n Try recreating it later");
		}
	}else{
		//Without the check, we assume it is true.
		done = true;
	}
	
	return done;
}//End Method

}
