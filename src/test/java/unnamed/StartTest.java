package unnamed;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.junit.Test;

public class StartTest extends PlanTest {

    /** Job 2: cycle i sends number + i*increment tasks, each stored under its name. */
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
}
