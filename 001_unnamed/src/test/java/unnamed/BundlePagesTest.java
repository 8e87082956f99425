package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The bundling pages (corejs, corecss, ...) through process(): each returns its res/ files whole, in order, under their
 * banners, with the files found where the war has them (src/main/webapp, the libraries the build unpacks to
 * target/webres, and stubs/web).
 */
class BundlePagesTest {
    static final Path[] ROOTS = {Path.of("src/main/webapp"), Path.of("target/webres"), Path.of("../stubs/web")};
    static PageTestSupport t;

    @BeforeAll
    static void setUp() throws Exception {
        PageTestSupport.install();
        t = new PageTestSupport();
        t.realPath = p -> {
            for (Path root : ROOTS) {
                if (Files.isRegularFile(root.resolve(p.substring(1)))) return root.resolve(p.substring(1)).toString();
            }
            return "missing" + p;
        };
    }

    /** Runs the page as a browser's GET, then checks that the reply is exactly the named files in order. */
    static void assertBundle(BaseServlet page, String files) throws Exception {
        String body = t.request(page, "GET");
        Matcher m = Pattern.compile("/\\*(res/[^*]+)\\*/\n").matcher(body);
        List<String> names = new ArrayList<>();
        List<Integer> starts = new ArrayList<>(), ends = new ArrayList<>();
        while (m.find()) {
            names.add(m.group(1));
            starts.add(m.start());
            ends.add(m.end());
        }
        assertEquals(List.of(files.split(" ")), names);
        starts.add(body.length());
        for (int i = 0; i < names.size(); i++) {
            String file = t.realPath.apply("/" + names.get(i));
            assertFalse(file.startsWith("missing"), names.get(i) + " is not in the war");
            // the page copies each byte as a char
            String text = new String(Files.readAllBytes(Path.of(file)), StandardCharsets.ISO_8859_1);
            assertFalse(text.isEmpty(), names.get(i));
            String part = body.substring(ends.get(i), starts.get(i + 1)); // the next banner may start on a new line
            assertEquals(text, part.equals(text + "\n") ? text : part, names.get(i));
        }
    }

    @Test
    void scriptBundles() throws Exception {
        String jq = "res/js/jquery-2.1.4.min.js res/js/jquery.cookie.js ", ui = "res/js/jquery_ui_1.11/jquery-ui.min.js ";
        assertBundle(new CoreJsServlet(), jq + "res/js/utils_c.js res/js/utils.js res/js/jquery.form.js " + ui
                + "res/js/jquery-ui-timepicker-addon.js res/js/tablefilter.js res/js/moment.min.js res/js/jquery.keyboard.js res/js/toastr.js res/js/jquery_overides.js");
        assertBundle(new CoreJsLoginServlet(), jq + ui + "res/js/jquery.keyboard.js res/js/login.js res/js/sha1.js res/js/jquery_overides.js");
        assertBundle(new CoreJsPrinterServlet(), jq + "res/js/utils_c.js " + ui
                + "res/js/jquery-ui-timepicker-addon.js res/js/moment.min.js res/js/jquery.keyboard.js res/js/jquery_overides.js");
        assertEquals("text/javascript;", t.contentType);
    }

    @Test
    void basicInterfaceGetsItsOwnUtils() throws Exception {
        t.params.put("__ui", "0");
        try {
            String body = t.request(new CoreJsServlet(), "GET");
            assertTrue(body.contains("/*res/js/utils_bhtml.js*/"));
            assertFalse(body.contains("/*res/js/utils.js*/"));
        } finally {
            t.params.put("__ui", "1"); // back to the full interface for the other tests
            t.request(new CoreJsServlet(), "GET");
            t.params.clear();
        }
    }

    @Test
    void styleBundles() throws Exception {
        assertBundle(new CoreCssServlet(), "res/css/patch.css res/css/styles.css res/css/css.css res/css/mobilize.css res/css/tableFilter.css res/css/keyboard.css res/css/toastr.css");
        assertBundle(new CoreCssLoginServlet(), "res/css/keyboard.css res/css/login.css");
        assertBundle(new CoreCssPrintServlet(), "res/css/patch.css res/css/styles.css res/css/printpdf.css");
        assertEquals("text/css;", t.contentType);
    }
}
