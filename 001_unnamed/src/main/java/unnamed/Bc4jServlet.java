/*
 * Maps /bc4j and its .jsp and .php aliases to a servlet that adds no handlers.
 */
package unnamed;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;

@WebServlet(name = "bc4j", urlPatterns = {"/bc4j", "/bc4j.jsp", "/bc4j.php"})
public class Bc4jServlet
        extends HttpServlet {

}
