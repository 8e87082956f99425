package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import org.junit.jupiter.api.Test;

/** login.js's valid() (run in node) posts what LoginExecServlet checks: SHA1(posted) = the stored SHA1(SHA1(password)). */
class LoginScriptTest {

    static String sha1Hex(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
            b.append(String.format("%02x", x));
        }
        return b.toString();
    }

    static String run(String id, String password) throws Exception {
        File sha1 = new File("target/webres/res/js/sha1.js");
        assumeTrue(sha1.exists(), "sha1.js is unpacked by the build (generate-resources)");
        ProcessBuilder pb = new ProcessBuilder("node", "src/test/resources/login-valid.js",
                sha1.getPath(), "src/main/webapp/res/js/login.js", id, password);
        pb.redirectErrorStream(true);
        Process p;
        try {
            p = pb.start();
        } catch (java.io.IOException e) {
            assumeTrue(false, "node is not installed");
            return null;
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    @Test
    void postsLowerCaseSha1OfThePassword() throws Exception {
        String out = run("1", "admin");
        // valid() result | posted password | posted user id | formdata
        String[] f = out.split("\\|");
        assertEquals("true", f[0], out);
        assertEquals(sha1Hex("admin"), f[1]);
        // the server hashes what it gets once more; the default password's stored hash in LoginExecServlet
        assertEquals("7b2e9f54cdff413fcde01f330af6896c3cd7e6cd", sha1Hex(f[1]));
        assertEquals("1", f[2]);
        assertEquals("X1o=", f[3]);
    }

    @Test
    void nonAsciiPasswordIsHashedAsUtf8() throws Exception {
        assertEquals(sha1Hex("p\u00e4ss"), run("5", "p\u00e4ss").split("\\|")[1]);
    }

    @Test
    void refusesAnIdThatIsNoNumber() throws Exception {
        String out = run("abc", "admin");
        assertEquals("false|admin", out.substring(0, out.indexOf('|', 6)));
    }
}
