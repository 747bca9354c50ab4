package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the cloud pattern file server (www.quiltcloud.example), which can't be had here.
 * It serves GET /appftp/USER/FILE from stubs/cloud/USER/FILE on port 80 of this machine and
 * answers 404 for anything it doesn't hold. stubs/hosts maps the server's name to 127.0.0.1 for
 * the test JVM (-Djdk.net.hosts.file).
 */
public class CloudStub {

    private static final File ROOT = new File(System.getProperty("user.dir"), "stubs/cloud");
    private static HttpServer server;

    /**
     * Starts the server once per JVM; later calls do nothing.
     */
    public static synchronized void start() throws IOException {
        if (server != null)
            return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/appftp/", exchange -> {
            String relative = exchange.getRequestURI().getPath().substring("/appftp/".length());
            File file = new File(ROOT, relative);
            boolean inside = file.getCanonicalPath().startsWith(ROOT.getCanonicalPath() + File.separator);
            if (!inside || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }
}
