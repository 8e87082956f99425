/*
 * STAND-IN for the SMS gateway the web app (001_unnamed) sends its text messages to: the SMS pages, merged SMS,
 * the daily transactions SMS and the scheduled SMS (UtilityServlet.sendSmsOne, context.SmsScheduleTask). The
 * company's real gateway can't be had; this one receives each message and keeps it as a file.
 *
 *   java stubs/sms/SmsGateway.java <port> <dataDir>      (listens on 127.0.0.1:<port>)
 *
 * Point the company's SMS API URL (Preferences, companypref.SMSAPIURL) at it, with the placeholders the web app
 * fills in, e.g. http://127.0.0.1:<port>/send?to=[MOBILE]&from=[SENDER]&text=[MESSAGE]
 * With a '?' the web app POSTs the part after it as a form; without one it GETs the URL with the placeholders
 * replaced. Both are kept: each message becomes <dataDir>/<n>.txt holding the request line, then every parameter
 * (query and form, URL-decoded) as name=value lines. HEAD requests (the web app's reachability check) are
 * answered and not kept. Every kept message is answered 200 "OK <n>".
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

public class SmsGateway {

    public static void main(String[] args) throws IOException {
        Path dir = Files.createDirectories(Paths.get(args[1]));
        AtomicInteger count = new AtomicInteger();
        try (var files = Files.list(dir)) {
            count.set((int) files.filter(p -> p.toString().endsWith(".txt")).count());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String reply = "OK";
            if (!exchange.getRequestMethod().equals("HEAD")) {
                reply = "OK " + keep(exchange, dir, count.incrementAndGet());
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, exchange.getRequestMethod().equals("HEAD") ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!exchange.getRequestMethod().equals("HEAD")) out.write(body);
            }
        });
        server.start();
        System.out.println("SMS gateway stand-in on 127.0.0.1:" + server.getAddress().getPort() + ", messages in " + dir);
    }

    static int keep(HttpExchange exchange, Path dir, int n) throws IOException {
        StringBuilder text = new StringBuilder(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n");
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String params : new String[]{query, form}) {
            if (params == null || params.isEmpty()) continue;
            for (String pair : params.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                text.append(URLDecoder.decode(name, StandardCharsets.UTF_8)).append('=')
                        .append(URLDecoder.decode(value, StandardCharsets.UTF_8).replace("\n", "\\n")).append('\n');
            }
        }
        Files.writeString(dir.resolve(n + ".txt"), text);
        System.out.print("message " + n + ": " + text);
        return n;
    }
}
