package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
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

    /** Job 7, "dingshi": the users run once at date and time, and run() waits for them. */
    @Test
    public void dingshiWaitsForTheScheduledRun() throws Exception {
        Date at = new Date(System.currentTimeMillis() / 1000 * 1000 + 2000);
        String[] dateAndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(at).split(" ");
        Map<String, String> results = run("{'testPlan':{'mode':'dingshi','date':'" + dateAndTime[0]
                + "','time':'" + dateAndTime[1] + "'},'vUserGroup':[{'id':'2001','prefix':'u','number':2}],"
                + "'httpRequest':[{'id':'5001','name':'r','ip':'127.0.0.1','port':'PORT','path':'/a'}],"
                + "'start':{'data':[{'id':'1','children':[{'id':'2001','children':[{'id':'5001','children':[]}]}]}]}}");

        assertTrue(System.currentTimeMillis() >= at.getTime());
        assertEquals(3, results.size());
        assertEquals("0", results.get("error"));
        assertTrue(results.get("u-r-1-2").contains("\"statusCode\":200"));
    }
}
