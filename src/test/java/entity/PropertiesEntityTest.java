package entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import unnamed.PlanTest;

public class PropertiesEntityTest extends PlanTest {

    /** Users, requests, parameters and headers are linked through the tree by node id. */
    @Test
    public void linksThePlanThroughTheTree() throws Exception {
        PropertiesEntity properties = new PropertiesEntity(write("{'testPlan':{'others':['x']},"
                + "'randomVars':{'tableData':['tom,123']},"
                + "'vUserGroup':[{'id':'2001','prefix':'a','number':3},{'id':'2002','prefix':'b'}],"
                + "'httpRequest':[{'id':'5001','name':'r1'},{'id':'5002','name':'r2'}],"
                + "'paraTable':[{'id':'3001','tableData':[{'key':'p','value':'request'}]},"
                + "{'id':'3002','tableData':[{'key':'p','value':'user'}]},{'id':'3003','tableData':[]}],"
                + "'httpHeader':[{'id':'4001','tableData':[{'key':'X','value':'user'}]},"
                + "{'id':'4002','tableData':[{'key':'X','value':'request'}]},{'id':'4003','tableData':[]}],"
                + "'start':{'data':[{'id':'1','children':["
                + "{'id':'2001','children':[{'id':'5001','children':[{'id':'3001'},{'id':'4002'}]},"
                + "{'id':'5002','children':[]},{'id':'3002'},{'id':'4001'}]},"
                + "{'id':'2002','children':[{'id':'4001'}]},"
                + "{'id':'3003','children':[]},{'id':'4003','children':[]}]}]}}"));

        assertEquals(1, properties.getUsers().size());
        VUserEntity user = properties.getUsers().get(0);
        assertEquals("a", user.getPrefix());
        assertEquals(3, user.getNumber());
        assertEquals("r1", user.getRequests().get(0).getName());
        assertEquals("r2", user.getRequests().get(1).getName());
        assertEquals("request", user.getRequests().get(0).getPara().getTableData().get(0).getValue());
        assertEquals("request", user.getRequests().get(0).getHeader().getTableData().get(0).getValue());
        assertNull(user.getRequests().get(1).getPara());
        assertEquals("user", user.getGlobalPara().getTableData().get(0).getValue());
        assertEquals("user", user.getGlobalHeader().getTableData().get(0).getValue());
        assertEquals(0, properties.getGlobalPara().getTableData().size());
        assertEquals(0, properties.getGlobalHeader().getTableData().size());
        assertArrayEquals(new String[]{"tom,123"}, properties.getVars().getTableData());
        assertEquals("x", properties.getOthers());
    }
}
