/*
 * Serves a fixed page at /test that passes one constant string through the inherited parseIntSafe
 * and writes the input and its result as one HTML line.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "test", urlPatterns = {"/test", "/test.jsp", "/test.php"})
public class NumberParseTestServlet extends BaseServlet {

  public NumberParseTestServlet() {
  }

  @Override
  public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection connection, UserSession session) throws Exception {
    PrintWriter out = response.getWriter();
    try {
      String num = "2345.567E0 -.";
      write(out, num + "=" + parseIntSafe(num)+"<br/>\n");

    } catch (Exception ex) {
      // Failures go to standard output only, so the client gets whatever was written before the
      // exception.
      ex.printStackTrace(System.out);
    }
  }
}
