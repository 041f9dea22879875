package unnamed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import utils.WriteUtil;

/**
 * Runs plans through Start.main against an in-process HTTP server that records every request as
 * "METHOD uri x=<header X> type=<Content-Type> body=<body>" and answers with that line. A path
 * "/NNN" is answered with status NNN.
 */
public abstract class PlanTest {

    private static final String DEFAULTS = "{'settings':{},'testPlan':{'mode':'','date':'','time':'',"
            + "'logLevel':'info','region':'','others':[],'serverIp':'127.0.0.1'},'randomVars':{},"
            + "'vUserGroup':[],'httpRequest':[],'paraTable':[],'httpHeader':[],'start':{}}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected final List<String> seen = new CopyOnWriteArrayList<>();
    protected HttpServer server;
    protected File log;
    protected File responses;
    /** The line that the last run printed. */
    protected JSONObject printed;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String line = exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " x=" + exchange.getRequestHeaders().getFirst("X")
                    + " type=" + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " body=" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen.add(line);
            String path = exchange.getRequestURI().getPath();
            int status = path.matches("/\\d{3}") ? Integer.parseInt(path.substring(1)) : 200;
            byte[] reply = line.getBytes(StandardCharsets.UTF_8);
            boolean empty = status == 204 || exchange.getRequestMethod().equals("HEAD");
            exchange.sendResponseHeaders(status, empty ? -1 : reply.length);
            if (!empty) {
                exchange.getResponseBody().write(reply);
            }
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        log = new File(folder.getRoot(), "log/log.log");
        responses = new File(folder.getRoot(), "data/responses.txt");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The plan file for json (single quotes for double, PORT for the server's port): its sections
     * replace the empty defaults, and the keys of its objects are laid over the defaults' keys.
     */
    protected String write(String json) throws Exception {
        JSONObject plan = JSON.parseObject(DEFAULTS.replace('\'', '"'));
        JSONObject given = JSON.parseObject(json.replace('\'', '"')
                .replace("PORT", Integer.toString(server.getAddress().getPort())));
        for (String key : given.keySet()) {
            if (given.get(key) instanceof JSONObject) {
                plan.getJSONObject(key).putAll(given.getJSONObject(key));
            } else {
                plan.put(key, given.get(key));
            }
        }
        plan.getJSONObject("settings").fluentPut("logPath", log.getPath())
                .fluentPut("responsePath", responses.getPath());
        File file = folder.newFile();
        WriteUtil.write(plan.toJSONString(), file.getPath());
        return file.getPath();
    }

    /**
     * Runs the plan as `java -jar loadtest.jar plan` does and gives each request's result by name.
     */
    protected Map<String, String> run(String json) throws Exception {
        String path = write(json);
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, "UTF-8"));
        try {
            Start.main(new String[]{path});
        } finally {
            System.setOut(out);
        }
        printed = JSON.parseObject(captured.toString("UTF-8").trim());
        Map<String, String> results = new HashMap<>();
        JSONArray requests = printed.getJSONArray("requests");
        for (int i = 0; i < requests.size(); i++) {
            results.put(requests.getJSONObject(i).getString("name"), requests.getJSONObject(i).getString("result"));
        }
        return results;
    }
}
