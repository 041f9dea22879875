// Stand-in for the server under test: any HTTP server that the plan's requests are sent to.
// Started with `java stubs/EchoServer.java PORT`, it listens on 127.0.0.1 and answers every
// method and path with 200 and a body that holds the method, the path with its query, and the
// request body, so that what the load tester sent can be read back from its results.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class EchoServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", EchoServer::echo);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("echo server on 127.0.0.1:" + port);
    }

    private static void echo(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n" + body)
                .getBytes(StandardCharsets.UTF_8);
        // A reply to HEAD carries no body.
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, head ? -1 : reply.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        }
        exchange.close();
    }
}
