package task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import unnamed.PlanTest;

public class RequestTaskTest extends PlanTest {

    /** Every task of every request of a user runs before the user's pool and client close. */
    @Test
    public void runsEveryTaskOfEachRequest() throws Exception {
        Map<String, String> results = run("{'vUserGroup':[{'id':'2001','prefix':'u','number':3,'cycleCount':2}],"
                + "'httpRequest':[{'id':'5001','name':'a','ip':'127.0.0.1','port':'PORT','path':'/a'},"
                + "{'id':'5002','name':'b','ip':'127.0.0.1','port':'PORT','path':'/b'}],"
                + "'start':{'data':[{'id':'1','children':[{'id':'2001','children':["
                + "{'id':'5001','children':[]},{'id':'5002','children':[]}]}]}]}}");

        assertEquals("0", results.get("error"));
        assertEquals(13, results.size());
        for (String request : new String[]{"a", "b"}) {
            for (int cycle = 1; cycle <= 2; cycle++) {
                for (int k = 1; k <= 3; k++) {
                    String name = "u-" + request + "-" + cycle + "-" + k;
                    assertEquals(name, 200, JSON.parseObject(results.get(name)).getIntValue("statusCode"));
                }
            }
        }
    }

    /** The tasks of a user are sent at once, more than two over one route. */
    @Test
    public void sendsTasksAtOnce() throws Exception {
        CountDownLatch arrived = new CountDownLatch(3);
        server.createContext("/together", exchange -> {
            arrived.countDown();
            try {
                exchange.sendResponseHeaders(arrived.await(5, TimeUnit.SECONDS) ? 200 : 500, 2);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        Map<String, String> results = run("{'vUserGroup':[{'id':'2001','prefix':'u','number':3}],"
                + "'httpRequest':[{'id':'5001','name':'a','ip':'127.0.0.1','port':'PORT','path':'/together'}],"
                + "'start':{'data':[{'id':'1','children':[{'id':'2001','children':[{'id':'5001','children':[]}]}]}]}}");

        assertEquals("0", results.get("error"));
    }

    /** Each method reaches the server as that method; post carries contentType and rdata.
     * Any other name, such as "GET", sends nothing and does not hold up the run. */
    @Test(timeout = 20000)
    public void sendsEachMethod() throws Exception {
        String[] methods = {"get", "post", "head", "put", "delete", "options", "trace", "patch", "GET"};
        StringBuilder requests = new StringBuilder();
        StringBuilder nodes = new StringBuilder();
        for (int i = 0; i < methods.length; i++) {
            requests.append(",{'id':'500" + i + "','name':'" + methods[i] + "','method':'" + methods[i]
                    + "','ip':'127.0.0.1','port':'PORT','path':'/" + methods[i]
                    + "','contentType':'application/x-www-form-urlencoded','rdata':'a=1'}");
            nodes.append(",{'id':'500" + i + "','children':[]}");
        }
        run("{'vUserGroup':[{'id':'2001','prefix':'u'}],'httpRequest':[" + requests.substring(1) + "],"
                + "'start':{'data':[{'id':'1','children':[{'id':'2001','children':[" + nodes.substring(1) + "]}]}]}}");

        assertEquals(methods.length - 1, seen.size());
        for (String method : Arrays.copyOf(methods, methods.length - 1)) {
            String sent = method.equals("post") ? " x=null type=application/x-www-form-urlencoded body=a=1"
                    : " x=null type=null body=";
            assertTrue(method, seen.contains(method.toUpperCase() + " /" + method + sent));
        }
    }

    /** A request's own header and parameter win over its user's, the user's over the plan's. */
    @Test
    public void takesTheNearestHeaderAndParameter() throws Exception {
        run("{'paraTable':[{'id':'3001','tableData':[{'key':'p','value':'request'}]},"
                + "{'id':'3002','tableData':[{'key':'p','value':'user'}]},{'id':'3003','tableData':[{'key':'p','value':'plan'}]}],"
                + "'httpHeader':[{'id':'4001','tableData':[{'key':'X','value':'request'}]},"
                + "{'id':'4002','tableData':[{'key':'X','value':'user'}]},{'id':'4003','tableData':[{'key':'X','value':'plan'}]}],"
                + "'vUserGroup':[{'id':'2001','prefix':'u'},{'id':'2002','prefix':'v'}],"
                + "'httpRequest':[{'id':'5001','name':'a','ip':'127.0.0.1','port':'PORT','path':'/request'},"
                + "{'id':'5002','name':'b','ip':'127.0.0.1','port':'PORT','path':'/user'},"
                + "{'id':'5003','name':'c','ip':'127.0.0.1','port':'PORT','path':'/plan'},"
                + "{'id':'5004','name':'d','ip':'127.0.0.1','port':'PORT','path':'/put','method':'put'}],"
                + "'start':{'data':[{'id':'1','children':[{'id':'2001','children':["
                + "{'id':'5001','children':[{'id':'3001'},{'id':'4001'}]},{'id':'5002','children':[]},{'id':'3002'},{'id':'4002'}]},"
                + "{'id':'2002','children':[{'id':'5003','children':[]},{'id':'5004','children':[]}]},"
                + "{'id':'3003','children':[]},{'id':'4003','children':[]}]}]}}");

        assertTrue(seen.contains("GET /request?p=request x=request type=null body="));
        assertTrue(seen.contains("GET /user?p=user x=user type=null body="));
        assertTrue(seen.contains("GET /plan?p=plan x=plan type=null body="));
        assertTrue(seen.contains("PUT /put x=plan type=null body="));
    }

    /** ${n} takes column n of a row in get parameters only when random is "use", and in a
     * post body only when every value is ${n}. */
    @Test
    public void fillsRandomVariables() throws Exception {
        run("{'randomVars':{'tableData':['张三,123']},'vUserGroup':[{'id':'2001','prefix':'u'}],"
                + "'paraTable':[{'id':'3001','tableData':[{'key':'p','value':'${2}'},{'key':'q','value':'x'}]}],"
                + "'httpRequest':[{'id':'5001','name':'a','ip':'127.0.0.1','port':'PORT','path':'/use','random':'use'},"
                + "{'id':'5002','name':'b','ip':'127.0.0.1','port':'PORT','path':'/unused'},"
                + "{'id':'5003','name':'c','ip':'127.0.0.1','port':'PORT','path':'/all','method':'post','rdata':'a=${1}&b=${2}'},"
                + "{'id':'5004','name':'d','ip':'127.0.0.1','port':'PORT','path':'/mixed','method':'post','rdata':'a=${1}&b=x'}],"
                + "'start':{'data':[{'id':'1','children':[{'id':'2001','children':[{'id':'5001','children':[]},"
                + "{'id':'5002','children':[]},{'id':'5003','children':[]},{'id':'5004','children':[]},{'id':'3001'}]}]}]}}");

        assertTrue(seen.contains("GET /use?p=123&q=x x=null type=null body="));
        assertTrue(seen.contains("GET /unused?p=%24%7B2%7D&q=x x=null type=null body="));
        assertTrue(seen.contains("POST /all x=null type=text/plain; charset=UTF-8 body=a=张三&b=123"));
        assertTrue(seen.contains("POST /mixed x=null type=text/plain; charset=UTF-8 body=a=${1}&b=x"));
    }
}
