package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

public class FileUploadHandler extends HashMap<String, Object> {

      protected String saveDirectory;
      protected String uniquePrefix;
      protected boolean writeToDisk;
      //saved file paths and the original file names, matched by index.
      ArrayList<String> savedPaths = null , originalNames = null;

      protected String encoding;
      public FileUploadHandler(){

      }
      public FileUploadHandler(HttpServletRequest servletRequest, BaseServlet servlet) throws UploadFormException {
        super();
        parseRequest(servletRequest, servlet.getRealPath(servlet.getServletContext(), "WEB-INF/tmp/"), false, servlet.getSessionId(servletRequest));

      }
      private void parseRequest(HttpServletRequest request, String saveDirectory, boolean saveToTmp, String sessionId) {
        try {
          String contentType = request.getContentType();
          if ((contentType != null) && (contentType.toLowerCase().startsWith("multipart/form-data"))) {
            this.uniquePrefix = sessionId;
            request.setAttribute("parts", this);
            encoding = request.getCharacterEncoding();
            if (encoding == null){
              encoding = "UTF-8";
              request.setCharacterEncoding(encoding);
            }
            this.saveDirectory = saveDirectory;
            this.writeToDisk = saveToTmp;
            for (Part part : request.getParts()) {
              String fileName = this.getFileName(part);
              if (fileName == null) {
                addFormField(part);
              } else if (!fileName.isEmpty()){
                this.saveFile(part, fileName);
              }
            }
          } else {
            throw new UploadFormException("form is:"+request.getContentType() +" not multipart/form-data  so use the normal request.getParameter for it");
          }
        } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      }

      /**
       * Gets the value stored with the specified key. If no value is found with the
       * specified key, returns null. If more than one value is found whith the key supplied, returns a list of
       * available values.
       *
       * @param key the key to look up
       */
      @Override
      public Object get(Object key) {
        Object o = super.get(key);
        if (o != null && o instanceof String[]) {
          String[] values =  (String[]) o;
          return (values.length == 1) ? values[0] : Arrays.asList(values);
        }
        return o;
      }
      /** Returns the first String value with the specified key */
      protected String getString(String key) {
        Object o = super.get(key);
        if (o instanceof File) throw new IllegalArgumentException("This is a File field. Use #getFile() instead.");
        if (o != null) {
          if ((o instanceof String[])) {
            String[] values =  (String[]) o;
            return values[0];
          }
          return o.toString();
        } else return null;
      }
      /** Returns all the String values with the specified key */
      protected String[] getStringValues(String key) {
        Object o = super.get(key);
        if (o instanceof File) throw new IllegalArgumentException("This is a File field. Use #getFile() instead.");
        if (o != null) {
          if ((o instanceof String[])) {
            return  (String[]) o;
          }
          String[] strs = new String[1]; strs[0] = o.toString();
          return strs;
        } else return null;
      }
      /** Returns the first uploaded file with the specified key */
      protected File getFile2(String key) {
        Object o = super.get(key);
        if (o != null) {
          if ((o instanceof String[])) {
            String[] values =  (String[]) o;
            return new File(values[0]);
          }
          return new File(o.toString());
        } else return null;
      }
      /** Returns the first String value with the specified key */
      protected String getParameter(String key) {
        Object o = super.get(key);
        if (o != null) {
          if ((o instanceof String[])) {
            String[] values =  (String[]) o;
            return values[0];
          }
          return o.toString();
        } else return null;
      }
      /** Returns all the String values with the specified key */
      protected String[] getParameterValues(String key) {
        Object o = super.get(key);
        if (o != null) {
          if ((o instanceof String[])) {
            return  (String[]) o;
          }
          String[] strs = new String[1]; strs[0] = o.toString();
          return strs;
        } else return null;
      }
      /**
       * Extracts and returns the filename from the given part,
       * or null if this cannot be reasonably obtained.
       */
      private String getFileName(Part part) {

          for (String cd : part.getHeader("content-disposition").split(";")) {
              if (cd.trim().startsWith("filename")) {
                  return cd.substring(cd.indexOf('=') + 1).trim()
                                      .replace("\"", "");
              }
          }
          return null;
      }
      private String readPartAsString(Part part) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream(), encoding))) {
          StringBuilder sb = new StringBuilder();
          char[] buf = new char[1024];
          int n;
          while ((n = reader.read(buf)) != -1) sb.append(buf, 0, n);
          if (sb.length() > 0) return sb.toString();
        } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
        return "";
      }
      private void addFormField(Part part) {
        String fieldName = part.getName();
        String[] vals = (String[]) super.get(fieldName);
        if (vals == null) {
            this.put(fieldName, new String[]{readPartAsString(part)});
        } else {
           String[] arr = new String[vals.length + 1];
           System.arraycopy(vals, 0, arr, 0, vals.length);
           arr[vals.length] = readPartAsString(part);
           this.put(fieldName, arr);
        }
      }
      private void saveFile(Part part, String fileName) {
        try {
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
          if (writeToDisk) {
            part.write(saveMe.getName());
          } else {
            InputStream is = null;
            OutputStream os = null;
            final int bufferSize = 10240;
            try {
              is = new BufferedInputStream(part.getInputStream(), bufferSize);
              os = new BufferedOutputStream(new FileOutputStream(saveMe), bufferSize);
              int read = 0;
              byte[] bytes = new byte[bufferSize];
              while ((read = is.read(bytes)) > 0) {
                os.write(bytes, 0, read);
              }
              os.flush();
            } finally {
              if (os != null) {
                try {
                  os.close();
                } catch (IOException e) {
                }
              }
              if (is != null) {
                try {
                  is.close();
                } catch (IOException e) {
                }
              }
            }
          }
          String fieldName = part.getName();

          String path = saveMe.getPath();
          //add it to the list so we can delete it.
          if (savedPaths == null) savedPaths = new ArrayList<String>();
          if (originalNames == null) originalNames = new ArrayList<String>();

          savedPaths.add(path);
          originalNames.add(originalName);

          String[] vals = (String[]) super.get(fieldName);
          if (vals == null) {
              this.put(fieldName, new String[]{path});
          } else {
             String[] arr = new String[vals.length + 1];
             System.arraycopy(vals, 0, arr, 0, vals.length);
             arr[vals.length] = path;
             this.put(fieldName, arr);
          }
        } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }

      }
      protected File getFile(String key) { return getFile2(key); }
      protected String[] getFileLocations(String key) { return getStringValues(key); }
      protected String getFileLocation(String key) { return getString(key); }
      protected void cleanup() { deleteUploadedFiles(); }
      protected void deleteUploadedFiles(){
        if (savedPaths == null) return;
        int sz = savedPaths.size();
        for (int i = 0; i < sz; i++) {
          String filePath = savedPaths.get(i).toString();
          try {
            new File(filePath).delete();
          } catch (Exception ignored) {
          }
        }
      }
      protected String getOriginalFileName(String filePath) {
        int index = -1;
        if (savedPaths == null) return null;
        int sz = savedPaths.size();
        for (int i = 0; i < sz; i++) {
          if (savedPaths.get(i).toString().equalsIgnoreCase(filePath)) {
            index = i;
            break;
          }
        }
        if (index == -1) return null;
        return originalNames.get(index).toString();
      }

      // rethrows a checked exception without declaring it
      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
      }
}
