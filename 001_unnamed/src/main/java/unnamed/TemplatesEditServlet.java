/*
 * Serves a page for editing XSLT print templates kept under ClientRes/PrintTemplates in the folder
 * named by the ClientResPath setting, with a live preview against a chosen XML file. A post
 * carrying savexslt writes the posted xsltcontent to the named file, but only when that file's
 * canonical path lies inside the template folder. The page then lists the folder's .xml and .xsl
 * files in two selects. Its embedded script fetches the chosen files through getClientRes, opens
 * the XSLT in a CodeMirror editor and redraws the transform in the preview iframe after edits
 * pause.
 */
package unnamed;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

@WebServlet(name = "Templates_Edit", urlPatterns = {"/Templates_Edit","/Templates_Edit.jsp","/Templates_Edit.php"})
public class TemplatesEditServlet extends BaseServlet 
{

      @Override
      @SneakyThrows
      public void render(HttpServletRequest request , HttpServletResponse response, DatabaseConnection dbc, UserSession currentSession)
      {
        PrintWriter out = response.getWriter();
 
             initResponse(request, response);
             setupSession(request, response, currentSession, dbc);
             // Access needs code "50"; the save below runs only after this check.
             checkPageAccess(request, response, currentSession, dbc, "50",true);
          //get client resource base path
         String respath=currentSession.settings.getString("ClientResPath")+"/ClientRes/PrintTemplates/";    
         if (hasText(getRawParam(request,"savexslt")))
         {
               // The name comes from the free-text box, which loadxslt also fills when a file is
               // picked, so typing a new name saves a copy under that name.
               String fname=getRawParam(request,"XSLTfilename");
               String content    =getRawParam(request,"xsltcontent");
               File target=new File(respath+fname);
               // The trailing separator keeps a sibling such as a folder named PrintTemplatesX
               // from passing startsWith; a name like "../x.xsl" resolves above the base and gets
               // the error.
               String basepath=new File(respath).getCanonicalPath()+File.separator;
               if (target.getCanonicalPath().startsWith(basepath))
               {
                   // An existing file of that name has its content replaced, and otherwise a new
                   // file is made in the folder.
                   writeFile(target,content);
                   currentSession.addMessage("Specified content for: "+ fname + " successfully saved");
               }
               else
               {
                   currentSession.addError("Invalid file name specified");
               }
               
         }
         
        write(out,"<html><head><script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/jquery-"+componentVersion+".min.js"+versionSuffix+"\"></script>"+"<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/utils_c.js"+versionSuffix+"\"></script>"+"<link rel=\"stylesheet\" href=\"res/js/cm/lib/codemirror.css\">"+"<link rel=\"stylesheet\" href=\"res/js/cm/addon/fold/foldgutter.css\" />"+"<script src=\"res/js/cm/lib/codemirror.js\"></script>"+"<script src=\"res/js/cm/addon/fold/foldcode.js\"></script>"+"  <script src=\"res/js/cm/addon/fold/foldgutter.js\"></script>"+"  <script src=\"res/js/cm/addon/fold/brace-fold.js\"></script>"+"  <script src=\"res/js/cm/addon/fold/comment-fold.js\"></script>"+"  <script src=\"res/js/cm/addon/edit/matchtags.js\"></script>"+"<script src=\"res/js/cm/addon/fold/xml-fold.js\"></script>"+"<script src=\"res/js/cm/mode/xml/xml.js\"></script>"+"<script src=\"res/js/cm/mode/javascript/javascript.js\"></script>"+"<script src=\"res/js/cm/mode/css/css.js\"></script>"+"<script src=\"res/js/cm/mode/htmlmixed/htmlmixed.js\"></script>"+"</head>"+"<body>"+" <h1  class=\"redcolor underline\" style=\'text-align:center;text-decoration:underline;\'> Manage Custom Print Template Files</h1>\n");
            writeInstructions(request,response,currentSession);
         writeLocationInfo(request, response,currentSession);  

         // When the folder has no files a notice is written, but both selects are still drawn with
         // only their blank option.
         List<File>  listOfFiles = listFiles(respath);
         if (listOfFiles.isEmpty()) write(out, "No Files Found");
         write(out, "<div style=\"width:100%;border:1px solid #ccc; min-height:100px; margin-bottom:10px;\"> XML Data:<select onchange=\"loadxml(this.value)\" ><option value=\'\'></option>");
          for(File f: listOfFiles)
            {
                String filename = f.getName();
                  // endsWith is case-sensitive, so a file ending ".XML" is left out of the list.
                  if (filename.endsWith(".xml"))
                  {
                       write(out, "<option value=\'"+escapeXml(filename)+"\'>"+escapeXml(filename)+"</option>");
                  }
            }
                       // The form posts to the .php mapping, which the servlet's urlPatterns route
                       // back to this same render.
                       write(out, "</select><div id=\"XMLContainer\"></div></div><div style=\"width:100%;border:1px solid #ccc; min-height:400px; margin-bottom:10px;\">"
                       + "<form action=\"Templates_Edit.php\" method=\"post\"> XSLT Files:<select onchange=\"loadxslt(this.value)\"><option value=\'\'></option>");
        for(File f: listOfFiles)
            {
                String filename = f.getName();
                  if (filename.endsWith(".xsl"))
                  {
                       write(out, "<option value=\'"+escapeXml(filename)+"\'>"+escapeXml(filename)+"</option>");
                  }
            } 
            // loadxml shows the XML in an iframe and keeps a copy in xmlDoc. loadxslt copies the
            // name into the name box and builds a fresh xsltcontent textarea inside the form, then
            // loads the file into it and opens the editor. CodeMirror's fromTextArea copies the
            // edited text back into that textarea when the form is submitted. Each change restarts
            // a 3000 ms timer, and transformXslt returns early until xmlDoc has loaded.
            write(out, "</select> Enter New File Name(if needed):<input id=\"xsltname\" type=\'text\' name=\'XSLTfilename\' value=\'\'/><div id=\"editorsares\"></div><input type=\'submit\' name=\'savexslt\' value=\'Save XSLT\'  style=\"width:150px; height:50px; font-size:25px; margin:5px\"/></form>"
            + "<script type=\"text/javascript\">\n var xmlDoc=null;var editor ;var delay;function loadxml(sname){if(sname=='') return;$(\'#XMLContainer\').html(\'<iframe src=\"\'+\'getClientRes?ID=PrintTemplates/\'+sname+\'&ctype=application/xml\'+\'\" style=\"width:96%; min-height:100px;\"></iframe>\');$.get(\'getClientRes?ID=PrintTemplates/\'+sname+\'&ctype=application/xml\',function(data){xmlDoc=data;})}function loadxslt(sname){if(sname=='') return;$(\'#xsltname\').val(sname);$(\'#editorsares\').empty().html(\"<textarea id=\'xsltcontent\' name=\'xsltcontent\' style=\'display:none;\'></textarea>\");$.get(\'getClientRes?ID=PrintTemplates/\'+sname+\'&ctype=text/plain\',function(data){$(\'#xsltcontent\').val(data);edittextarea()})}function edittextarea(){        editor = CodeMirror.fromTextArea(document.getElementById(\"xsltcontent\"), {\n        mode: \'text/html\',\nmatchTags: {bothTags: true},    lineNumbers: true,    lineWrapping: true,    foldGutter: true,    gutters: [\'CodeMirror-linenumbers\', \'CodeMirror-foldgutter\']      });editor.on(\'change\', function() {clearTimeout(delay);delay = setTimeout(transformXslt, 3000);});transformXslt();}\nfunction transformXslt(){if(!xmlDoc) return; var previewFrame = document.getElementById(\'preview\');var preview =  previewFrame.contentDocument ||  previewFrame.contentWindow.document;preview.open();preview.write(transformXMLSLTStrings(editor.getValue(),xmlDoc));preview.close();}    </script>"
            + "</div><h3>Preview of output:</h3><div id=\"transformed\" style=\"width:100%; border:1px solid #ccc; min-height:500px;\"><iframe id=\"preview\" style=\"width:100%; height:100%;min-height:500px;\"></iframe></div>");
          write(out, "</body></html>");

      }

    @Override
    public String getServletInfo() {
        return "Servlet/Page TTablel_ManClass Types";
    }
}
