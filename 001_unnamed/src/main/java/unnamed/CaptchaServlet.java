/*
 * Serves the SimpleCaptcha library's captcha image at four URL paths, adding no behavior of its
 * own.
 */
package unnamed;

import javax.servlet.annotation.WebServlet;

import nl.captcha.servlet.SimpleCaptchaServlet;

@WebServlet(name = "captcha", urlPatterns = {"/captcha", "/captcha.jsp", "/captcha.php", "/captcha.png"})
public class CaptchaServlet
        extends SimpleCaptchaServlet {
}
