/*
 * Controller for one entry in the downloads list: start copies a DownloadRequest's stream into a
 * temporary file next to the target, counts bytes against the reported size, and on success marks
 * the request completed, enables the open and folder buttons and renames the file into place.
 * openFile and gotofolder pass the final path to the calling BrowserWindow once the entry is
 * complete; echo and echodebug send status text there, or to standard output when there is no
 * caller.
 */
package client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

import unnamed.DownloadRequest;
import unnamed.ReportExporter;

public class DownloadedItemController implements Initializable 
{
    private BrowserWindow  caller;
    @FXML private Label desc;  
    @FXML private Button openbutton;  
    @FXML private Button gotobutton;  
    private String   savelocation ;
    private String   templocation;
    private URL      url;
    private boolean  downloadinprogress=false;
    /**
     * Starts true, so an entry set up only through initData counts as complete; start clears it
     * until the copy succeeds.
     */
    private boolean  downloadcompleted =true;
    private long     dloaded =0L;
    private boolean  debugmode;
    
   private long size = 0 ;
   private int timeout = 60000;
 
  private static final int DEFAULT_BUFFER_SIZE=10024;  
    
  @Override  
  public void initialize(URL url, ResourceBundle rb) 
  {
       
  }  
   
public void initData(BrowserWindow  caller, URL url,String savelocation,boolean debugmode)
{
    this.caller=caller;
    this.url=url;
    this.savelocation=savelocation;
    this.debugmode=debugmode;
    desc.setText(new File(savelocation).getName());
}

public boolean downloadCompleted(){ return downloadcompleted;}

public boolean isDownloadInProgess(){ return downloadinprogress;}

public void start(DownloadRequest request,String savelocation) 
{
    
  try
  {
    downloadinprogress=true;
    downloadcompleted=false;
    url=request.getURL();
    desc.setText(new File(savelocation).getName());


    this.savelocation=savelocation;

    this.savelocation= ReportExporter.uniqueName(this.savelocation,0);

    // Swaps the last three characters for tmp, so report.pdf is first written as report.tmp.
    templocation=this.savelocation.substring(0,this.savelocation.length()-3)+"tmp";

    size= request.getSize();


   echo("Downloading File of Size: "+(size/1024)+" KB");

    // A reported size of 0 becomes 1, so at least one byte must arrive for the completion check
    // below to pass.
    if(size==0)size=1;

   InputStream is = null;
   OutputStream os = null;
   int bytes = 0;
    
   try 
   {

                
            is = new BufferedInputStream(request.getStream(), DEFAULT_BUFFER_SIZE);

             os = new BufferedOutputStream(new FileOutputStream(new File(templocation)), DEFAULT_BUFFER_SIZE);
             

    
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            
            int i;
            try
             {
                while ((i = is.read(buffer)) > 0) 
                {
                    os.write(buffer, 0, i);
                    dloaded+=i;  
      
                }
             }
             catch(SocketTimeoutException stoe)
             {
                 // A timeout leaves bytes untouched, so whether this partial copy passes depends
                 // only on dloaded reaching size. This catch has to stay ahead of the IOException
                 // one, because SocketTimeoutException is a subclass of it.
                 echo("Network Timeout Exception, Downloaded:"+dloaded+" So far. ");
                 echodebug(stoe.getMessage());
                 stoe.printStackTrace(System.out);

             }
            catch (IOException ioex) 
            { 

               echo("Network IOException, Downloaded:"+dloaded+" So far.:" );

                                        echodebug(ioex.getMessage());
                                        ioex.printStackTrace(System.out);
                                        // Any other read error forces failure however many bytes
                                        // were read.
                                        bytes=-1;

            }                        
                        
             is=null;
    }
    finally 
    {
            try 
            {
                if (os != null) 
                {
                    os.close();
                }
            } 
            catch (IOException e) 
            {
                // A failed close also marks the copy as failed, since closing is what flushes the
                // buffered bytes to the file.
                bytes=-1;
            }

        try 
        {
            if (is != null) 
            {
                is=null;
            }
        }
        catch (Exception e) 
        {

        }
    }                
    // Only a byte count of at least size, with no read or close error, marks the request completed
    // and enables the open and folder buttons.
    if(dloaded<size || bytes<0)
    {
        throw new Exception("Download Failed");
    }else
    {
           request.setCompleted(true);
           downloadcompleted=true;
           downloadinprogress=false;
           openbutton.setDisable(false);
           gotobutton.setDisable(false);              
            
           echo("Finished Downloading  downloaded: "+dloaded+" of "+size+" bytes");
    }            

        }catch(Exception ecp)
        {
             // Every failure, including the thrown Download Failed, ends here with
             // downloadcompleted still false, and the rename below is skipped.
             downloadinprogress=false;
             echo(ecp.getMessage());
             ecp.printStackTrace(System.out);
             return;
        }
        
            File tmp = new File(templocation);
            File perm=new File(this.savelocation);
            // The rename runs only after a successful copy; if it fails, the entry and the request
            // go back to incomplete and both buttons are disabled again.
            if(!tmp.renameTo(perm))
            {
                downloadcompleted=false;
                request.setCompleted(false);
                openbutton.setDisable(true);
                gotobutton.setDisable(true);
                echo("Could not move download to: "+this.savelocation);
            }
    
}    

 public void openFile()
 {	
    if(!downloadcompleted)return;
    
   caller.openFile(savelocation);
 }
 public void gotofolder()
 {
    if(!downloadcompleted)return;
    
           caller.openFolder(new File(savelocation).getParent());
}  

/**
 * Status text goes to the caller's onError when a caller is set, otherwise to standard output.
 */
private void echo(String msg)
{
    if(caller!=null)caller.onError(msg);
    else
        System.out.println(msg);
}
/**
 * Debug text goes to the caller's logIfDebug, or to standard output only in debug mode.
 */
private void echodebug(String msg)
{
    if(caller!=null)caller.logIfDebug(msg);
    else if(debugmode)
        System.out.println(msg);
    }
}
