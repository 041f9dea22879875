package task;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;

import java.util.Map;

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
}
