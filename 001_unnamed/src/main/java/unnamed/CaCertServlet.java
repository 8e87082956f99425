/*
 * Serves the file root.der from the web application's root directory as an
 * application/x-x509-ca-cert response. The response allows cross-origin reads. When the file is
 * absent, the response is sent with an empty body.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

/**
 * The four patterns cover each upper/lower-case spelling of ca.
 */
@WebServlet(name = "ca", urlPatterns = {"/CA", "/ca", "/Ca", "/cA"})
public class CaCertServlet
        extends BaseServlet {

    @Override
    @SneakyThrows
    protected void process(HttpServletRequest request0, HttpServletResponse response) {

        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setContentType("application/x-x509-ca-cert");
        PrintWriter out = response.getWriter();

        File f = new File(getRealPath(getServletContext(), "/") + "/root.der");
        if (f.isFile()) {
            FileInputStream fr = null;
            try {
                fr = new FileInputStream(f);
                // Copies the file one read() value at a time until read() returns -1 at end of
                // file.
                int c = fr.read();
                for (; c != -1;) {
                    out.write(c);
                    c = fr.read();
                }

            } finally {
                // The finally block releases the file handle even when writing fails midway. An
                // error on close is ignored, so it cannot replace an earlier exception.
                if (fr != null) {
                    try {
                        fr.close();
                    } catch (IOException ioe) {
                    }
                }
            }
        }


    }
}
