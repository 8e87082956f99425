/*
 * Backs the settings form: fields are filled from a ServerResponse, edited by the user, then
 * copied back as strings. Flags travel as 1 or 0 text, copies, margins, port and messages as raw
 * text, and orientation as a pair of radio buttons. chooseDefaultDirectory parents its dialog on
 * the window given to the latest initData call.
 */
package client;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.stage.DirectoryChooser;
import javafx.stage.Window;

import unnamed.BaseFrame;
import unnamed.ServerResponse;

/**
 * Moves settings between a ServerResponse and the form. initData fills the fields, and parseData
 * writes them back under the same keys.
 */
public class SettingsController implements Initializable
{


    @FXML private CheckBox   inp_showprintdialogue;
    @FXML private TextField  inp_printcopies;
    @FXML private TextField  inp_leftmargin;
    @FXML private TextField  inp_rightmargin;
    @FXML private TextField  inp_topmargin;
    @FXML private TextField  inp_bottommargin;
    @FXML private RadioButton  inp_pageorientation_p;
    @FXML private RadioButton  inp_pageorientation_l;
    @FXML private TextField  inp_saveaslocation;
    @FXML private Button  inp_saveaslocationselect;
    @FXML private CheckBox  usecustomerdisplay;
    @FXML private TextField  customerdisplaycomport;
    @FXML private TextField  customerdisplaywelcomemessage;
    @FXML private TextField  customerdisplaythankyoumessage;
    
    /**
     * Set by initData and used only as the owner of the directory chooser dialog.
     */
    private Window owner;
 
    
    
public void initData(ServerResponse config,Window owner)
{
     
     this.owner=owner;
     
      // Checkbox states come from parseBooleanValue, while the text fields take the config strings
      // unchanged.
      inp_showprintdialogue.setSelected(BaseFrame.parseBooleanValue(config.get("showprintdialogue")));
     inp_printcopies.setText(config.get("printcopies"));        
     inp_leftmargin.setText(config.get("leftmargin"));
     inp_rightmargin.setText(config.get("rightmargin"));
     inp_topmargin.setText(config.get("topmargin"));
     inp_bottommargin.setText(config.get("bottommargin"));
     
     // 1 = landscape, anything else = portrait
     if(BaseFrame.parseLongValue(config.get("pageorientation"))==1)
     {
         inp_pageorientation_l.setSelected(true);
     }else
     {
       inp_pageorientation_p.setSelected(true);
     } 
     
      inp_saveaslocation.setText(config.get("saveaslocation"));
      // The select button is hidden every time the form is filled.
      inp_saveaslocationselect.setVisible(false);
      
      
      // Customer display settings: the flag is parsed like the print dialog flag, and the port and
      // both messages are shown as stored.
      usecustomerdisplay.setSelected(BaseFrame.parseBooleanValue(config.get("usecustomerdisplay")));
      customerdisplaycomport.setText(config.get("customerdisplaycomport"));   
      customerdisplaywelcomemessage.setText(config.get("customerdisplaywelcomemessage")); 
      customerdisplaythankyoumessage.setText(config.get("customerdisplaythankyoumessage")); 
      
}

public void parseData(ServerResponse config)
{
     // Checkboxes are written back as 1 or 0 and text fields exactly as typed, with no number
     // check on copies or margins.
     config.set("showprintdialogue",inp_showprintdialogue.isSelected()?"1":"0");
     config.set("printcopies",inp_printcopies.getText());
     
     config.set("leftmargin",inp_leftmargin.getText());
     config.set("rightmargin",inp_rightmargin.getText());
     config.set("topmargin",inp_topmargin.getText());
     config.set("bottommargin",inp_bottommargin.getText());
     
     // Landscape is stored as "1" and portrait as "0". This matches the parseLongValue check in
     // initData, where any value other than 1 means portrait.
     if(inp_pageorientation_l.isSelected())
     {
         config.set("pageorientation","1");
     }else
     {
          config.set("pageorientation","0");
     }
     
     config.set("saveaslocation",inp_saveaslocation.getText()); 
     
     config.set("usecustomerdisplay",usecustomerdisplay.isSelected()?"1":"0"); 
     config.set("customerdisplaycomport",customerdisplaycomport.getText()); 
     config.set("customerdisplaywelcomemessage",customerdisplaywelcomemessage.getText());   
     config.set("customerdisplaythankyoumessage",customerdisplaythankyoumessage.getText());   
     
}
 
 public void chooseDefaultDirectory()
 {

        DirectoryChooser chooser = new DirectoryChooser();
        
        String dir=inp_saveaslocation.getText();        
        
        // The field text sets the starting folder only if it is not blank, spaces included, and
        // names an existing directory; otherwise the chooser opens at its default.
        if(!dir.trim().isEmpty() && new File(dir).isDirectory())
        {
            chooser.setInitialDirectory(new File(dir));
        }
            
        chooser.setTitle("Select your download folder");
        
        File selectedDirectory = chooser.showDialog(owner);

            // A cancelled dialog returns null and leaves the field as it was; a chosen folder
            // replaces the text with its path.
            if(selectedDirectory != null)
            {
               inp_saveaslocation.setText(selectedDirectory.getPath());
            } 
 }
 
 @Override
 public void initialize(URL url, ResourceBundle rb)
 {

 }
}
