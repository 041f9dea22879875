package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Date;
import java.util.Map;

import org.junit.Test;

import utils.ReadUtil;

public class StartTest extends PlanTest {

    /** Two users, "a" (number 2, path /a) before "b" (number 1, path /b), and TEST_PLAN's keys. */
    private static final String TWO_USERS = "{'testPlan':{TEST_PLAN},"
            + "'vUserGroup':[{'id':'2001','prefix':'a','number':2},{'id':'2002','prefix':'b','number':1}],"
            + "'httpRequest':[{'id':'5001','name':'r','ip':'127.0.0.1','port':'PORT','path':'/a'},"
            + "{'id':'5002','name':'r','ip':'127.0.0.1','port':'PORT','path':'/b'}],"
            + "'start':{'data':[{'id':'1','children':[{'id':'2001','children':[{'id':'5001','children':[]}]},"
            + "{'id':'2002','children':[{'id':'5002','children':[]}]}]}]}}";

    /** Cycle i sends number + i*increment tasks, each stored under its name. */
    @Test
    public void runsEachCycleOfAUser() throws Exception {
        Map<String, String> results = run("{'vUserGroup':[{'id':'2001','prefix':'u','number':2,'increment':1,"
                + "'cycleCount':2,'intervalTime':5}],"
                + "'httpRequest':[{'id':'5001','name':'r','ip':'127.0.0.1','port':'PORT','path':'/a'}],"
                + "'start':{'data':[{'id':'1','children':[{'id':'2001','children':[{'id':'5001','children':[]}]}]}]}}");

        assertEquals(6, results.size());
        assertEquals("0", results.get("error"));
        for (String name : new String[]{"u-r-1-1", "u-r-1-2", "u-r-2-1", "u-r-2-2", "u-r-2-3"}) {
            JSONObject reply = JSON.parseObject(results.get(name));
            assertEquals(200, reply.getIntValue("statusCode"));
            assertEquals("GET /a x=null type=null body=", reply.getString("body"));
        }
    }

    /** With mode "dingshi" the users run once at date and time, and run() waits for them. */
    @Test
    public void dingshiWaitsForTheScheduledRun() throws Exception {
        Date at = new Date(System.currentTimeMillis() / 1000 * 1000 + 2000);
        String[] dateAndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(at).split(" ");
        Map<String, String> results = run(TWO_USERS.replace("TEST_PLAN", "'mode':'dingshi','date':'"
                + dateAndTime[0] + "','time':'" + dateAndTime[1] + "'"));

        assertTrue(System.currentTimeMillis() >= at.getTime());
        assertEquals(4, results.size());
        assertEquals("0", results.get("error"));
        assertTrue(results.get("b-r-1-1").contains("\"statusCode\":200"));
    }

    /** "jiaya" runs users in ascending order of number; any other mode in plan order. */
    @Test
    public void ordersUsersByMode() throws Exception {
        run(TWO_USERS.replace("TEST_PLAN", "'mode':'jiaya'"));
        assertTrue(seen.get(0).startsWith("GET /b "));
        seen.clear();
        run(TWO_USERS.replace("TEST_PLAN", "'mode':'other'"));
        assertTrue(seen.get(0).startsWith("GET /a "));
    }

    /** With region "stop", a user after one that counted an error sends nothing. */
    @Test
    public void stopsAfterAnError() throws Exception {
        Map<String, String> results = run(TWO_USERS.replace("TEST_PLAN", "'region':'stop'").replace("/a'", "/500'"));
        assertEquals("2", results.get("error"));
        assertEquals(2, seen.size());
        assertNull(results.get("b-r-1-1"));
    }

    /** With "others" set each reply is written to responsePath, cleared at every start. */
    @Test
    public void writesResponsesWhenAsked() throws Exception {
        run(TWO_USERS.replace("TEST_PLAN", "'others':['yes']"));
        String written = ReadUtil.read(responses.getPath());
        for (String name : new String[]{"a-r-1-1", "a-r-1-2", "b-r-1-1"}) {
            assertTrue(written.contains("请求：" + name + "\r\n"));
        }
        assertTrue(written.contains("GET /b x=null type=null body="));
        run(TWO_USERS.replace("TEST_PLAN", "'others':[]"));
        assertEquals("", ReadUtil.read(responses.getPath()));
    }

    /** The log file holds messages at the level set and none below it. */
    @Test
    public void logsAtTheLevelSet() throws Exception {
        run(TWO_USERS.replace("TEST_PLAN", "'logLevel':'warn'"));
        String logged = ReadUtil.read(log.getPath());
        assertTrue(logged.contains("ERROR"));
        assertFalse(logged.contains("INFO"));
        run(TWO_USERS.replace("TEST_PLAN", "'logLevel':'info'"));
        assertTrue(ReadUtil.read(log.getPath()).contains("INFO"));
    }

    /** The monitor gets "start", the total and a "request" per task, and its reply is
     * printed; without a monitor "connection" is "error". */
    @Test
    public void reportsToTheMonitor() throws Exception {
        List<String> received = runWithMonitor(true);
        assertEquals(Arrays.asList("start", "3", "request", "request", "request"), received);
        assertEquals("got 3", printed.getString("server"));
        assertEquals("connect", printed.getString("connection"));
        run(TWO_USERS.replace("TEST_PLAN", ""));
        assertEquals("error", printed.getString("connection"));
    }

    /** A monitor that closes instead of replying gives "error", and the test runs once. */
    @Test
    public void runsOnceWhenTheMonitorGivesNoReply() throws Exception {
        runWithMonitor(false);
        assertEquals("error", printed.getString("connection"));
        assertEquals(3, seen.size());
    }

    /**
     * Runs TWO_USERS while a monitor on port 12306 reads "start", the total and the markers, and
     * then replies "got N" when reply is set, or closes. Gives what the monitor read.
     */
    private List<String> runWithMonitor(boolean reply) throws Exception {
        List<String> received = new ArrayList<>();
        try (ServerSocket monitor = new ServerSocket(12306)) {
            Thread thread = new Thread(() -> {
                try (Socket socket = monitor.accept()) {
                    // A missing marker ends the wait, so that a wrong total fails and does not hang.
                    socket.setSoTimeout(5000);
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    received.add(in.readUTF());
                    received.add(in.readUTF());
                    while (received.size() < 2 + Integer.parseInt(received.get(1))) {
                        received.add(in.readUTF());
                    }
                    if (reply) {
                        new DataOutputStream(socket.getOutputStream()).writeUTF("got " + (received.size() - 2));
                        in.read();
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            thread.start();
            run(TWO_USERS.replace("TEST_PLAN", ""));
            thread.join();
        }
        return received;
    }
}
