/*
 * Stand-in for the metrics server, the feedback server and the web hosts the game downloads from:
 * one small HTTP server on 127.0.0.1, on the port that the settings (res/values/settings.xml,
 * the manifest's meta-data) point at. It answers every POST with 200 and keeps and prints what it
 * got, serves for a GET the files that a run or test handed it, and answers 404 otherwise.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class StubServer
{
    public static final int PORT = 47650;
    public static final String URL = "http://127.0.0.1:" + PORT;

    public static final class Received
    {
        public final String method, path;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Received(String method, String path, Map<String, List<String>> headers, byte[] body)
        {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public String text()
        {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name)
        {
            for (Map.Entry<String, List<String>> entry : headers.entrySet())
            {
                if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)) return entry.getValue().get(0);
            }
            return null;
        }
    }

    private static HttpServer sServer;
    private static final List<Received> sReceived = new CopyOnWriteArrayList<Received>();
    private static final Map<String, byte[]> sFiles = new ConcurrentHashMap<String, byte[]>();

    public static synchronized void start() throws IOException
    {
        if (sServer != null) return;
        sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        sServer.createContext("/", StubServer::handle);
        sServer.setExecutor(Executors.newCachedThreadPool());
        sServer.start();
    }

    /** A file that GETs of this path are served. */
    public static void serve(String path, byte[] content)
    {
        sFiles.put(path, content);
    }

    /** What reached this path (or any path below it), oldest first. */
    public static List<Received> received(String path)
    {
        List<Received> found = new ArrayList<Received>();
        for (Received received : sReceived)
        {
            if (received.path.startsWith(path)) found.add(received);
        }
        return found;
    }

    public static List<Received> received()
    {
        return new ArrayList<Received>(sReceived);
    }

    public static void clear()
    {
        sReceived.clear();
        sFiles.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException
    {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Received received = new Received(method, path, exchange.getRequestHeaders(), body);
        sReceived.add(received);
        System.out.println("[stub server] " + method + " " + path + (body.length > 0 ? " " + received.text() : ""));

        byte[] answer = null;
        int status = 404;
        if (method.equals("POST"))
        {
            status = 200;
            answer = "OK".getBytes(StandardCharsets.UTF_8);
        }
        else if (method.equals("GET") && sFiles.containsKey(path))
        {
            status = 200;
            answer = sFiles.get(path);
        }
        if (answer == null)
        {
            exchange.sendResponseHeaders(status, -1);
        }
        else
        {
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(answer);
            }
        }
        exchange.close();
    }
}
