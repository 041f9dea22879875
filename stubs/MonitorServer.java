// Stand-in for the server monitor program that the load tester reports to on port 12306.
// Started with `java stubs/MonitorServer.java`, it takes connections one after another. For each
// it reads "start" and the total number of requests, counts the "request" markers until it has
// the total or, once markers have begun, none has come for 10 seconds, then replies with how many
// of the total arrived and in how many milliseconds. It reads on until the client closes and
// prints one line per test.

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class MonitorServer {

    public static void main(String[] args) throws IOException {
        try (ServerSocket server = new ServerSocket(12306)) {
            System.out.println("monitor on port 12306");
            while (true) {
                try (Socket socket = server.accept()) {
                    System.out.println(serve(socket));
                } catch (IOException e) {
                    System.out.println("connection failed: " + e.getMessage());
                }
            }
        }
    }

    private static String serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        String first = in.readUTF();
        if (!first.equals("start")) {
            return "unexpected message: " + first;
        }
        int total = Integer.parseInt(in.readUTF());
        long begin = System.currentTimeMillis();
        int received = 0;
        try {
            while (received < total && in.readUTF().equals("request")) {
                received++;
                // Once markers have begun, a pause of 10 seconds ends the count.
                socket.setSoTimeout(10000);
            }
        } catch (SocketTimeoutException e) {
            // fewer markers than announced: the test stopped early
        }
        String reply = "received " + received + " of " + total + " requests in "
                + (System.currentTimeMillis() - begin) + " ms";
        out.writeUTF(reply);
        out.flush();
        socket.setSoTimeout(0);
        while (in.read() != -1) {
            // read on until the client closes
        }
        return reply;
    }
}
