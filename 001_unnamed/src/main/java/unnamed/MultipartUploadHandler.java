package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.tomcat.util.http.fileupload.FileItem;
import org.apache.tomcat.util.http.fileupload.disk.DiskFileItem;
import org.apache.tomcat.util.http.fileupload.disk.DiskFileItemFactory;
import org.apache.tomcat.util.http.fileupload.servlet.ServletFileUpload;

public class MultipartUploadHandler extends FileUploadHandler {

      public MultipartUploadHandler(HttpServletRequest servletRequest, BaseServlet servlet) throws UploadFormException {
        super();
        parseRequest(servletRequest, servlet.getRealPath(servlet.getServletContext(), "WEB-INF/tmp/"), false, servlet.getSessionId(servletRequest));

      }

      private void parseRequest(HttpServletRequest request, String saveDirectory, boolean saveToTmp, String sessionId) {
        try {
          if (ServletFileUpload.isMultipartContent(request)) {
            this.uniquePrefix = sessionId;
            request.setAttribute("parts", this);
            encoding = request.getCharacterEncoding();
            if (encoding == null){
              encoding = "UTF-8";
              request.setCharacterEncoding(encoding);
            }
            this.saveDirectory = saveDirectory;
            new File(saveDirectory).mkdirs(); // the web app's WEB-INF/tmp/ folder (never served), made on the first upload
            this.writeToDisk = saveToTmp;
            //doing it through the apache library.
            DiskFileItemFactory factory = new DiskFileItemFactory();
            ServletFileUpload upload = new ServletFileUpload(factory);
            List<FileItem> items = upload.parseRequest(new RequestContextAdapter(request));
            for(FileItem item:items) {
               if (item.isFormField()) { //fields
                 addFormField((DiskFileItem)item);
               } else { //must be an attachment
                 saveFile(((DiskFileItem)item), item.getName());
               }
            }
          } else {
            throw new UploadFormException("form is:"+request.getContentType() +" not multipart/form-data  so use the normal request.getParameter for it");
          }
        } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      }


      private void addFormField(DiskFileItem part) {
        String fieldName = part.getFieldName();
        Object[] vals = null;
        Object o = super.get(fieldName);
        if (o != null) {
          if (o instanceof List) vals = ((List)o).toArray();
          else {
            vals = new Object[1]; vals[0] = o.toString();
          }
        }
        if (vals == null) {
            this.put(fieldName, part.getString());
        } else {
           int origLen = vals.length;
           String[] arr = new String[origLen + 1];
           System.arraycopy(vals, 0, arr, 0, vals.length);
           arr[origLen] = part.getString();
           this.put(fieldName, arr);
        }
      }
      private void saveFile(DiskFileItem part, String fileName) throws Exception {
        String ext = "";
        // strip any client-side directory path
        String originalName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        String name = originalName;
        if (originalName.contains(".")) {
           name = originalName.substring(0, originalName.lastIndexOf('.'));
           ext = originalName.substring(originalName.lastIndexOf('.'));
        }
        //replace spaces with nothing
        name = name.replace(" ", "");
        File saveMe = new File(saveDirectory, uniquePrefix + "_" + name + "_" + Math.round(Math.random() * 1000000) + ext);
        if (!saveMe.getCanonicalFile().toPath().startsWith(new File(saveDirectory).getCanonicalFile().toPath())) {
          throw new IOException("Invalid file name: " + originalName);
        }
        part.write(saveMe);
        String fieldName = part.getFieldName();

        String path = saveMe.getPath();
        //add it to the list so we can delete it.
        if (savedPaths == null) savedPaths = new ArrayList<String>();
        if (originalNames == null) originalNames = new ArrayList<String>();

        savedPaths.add(path);
        originalNames.add(originalName);

        Object[] vals = null;
        Object o = super.get(fieldName);
        if (o != null) {
          if (o instanceof List) vals = ((List)o).toArray();
          else {
            vals = new Object[1]; vals[0] = o.toString();
          }
        }
        if (vals == null) {
            this.put(fieldName, path);
        } else {
           int origLen = vals.length;
           String[] arr = new String[origLen + 1];
           System.arraycopy(vals, 0, arr, 0, vals.length);
           arr[origLen] = path;
           this.put(fieldName, arr);
        }

      }

      // rethrows a checked exception without declaring it
      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
      }

}
