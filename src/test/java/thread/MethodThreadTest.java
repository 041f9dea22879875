package thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Map;

import org.junit.Test;

import unnamed.PlanTest;

public class MethodThreadTest extends PlanTest {

    /** A status outside 200-399, a reply with no entity and a failure each count one error. */
    @Test
    public void countsErrors() throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Map<String, String> results = run("{'vUserGroup':[{'id':'2001','prefix':'u'}],"
                + "'httpRequest':[{'id':'5001','name':'s300','ip':'127.0.0.1','port':'PORT','path':'/300'},"
                + "{'id':'5002','name':'s400','ip':'127.0.0.1','port':'PORT','path':'/400'},"
                + "{'id':'5003','name':'s204','ip':'127.0.0.1','port':'PORT','path':'/204'},"
                + "{'id':'5004','name':'down','ip':'127.0.0.1','port':'" + closed + "','path':'/a'}],"
                + "'start':{'data':[{'id':'1','children':[{'id':'2001','children':[{'id':'5001','children':[]},"
                + "{'id':'5002','children':[]},{'id':'5003','children':[]},{'id':'5004','children':[]}]}]}]}}");

        assertEquals("3", results.get("error"));
        assertTrue(results.get("u-s300-1-1").contains("\"statusCode\":300"));
        assertTrue(results.get("u-s400-1-1").contains("\"statusCode\":400"));
        assertNull(results.get("u-s204-1-1"));
        assertTrue(results.get("u-down-1-1").contains("Connection refused"));
    }
}
