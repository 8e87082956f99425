/*
 * Stand-in for SimpleCaptcha's nl.captcha.servlet.SimpleCaptchaServlet, which no Maven Central package serves for
 * javax.servlet (io.imunity.simplecaptcha holds nl.captcha.Captcha only). The web app's CaptchaServlet extends it:
 * each GET draws a new captcha with nl.captcha.Captcha, keeps it in the session under Captcha.NAME (the login checks
 * it there) and writes it as a PNG.
 */
package nl.captcha.servlet;

import java.io.IOException;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nl.captcha.Captcha;

public class SimpleCaptchaServlet extends HttpServlet {

    protected int width = 200;
    protected int height = 50;

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        Captcha captcha = new Captcha.Builder(width, height).addText().addBackground().gimp().addNoise().addBorder().build();
        req.getSession().setAttribute(Captcha.NAME, captcha);
        resp.setHeader("Cache-Control", "private,no-cache,no-store");
        resp.setContentType("image/png");
        ImageIO.write(captcha.getImage(), "png", resp.getOutputStream());
    }
}
