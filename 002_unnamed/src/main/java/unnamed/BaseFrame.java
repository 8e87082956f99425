package unnamed;

import java.awt.Cursor;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class BaseFrame extends JFrame {
    
    public OperatingSystem osType = OperatingSystem.Windows;
    protected int logLevel = 1;
    protected boolean useLocalServer = false;
    protected int backupFrequency = 2;
    protected boolean useSsl = false;
    protected boolean debugEnabled = false; //For Debug mode
    protected boolean useTomcat = true;
    
    protected String tomcatDir = "t"; 
    protected String mysqlDir = "mysql";
    protected String serverHost = "127.0.0.1"; 
    protected String webAppHost = "127.0.0.1"; 
    protected String localHostName = "localhost";
    protected int httpPort = 80;
    protected int httpsPort = 81;
    protected int shutdownPort = 6000;
    protected int mysqlPort = 0;
    protected String javaBinPath = "C:\\Program Files\\Java\\jre7\\bin\\";
    protected String revDbName = "pos_rev";
    protected String adminDbName = "pos_admin";
    protected String demoDbName = "pos_demo";
    protected String tempDbName = "pos_temp";
    protected boolean autoBackup = false;
    protected ServerResponse connSettings ;
    protected ServerResponse backupSettings ;
    protected DatabaseClient database;
    protected String workingDir = ""; 
    protected static String fileSeparator = System.getProperty("file.separator");
    protected String lastFilePath = null; 
    protected String webAppPath = ""; 
    protected String footerText = ""; 
    protected String taglineText = "The only software your organization needs"; 
    protected String licenseText = ""; 
    protected String contactUrl = "http://portal.example/contact/"; 
    protected String lastError = ""; 
    protected String lastWarning = ""; 
    protected String gitUrl = ""; 
    protected String u4seUrl = ""; 
    protected String gitLastBuildDate = ""; 
    protected String imagePngPath = "images/pos.png"; 
    protected String iconPath =  "images/pos.ico"; 
    protected String image2PngPath =  "images/pos2.png"; 
    protected String orgName = "Organization's Name"; 
    
    protected boolean showBusinessType = true;
    protected boolean showMultiOffice = true;
    
    //Variables Common To All Frames
    protected String dbUser;
    protected String dbPassword;
    protected String dbSchema;
    protected String dbHostLabel;
    protected float appVersion = 2.9f;
    protected int releaseLevel = 1;
    protected String lastBackupStamp = "0";
    protected boolean restoreFlag = false;
    protected boolean importFlag = false;
    protected boolean exportFlag = false;
    protected boolean syncFlag = false;
    protected boolean updateFlag = false;    
    protected String licenseCode = "0";
    protected boolean trialMode = false;  
    protected String customerName = "";
    protected Calendar startDate = null ;
    protected Calendar endDate = null ;
    protected String serialText = "";
    protected long backupKey = 0;
    protected int retentionCount = 0;   
    protected String tempText = "";
        
    // Key passed to CryptoUtil to obtain the password for encrypted files
    private final String encryptionKey = "Pn0uLlczP3lqM24t";
    
    protected String lineBreakMarker = "\u00ac\n" ;     
    
    protected String userDir = System.getProperty("user.dir"); 
    
    protected boolean licenseExpiredShown = false; 
    protected boolean databaseRenamed = false;
    protected boolean keysProtected = false;
    protected boolean reservedFlag = false;
    protected boolean internetAvailable = false;
    protected boolean noInternet = false;
    protected boolean hasMail = false;
    protected boolean dailyLimitExceeded = false;
    protected boolean notServiced = false;
    protected boolean spareFlag = false;
    
    private FileWriter errorLogWriter = null;
     protected NumberFormat numberFormat = NumberFormat.getInstance();
     
     protected String dateFormatPattern = "dd-MMM-yyyy"; 

    private static final Pattern nonAsciiPattern = Pattern.compile("[^\\x00-\\x7f]");
          
    protected String lastBackupDate = "";

    protected String showInputDialog(String title, String message, String defaultValue) {
        InputDialog d = new InputDialog(this);
        d.setLocationRelativeTo(this);
        d.setDialogTitle(title);
        d.setMessage(message);
        d.setDefaultValue(defaultValue);
        d.setVisible(true);
        return d.getInputValue();
    }
    
    protected String showMultiInput(String title, String message, String defaultValue) {
        return createMultiInputDialog(title, message, defaultValue).getInputValue();
    }

    protected MultiInputDialog showMultiInputPair(String title, String defaultValue) {
        return createMultiInputDialog(title, null, defaultValue);
     
    
    }
    protected MultiInputDialog createMultiInputDialog(String title, String message, String defaultValue) {
        MultiInputDialog d = new MultiInputDialog(this);
        d.setLocationRelativeTo(this);
        d.setDialogTitle(title);
        d.setMessage(message);
        d.setDefaultValue(defaultValue);
        d.setVisible(true);
        return d;
    }
    
    protected void runCmd(String commands) {
        String command = "cmd.exe";
        try {
            ProcessBuilder p = new ProcessBuilder(command, "/c", commands);
            p.redirectErrorStream(true);
            Process process = p.start();
        } catch (IOException e) {
            logInfo("Error Occured :\n" + e.getMessage());
        }
    }
    
    protected void runShell(String command){
        String[] cmd = {"/bin/sh","-c",command};
         try {
            ProcessBuilder p = new ProcessBuilder(cmd);
            p.redirectErrorStream(true);
            Process process = p.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            // Drain the process output
            while((line = reader.readLine()) != null){
            }
            reader.close();
        } catch (IOException e) {
            System.out.println("Error Occured at call to runExternal:\n" + e.getMessage());
        }
    }
    
    protected void onIntArray(int[] iarray){
        
    }
    
    protected String getViewResource(){
        return "erprevguibase/GUIViewBase.class";
    }
    
    protected void initWorkingDir(){
        workingDir = userDir;
        String ts =  getClass().getClassLoader().getResource(getViewResource()).getFile();
        try{
            String path = ts.substring(0, ts.indexOf(".jar"));
            path = path.replace("/", fileSeparator).replace("\\", fileSeparator);
            path = path.substring(0, path.lastIndexOf(fileSeparator)); // strip the jar name
            path = path.substring(path.indexOf(fileSeparator)+1);
            if(osType == OperatingSystem.Linux){
                path = fileSeparator + path ;
            }
            workingDir = path;
        } catch(Exception e){
        }
        logInfo("Working Dir: "+ workingDir);
    }    

    
    // ------------------------------------------------------------------------
    /**
     * Prints message if value is true for the public variable <code>debugEnabled</code> of this frame.
     * @param mstr The message to print. 
     */
    protected  void debugIfEnabled(String mstr)
    {
        if(debugEnabled){
            logDebugIfEnabled(mstr);
        }
    
    }
    
    
    public  void logInfo(String mStr){
        // No-op here; subclasses may override.
    }
    
    
    public void printDebug(String str){
    }

    //=== Logging Functions
    public void logDebugIfEnabled(final String txt) {
        if(debugEnabled){
            printDebug(txt);
        }
    }

    public void logException(Exception ex) {
        if (debugEnabled) ex.printStackTrace(System.out);
    }
    
    protected void throwError(String errMsg) throws Exception{
        throw new Exception(errMsg);
    }
    
    protected boolean isNull(Object o){
        return o == null;
    }
    
    protected  boolean isBlank(String mStr)
    {
        return (mStr == null) || mStr.trim().isEmpty();
    }

    protected  boolean notBlank(String mStr)
    {
        return !isBlank(mStr);
    }
    
    protected float parseFloatValue(String mStr)
    {
                return Float.parseFloat(mStr);  
    }
    
     public static int parseIntValue(String mStr)
    {         
         return Integer.parseInt(mStr);  
    }
     
    public static long parseLongValue(String mStr){
        try {
            return Long.parseLong(mStr);

        } catch(Exception e) {
            //Integer not valid
            return 0;
        }
    }
    
    public static boolean parseBooleanValue(String str) {
        if (str == null) return false;
        if(str.equals("1")) return true;
        if(str.equals("0")) return false;
        if(str.equals("")) return false;
        return Boolean.parseBoolean(str);
    }
    
     // ------------------------------------------------------------------------
    /**
     * Gets the AES encryption key from its hex representation.
     * @return AES encryption key as <code>javax.crypto.spec.SecretKeySpec.</code>
     */
    protected final SecretKeySpec getAesKey(){
        return new SecretKeySpec(hexToBytes("4951716a6f53685a6653624555766230"), "AES");
    }

    // ------------------------------------------------------------------------
    /**
     * Gets the AES encryption IV from its hex representation.
     * @return AES encryption IV as <code>javax.crypto.spec.IvParameterSpec.</code>
     */

    protected final IvParameterSpec getAesIv(){
        return new IvParameterSpec(hexToBytes("45737379367076354a347a7a74446533"));
    }

     /**
     * Encrypt [text] using AES Algorithm.
     * @param text The text to be encrypted.
     * @return The Hex String of the encrypted text.
     * @throws Exception 
     */
     
    protected final String encryptText(String text)throws Exception
    {
        try{
            Cipher ce = Cipher.getInstance("AES/CBC/NoPadding");
            ce.init(Cipher.ENCRYPT_MODE,getAesKey(),getAesIv());
            text = padText(text);
            return toHex(ce.doFinal(text.getBytes()));
        } catch(Exception e){
            if(debugEnabled){            
                throw new Exception("Invalid Key Format" + e.getMessage());
            } else{
                throw new Exception("");
            }
        }
    }
    
    /**
     * Reads Hex text and returns decrypted text using AES Algorithm.
     * @param str The Hex text to be decrypted.
     * @return The Decrypted text.
     * @throws Exception Exception: Invalid Key Format
     */
    
    protected final String decryptText(String str)throws Exception{
        if(notBlank(str)){
            try{
                Cipher de = Cipher.getInstance("AES/CBC/NoPadding");
                de.init(Cipher.DECRYPT_MODE,getAesKey(),getAesIv());            
                byte[] arr = de.doFinal(hexToBytes(str));
                String tmpText = new String(arr);
                // Remove the space padding added before encryption
                return tmpText.trim();
            } catch(Exception e){
            if(debugEnabled){
                throw new Exception("Invalid Key Format" + e.getMessage());
            }else{
                throw new Exception("");
            }
        }
        }else{
            return "";
        }
} 
    /**
     * This method converts byte array to hex string
     * 
     * Returns null if "bArray" is "null"
     */
    protected String toHex(byte[] bArray) {
        if (null == bArray) {
            return null;
        }

        int iLen = bArray.length;
        StringBuilder stringBuilder = new StringBuilder("");

        for (int i = 0; i < iLen; ++i) {
            final int iTmp = (int) bArray[i] & 0xff;
            if (iTmp < 0x10) { // if hex char is 1 character instead of 2
                stringBuilder.append('0');
            }
            stringBuilder.append(Integer.toHexString(iTmp));
        }
        return stringBuilder.toString();
    }
    
    protected String padText(String text){
        char paddingChar = ' ';
        int size = 16;
        int x = text.length() % size;
        int padLength = size - x;
        
        for (int i = 0; i < padLength; i++)
        {
            text += paddingChar;
        }
        return text;
    }
    
    protected byte[] hexToBytes(String hexText){
        if(null == hexText){
            return null;
        }
        if(hexText.length() < 2){
            return null;
        }
        int len = hexText.length()/2;
        byte[] bytes = new byte[len];
        for (int i=0; i<len; i++){
            bytes[i] = (byte) Integer.parseInt(hexText.substring(i*2, (i*2)+2), 16);
        }
        return bytes;
    }
    
    protected String removeTrailingChar(String text,char c) {
        if(text == null){
            return null;
        }
        if(text.charAt(text.length() - 1) == c ) {
            return text.substring(0, text.length() - 1);
        }
        return text;
    }
    
    protected String trimOrNull(String ntext){
        if(null == ntext){
            return null;
        } else{
            return ntext.trim();
        }
    }
    
    /**
     * Hashes the text with the Secure-Hash-Algorithm (SHA).
     * @param plainText
     * @return Hash of plain text converted to hexadecimal String
     */
    protected String sha1Hash(String plainText){
                MessageDigest m;
        try {
            String hashtext = null;
            m = MessageDigest.getInstance("SHA");
            m.update(plainText.getBytes(), 0, plainText.length());
            hashtext = new BigInteger(1, m.digest()).toString(16); //toHex
            while(hashtext.length() < 40){
            hashtext = "0" +hashtext; //pad
            }
            return hashtext;
        } catch (Exception ex) {
            if(debugEnabled) logException(ex);
            return plainText.hashCode() + "";
        }
        
    }
    
     
    /**
     * This method reads the contents of a text file and returns as a String
     * @param fileName The file path to read
     * @return String object of the file's content else return null.
     */
    
    protected String readFileContent(String fileName)
    {            
        return readFileText(new File(fileName));
    }
    
    protected String readFileText(File file){
            String fileStr = null;        
        try
            (
                BufferedReader in = new BufferedReader(new FileReader(file))
            )
        {
            String line = in.readLine();
            while (line != null)
            {
                if(null == fileStr){
                    fileStr = line;
                } else{
                    fileStr = fileStr + "\r\n" + line;
                }
                line = in.readLine();
            }
            return fileStr;
        }
        catch (Exception ex)
        {
            if (debugEnabled) logDebugIfEnabled("File Reading Failed:" + ex.getMessage());
            return null;
        }
     } 
     // Helper for logging errors
    protected void logSqlException(SQLException ex) {
        SQLException e = ex;
        while (e != null) {
            if (debugEnabled) logDebugIfEnabled(e.toString());
            e = e.getNextException();
        }
    }
    
    /**
     * Redirects System.out and System.err to this frame's console stream.
     */
    protected void redirectConsoleOutput() {
        LogOutputStream out = new LogOutputStream(this);
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(out, true));
    }
    
    
    public void showWeirdNotice(String m){
        showWarning(m, "Weird Notice") ;
    }
    
    public void showWarning(String m, String ttl){
        showDialogOfType(m, ttl, JOptionPane.WARNING_MESSAGE);
    }
    
    /**
     * Show an error dialog with title "Error"
     * @param m the message
     */
    public void showError(String m){
        showDialogOfType(m, "Error", JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Show an error dialog with specified title
     * @param m the message
     * @param ttl the title
     */
    public void showErrorTitled(String m, String ttl){
        showDialogOfType(m, ttl, JOptionPane.ERROR_MESSAGE);
    }
    
    
     /**
     * Show an message dialog with title "Message"
     * @param m the message
     */
    public void showMessage(String m){
        showDialogOfType(m, "Message", JOptionPane.INFORMATION_MESSAGE);
    }
    
    /**
     * Show an message dialog with title "Message" and custom message type.
     * @param m the message
     */
    public void showMessageWithType(String m, int msgType) {
        showDialogOfType(m, "Message", msgType);
    }
    
    public void showDialogOfType(String message, String title, int msgType){
        JOptionPane.showMessageDialog(this, message, title, msgType);
    }
    
    public boolean confirmPlease(String msg){
        return confirmDialog(msg, "Please Confirm");
    }
    
    public boolean confirmDialog(String dmsg, String dttl){
        return confirmWithType(dmsg, dttl, JOptionPane.YES_NO_OPTION) ;            
    }
    
    public boolean confirmWithType(String confMsg, String confTtl, int confType){
        int response = JOptionPane.showConfirmDialog(this, confMsg, confTtl, confType); 
        return response == JOptionPane.YES_OPTION ;
    }
    
    public int showOptionDialog(String questionStr, String titleStr, String[] choicesArray){
    Object[] options = choicesArray;

    return JOptionPane.showOptionDialog(this, questionStr ,titleStr, JOptionPane.DEFAULT_OPTION, 
        JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
    }

    
        //Error Logging. The methods here are accessible throughout the lifetime of an application and are not necessarily specific to one form!
     
    public void writeErrorLog(String txt){
        try
        {
            if(null == errorLogWriter)
            {
                String errfile = workingDir + ""+fileSeparator+"msg_error.log";
                errorLogWriter = new FileWriter(errfile,true);
                errorLogWriter.write("\n\n" + currentDateTime());
            }
            errorLogWriter.write(txt);
            errorLogWriter.flush();
        }catch(Exception e){
          
        }
    }
    public void logTimestampedError(String text){
        writeErrorLog("\n" + formatTimeOf(new java.util.Date().getTime()) + "\t" +text);
    }
    
    public void closeErrorLog()
    {
        try{
            if(null != errorLogWriter){
                errorLogWriter.close();
                errorLogWriter = null;
            }
        }catch(Exception epln){  
        }
    }
    
    /**
     * @see void writeFile(File file, String text) 
     * @param filePath
     * @param text 
     */
    protected void writeFileText(String filePath, String text){
        writeFile(new File(filePath), text);
    }
    
     // ========================================================================
    /**
     * Writes a text file to disk, followed by a newline.
     * @param file The <code>java.io.File</code> to be written to.
     * @param text The String content of the file.
     */
    protected void writeFile(File file, String text) {
        writeFileAppend(file, text, false);
    }

    /**
     * Writes a text file to disk, followed by a newline.
     * @param file The <code>java.io.File</code> to be written to.
     * @param txt The String content of the file.
     * @param append boolean flag to set whether to append content or create new.
     */
    protected void writeFileAppend(File file, String txt, boolean append)
    {
        try (FileWriter out = new FileWriter(file, append))
        {
            out.write(txt);
            out.write("\n");
            out.close();
        }
        catch (Exception e)
        {
            logInfo("Problem saving disk file: " + e.getMessage());  //$NON-NLS-1$
        }
    }
    
    protected boolean copyFile(String outFile, String inFile){
        boolean b = true;
        int bufSiz = 1048576;//1 MB = 1,048,576 Bytes
        OutputStream out = null;
        InputStream in = null;
        int bytes_or_errno = 0;
        try{
            File fout = new File(outFile);
            if(!fout.isFile()){fout.createNewFile();}
            in = new BufferedInputStream(new FileInputStream(inFile),bufSiz);
            out = new FileOutputStream(outFile,true);
            byte []buf = new byte[bufSiz];
            while((bytes_or_errno = in.read(buf)) > 0){
                out.write(buf, 0, bytes_or_errno);
            }
        }catch(Exception e){
            b = false;
        } finally{
            if(null != out)try{ out.close();out=null;} catch(IOException e){}
            if(null != in)try{ in.close();in=null;} catch(IOException e){}
        }
        return b;
    }
    /**
     * Delete folder and its content recursively
     * @param directory
     * @return 
     */
    public static boolean deleteRecursively(File directory) {
        if (!directory.exists()) return false;

        if (directory.isDirectory()) {
            for (String fileName : directory.list()) {
                if (!deleteRecursively(new File(directory, fileName))) return false;
            }
        }
        boolean b = false;
        try{b = directory.delete();}catch(Exception e){}
        return b;
    }
    
        /**
     * Get the content of an encrypted text from file 'filePath' and return.
     * @param filePath 
     * @return The clear text
     */
    protected String readDecryptedFile(String filePath){
        String tmpStr = "";
        try{
            decryptFile(filePath);
            tmpStr = readFileContent(filePath + ".tmp");       
            new File(filePath +".tmp").delete(); //Delete decrypted file
        }catch(Exception ex){
           
        }
        return tmpStr;
    }
    
    /**
     * This method decrypts the specified file and returns path to created file
     * @param filePath
     * @return filePath+".tmp" (or the decrypted file).
     */
    protected String prepareDecryptedFile(String filePath){
        String tmpStr = "";
        try{
            decryptFile(filePath);
            tmpStr = filePath +".tmp";       
        }catch(Exception ex){ }
        return tmpStr;
    }
    
        /**
     * Encrypts a file in place: the encrypted zip replaces the file at (filePath).
     * @param filePath
     * @throws IOException 
     */
    protected void encryptFile(String filePath) throws IOException{
        String outZipFile = filePath+".zip";
        boolean b = zipFiles(filePath,outZipFile, CryptoUtil.derivePassword(encryptionKey)); 
        if(!b){
            if(debugEnabled){
                throw new IOException("Could not encrypt  file");
            } else{
                throw new IOException("");
            }
        }
        new File(filePath).delete(); //delete the original file
        new File(outZipFile).renameTo(new File(filePath)); //rename the zip to the original name
    }
    
    /**
     * This method decrypts specified zip file. It returns a *.tmp
     * file, of the same name as the specified. The file will have to be 
     * subsequently deleted.
     * 
     * @param filePath
     * @throws IOException
     */
    protected void decryptFile(String filePath) throws IOException{
        String outDir = filePath+".tmp2";
        deleteRecursively(new File(outDir));
        boolean b = unzipFiles(filePath,outDir, CryptoUtil.derivePassword(encryptionKey)); 
        if(!b){            
            if(debugEnabled){
                throw new IOException("Could not decrypt  file");
            } else{
                throw new IOException("Could not decrypt specified file");
            }            
        }
        
        String pxtPath = new File(filePath).getParent();
        //delete the tmp file ( in-case it exists)
        String newFilePath = pxtPath + fileSeparator +  new File(filePath).getName() + ".tmp";
        try{new File(newFilePath).delete();}catch(Exception e){}
        String oldFilePath = pxtPath + fileSeparator +  new File(outDir).getName() + fileSeparator + new File(filePath).getName();
        
        if(!new File(oldFilePath).renameTo(new File(newFilePath))){
            if(debugEnabled){
                throw new IOException("Could not rename decrypted  file");
            } else{
                throw new IOException("certain file could not be renamed");
            }
        }
        new File(outDir).delete();
    }
    
    /**
     * This method encrypts an existing single file with the backup key.
     * @param inFile The full path of the file to encrypt, it must exist
     * @param outZipFile The path to the resulting encrypted zip file
     * @return 
     */
    protected boolean encryptFileWithDefaultKey(String inFile, String outZipFile){
        return zipFiles(inFile,outZipFile, backupKey + ""); 
    }
    
    
    /**
     * A method to encrypt a file or entire directory with password, according
     * to AES specification.
     * 
     * @param inputFile The full path of the file or directory to encrypt, 
     * directory must exist
     * @param outZippdFile The path to the resulting encrypted zip file
     * @param password The password to use for encryption
     * @return 
     */
    protected boolean zipFiles(String inputFile, String outZippdFile, String password){
        try{
            ZipFile zarchive = new ZipFile(outZippdFile);
            ZipParameters zparams = new ZipParameters();
            zparams.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            zparams.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_FASTEST);
            zparams.setEncryptFiles(true);
            zparams.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
            zparams.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_128);
            zparams.setPassword(password);
            File sp = new File(inputFile);        
            if(sp.isDirectory()){
                zarchive.addFolder(inputFile, zparams); //(folderToAdd, parameters)
            }else{
                zarchive.addFile(sp,zparams); //(fileToAdd, parameters)
            }
            return true;
        } catch(Exception e){
            if(debugEnabled) logException(e);            
            return false;
        }
    }
    
    /**
     * This method decrypts a file or entire folder with the backup key.
     * @param zippedFile
     * @param outPath The path to the resulting directory
     * @return 
     */
    protected boolean decryptFileWithDefaultKey(String zippedFile, String outPath){
        return unzipFiles(zippedFile, outPath, backupKey + "");
    }
    
    
    /**
     * A method to decrypt an encrypted file or directory with password, previously
     * created by AES specification of this same application.
     * 
     * @param inZipFile The path of the zip file containing encrypted content, it must exist
     * @param outPath The path to the resulting directory
     * @param password The password to use for decryption
     * @return true if decryption was successful.
     */
    protected boolean unzipFiles(String inZipFile, String outPath, String password){
        try{
            ZipFile zarchive = new ZipFile(inZipFile);
            if(zarchive.isEncrypted()) zarchive.setPassword(password);
            zarchive.extractAll(outPath);
            return true;
        } catch(Exception e){
            if(debugEnabled) logException(e);            
            return false;
        }
    }
    
    /**
     * A method to extract all zipped files in inZipFile to outPath.
     * @param inZipFile The path of the zip file containing the content, it must exist
     * @param outPath The path to the resulting directory
     * @return true if extraction was successful.
     */
    protected boolean unzipFileTo(String inZipFile, String outPath){
        try{
            ZipFile zarchive = new ZipFile(inZipFile); 
            zarchive.extractAll(outPath);
            return true;
        } catch(Exception e){
            if(debugEnabled) logException(e);            
            return false;
        }
    }
    
    public void setWaitCursor(String status){
        setCursor(Cursor.getPredefinedCursor(WAIT_CURSOR));
    }
    
    public void setDefaultCursor(){
        setCursor(Cursor.getDefaultCursor());
    }
    /**
     * Cleans the backup directory: keeps the first 40 entries in reverse
     * name order and deletes the rest.
     */
    protected void cleanOldBackups()
    {
        int maxBackups = 10;
        String backupPath = workingDir +""+ fileSeparator+"backups"+fileSeparator;
        List<String> bfolders = listFileNames(backupPath);
        int blen = bfolders.size();
        if (blen > (maxBackups * 4))
        {
            Collections.sort(bfolders, Collections.reverseOrder());
            logInfo("Deleting Old Backup Files ");
            for (int i = maxBackups * 4; i < blen; i++)
            {
                try{
                    if(debugEnabled) logDebugIfEnabled("Deleting folder:" + backupPath + bfolders.get(i));
                    deleteRecursively(new File(backupPath + bfolders.get(i)));
                }catch(Exception ea){
                    
                }
            }
        }
    }
    
    protected void createDeleteTriggers()
    {
        StringBuilder sbf = new StringBuilder();
        String filepath = workingDir +""+fileSeparator+"Databases"+fileSeparator+"deletable_trigger.txt";
        String contentStr = readFileContent(filepath);
        if(contentStr == null){ logInfo("Trigger definition file could not be read: " + filepath); return; }
        String[]dparts = contentStr.split(";");
        for (String line : dparts){
            String opstr = line.trim();
                if(!opstr.isEmpty())
                {
                    String[] pairs = opstr.split(",");
                    String tbl = pairs[0]; 
                    sbf.append("CREATE TRIGGER `").append(tbl).
                            append("_del` AFTER DELETE ON `").append(tbl).append("`").append(
                            "FOR EACH ROW ").append(
                            "insert into `deletelog` set ").append(
                            "`TableName` ='").append(tbl).append("'").append(
                            ",`FieldName` ='").append(pairs[1]).append("'").append(
                            ",`FieldValue` =OLD.`").append(pairs[1]).append("`").append(
                            (pairs.length == 3 ? ",`FieldName2` ='" + pairs[2] + "'"
                            + ",`FieldValue2` =OLD.`" + pairs[2] + "`" : ""))
                            .append(";");
                }                
        }
        database.executeScript(sbf.toString());     
    }
    
    
    protected void dropDeleteTriggers(){
    StringBuilder sbf = new StringBuilder();
    String filepath = workingDir +""+fileSeparator+"Databases"+fileSeparator+"deletable_trigger.txt";
    String contentStr = readFileContent(filepath);
    if(contentStr == null){ logInfo("Trigger definition file could not be read: " + filepath); return; }
    String[]dparts = contentStr.split(";");
        for (String line : dparts){
            String opstr = line.trim();
            if(!opstr.isEmpty()){
                String[] dpairs = opstr.split(",");
                String tbl = dpairs[0];
                sbf.append("DROP TRIGGER IF EXISTS `" + tbl + "_del`;");
            }
        }
        database.executeScript(sbf.toString());    
    }
    
    
    
    protected String currentTimestamp()
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date());
    }
        
    protected String formatDate(Date date){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }
    
     // ========================================================================
    /**
     * Formats a number with the desired decimal places as a string.
     * @param x the float to format
     * @param decPoints number of decimal places
     * @return The formatted number as a string.
     */
    protected String formatFloat(float x, int decPoints)
    {
        if(isNull(x)) return "";
        if(x == 0) return "";
        if(x == 0.0) return "";
        if(x == 0.00) return "";
        String str = "";
        if (numberFormat instanceof DecimalFormat) {
                        ((DecimalFormat) numberFormat).setDecimalSeparatorAlwaysShown(true);
        }
        numberFormat.setMaximumFractionDigits(decPoints);
        numberFormat.setMinimumFractionDigits(0);
        if (decPoints <= 0){
            numberFormat.setParseIntegerOnly(true);//All Numbers with precision<=0 will be whole numbers
            
        }
        str = numberFormat.format(x);
        if(indexOfChar(str, '.') > 0)
        {
                str = removeTrailingChar(str,'0'); // remove trailing ZERO for decimal values
                str = removeTrailingChar(str,'.'); // remove decimal separator for whole numbers
        }
        return str;
    }

    protected int indexOfChar(String str, char c){
        if(str == null) return -1;
        return str.indexOf(c);
    }
    
    protected String booleanToString(boolean bool){
        if(bool) return "true";
        return "false";
    }
    
    protected String currentDateTime(){
        SimpleDateFormat format = new SimpleDateFormat(dateFormatPattern + " hh:mm aaa");
        return format.format(new Date());
    }
    
    protected String formatTimestamp(long timestamp){
        return formatTimeWithPattern("hh:mm aaa "+dateFormatPattern, timestamp);
    }
    
    protected String formatTimeOf(long timestamp){
        return formatTimeWithPattern("hh:mm:ss aaa", timestamp);
    }
    
    protected String formatTimeWithPattern(String patternStr, long timestamp){
         if(patternStr.equalsIgnoreCase("Y-m-d")){
             patternStr = "yyyy-MM-dd";
         }
        java.util.Date d = new Date();
        d.setTime(timestamp);
        SimpleDateFormat format = new SimpleDateFormat(patternStr);
        return format.format(d);
    }
    
    
    
    
    // filesystem calls
    /*
    * Returns the names of the entries accepted by DirectoryOnlyFilter.
    */
    public static List<String> listFilesAll(String dir){
        List<String> dirlist = new ArrayList<String>();
        try(DirectoryStream<Path> stream = Files.newDirectoryStream(Paths.get(dir), new DirectoryOnlyFilter())){
            for (Path path: stream) {
                dirlist.add(path.getFileName().toString());
            }
        }catch(IOException e){
        }
        return dirlist;
    }
    
    /*
     * Returns the names of the entries accepted by FileOnlyFilter.
     */
    public static List<String> listFilesFiltered(String dir){
        List<String> dirlist = new ArrayList<String>();
        try(DirectoryStream<Path> stream = Files.newDirectoryStream(Paths.get(dir), new FileOnlyFilter())){
            for (Path path: stream) {
                dirlist.add(path.getFileName().toString());
            }
        }catch(IOException e){
        }
        return dirlist;
    }
    
    public static List<String> listFileNames(String dir){
        List<String> filelist = new ArrayList<String>();
        try(DirectoryStream<Path> stream = Files.newDirectoryStream(Paths.get(dir))){
            for(Path path : stream){
                filelist.add(path.getFileName().toString()); 
            }
        } catch(IOException e){
        }
        return filelist;
    }

    public void createMultiLangFlag(){
        String fpsWin = workingDir +""+fileSeparator+"Databases"+fileSeparator+".ismultilo";
        String fpsWinFr = workingDir +""+fileSeparator+"db_fr"+fileSeparator+"Databases"+fileSeparator+".ismultilo";
        File fwin = new File(fpsWin);
        File fwinfr = new File(fpsWinFr);
        try{
            fwin.createNewFile(); 
            fwinfr.createNewFile();
        }catch(IOException e){}
    }
    
    
    public void deleteMultiLangFlag(){
        String fpsWin = workingDir +""+fileSeparator+"Databases"+fileSeparator+".ismultilo";
        String fpsWinFr = workingDir +""+fileSeparator+"db_fr"+fileSeparator+"Databases"+fileSeparator+".ismultilo";
        File fwin = new File(fpsWin);
        File fwinfr = new File(fpsWinFr);
        fwin.delete(); 
        fwinfr.delete();
    }
    
    /**
     * Escape a String to be used in MySQL command for default collations only
     * @param str The String to escape
     * @return Escaped string
     */
    public static String escapeSql(String str)  {
      if (str == null) {
        return null;
      }

      return stripNonAscii(str)
        .replace("\\", "\\\\")
        .trim()
        .replace("'", "\\'")
        .trim()
        ;
    }
    
    
    public static String stripNonAscii(String str){
    return nonAsciiPattern.matcher(str).replaceAll("");
}
    
    /**
     * Shifts every DATE and DATETIME column of every table forward by the
     * number of days elapsed since lastBackupDate, less one.
     */
    protected void updateDateColumns()  {
        try {
            if(this.lastBackupDate.isEmpty()){ return ; }
            int scale = 1; 
            String dc = "select datediff(CURDATE(),'"+this.lastBackupDate+"') as `Days`";
            ResultSet dresult = database.executeQuery(dc);
            dresult.next();
            int dayscale = dresult.getInt("Days")  - scale; //deduct difference
            dresult.close();
            if(dayscale < 1) return;            
            ResultSet rs = database.executeQuery("show tables ");
            while (rs.next()) {
                 String tName = rs.getString(1);                 
                 String tQry = "SELECT * FROM `"+tName+"` limit 0,1";
                 QueryResult qresult = database.executeQuery(tQry);
                 try {
                 ResultSetMetaData rsmd = qresult.getMetaData();
                 int colCount = rsmd.getColumnCount();                            
                 for(int i = 1; i <= colCount; ++i){
                     String label = rsmd.getColumnName(i);
                     String tpName = rsmd.getColumnTypeName(i);
                     if(tpName.equalsIgnoreCase("DATE") 
                             || tpName.equalsIgnoreCase("DATETIME")){
                         String ustr = "update `"+tName+"` set `"+label+"`=date_add(`"+label+
                                 "`, interval "+dayscale+" day) where `"+label+"` is not null ";
                         if(debugEnabled)logDebugIfEnabled(ustr);
                         database.executeUpdate(ustr);             
                     }              
                         
                }
                 } finally {
                 qresult.dispose();
                 }
            }
            rs.close();
            
           
            
        } catch(Exception adce){            
            logTimestampedError("Date column update failed: " + adce.getMessage());
            
        }
    }
}
