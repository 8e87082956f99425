package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.tomcat.util.http.fileupload.RequestContext;
import org.apache.tomcat.util.http.fileupload.UploadContext;

public class RequestContextAdapter implements RequestContext, UploadContext {
      HttpServletRequest request;
      public RequestContextAdapter(HttpServletRequest request) {
           this.request = request;
      }
      public String getCharacterEncoding() {
           return request.getCharacterEncoding();
      }
      public String getContentType() {
           return request.getContentType();
      }
      public InputStream getInputStream() throws IOException {
          return request.getInputStream();
      }
      public long contentLength() {
          return request.getContentLength();
      }
}
