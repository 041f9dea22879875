/*
 * Loads a test-plan JSON file and turns it into entity objects that the rest of the run reads
 * through getters. The constructor must keep its order. set() parses the file and fills the
 * id-keyed maps and treeData. assembleUser(), with assembleRequest() as its first step, walks the
 * tree to link tables onto requests and requests onto users, and setGlobal() then picks the
 * test-wide tables. Links are made by id, and the first character of a tree node's id chooses
 * which map it is looked up in.
 */
package entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import utils.ReadUtil;

public class PropertiesEntity {

    private String filePath;
    private String mode;
    private String date;
    private String time;
    private String logLevel;
    private String region;
    private String others;
    private String logPath;
    private String serverIp;
    private String responsePath;

    /**
     * Holds only users whose tree node has at least one request child; this is what getUsers
     * returns.
     */
    private ArrayList<VUserEntity> usefulUsers;
    private VariableEntity vars;
    private ParameterEntity globalPara;
    private HeaderEntity globalHeader;
    /**
     * The maps below are keyed by each item's "id"; when an id is duplicated, the item read last
     * replaces the earlier one.
     */
    private HashMap<String,VUserEntity> users;
    private HashMap<String,HeaderEntity> headers;
    private HashMap<String,ParameterEntity> paras;
    private HashMap<String,RequestEntity> requests;
    /**
     * First element of the "data" array inside "start"; its "children" are the top-level nodes
     * walked by the assembly steps.
     */
    private JSONObject treeData;

    public PropertiesEntity(String filePath){
        this.filePath = filePath;
        usefulUsers = new ArrayList<>();
        set();
        assembleUser();
        setGlobal();
    }

    public ArrayList<VUserEntity> getUsers() {
        return usefulUsers;
    }

    public String getMode() {
        return mode;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public String getRegion() {
        return region;
    }

    public String getOthers() {
        return others;
    }

    public ParameterEntity getGlobalPara() {
        return globalPara;
    }

    public HeaderEntity getGlobalHeader() {
        return globalHeader;
    }

    public VariableEntity getVars() {
        return vars;
    }

    public String getLogPath() {
        return logPath;
    }

    public String getResponsePath() {return responsePath;}

    public String getServerIp() {return serverIp;}

    /**
     * 读取字符串
     */
    private void set(){
        //读取文件中的全部内容
        String info = ReadUtil.read(filePath);
        //将字符串解析成JSONObject形式
        JSONObject object = JSON.parseObject(info);

        // Each of these keys, and "start" below, must be in the file, because the later getString
        // calls are made directly on the parsed objects.
        JSONObject settings = JSONObject.parseObject(object.getString("settings"));
        JSONObject testPlan = JSON.parseObject(object.getString("testPlan"));
        JSONObject vars = JSON.parseObject(object.getString("randomVars"));
        JSONArray users = JSON.parseArray(object.getString("vUserGroup"));
        JSONArray requests = JSON.parseArray(object.getString("httpRequest"));
        JSONArray paras = JSON.parseArray(object.getString("paraTable"));
        JSONArray headers = JSON.parseArray(object.getString("httpHeader"));

        setTreeData(JSON.parseObject(JSON.parseArray(JSON.parseObject(object.getString("start")).getString("data")).getString(0)));

        mode = testPlan.getString("mode");
        date = testPlan.getString("date");
        time = testPlan.getString("time");
        logLevel = testPlan.getString("logLevel");
        region = testPlan.getString("region");
        // others stays empty unless testPlan.others is a non-empty array, and then only its first
        // element is kept; e.g. ["a","b"] gives "a".
        others = new String();
        logPath = settings.getString("logPath");
        serverIp = testPlan.getString("serverIp");
        responsePath = settings.getString("responsePath");

        if(JSON.parseArray(testPlan.getString("others")).size() > 0){
            others = JSON.parseArray(testPlan.getString("others")).getString(0);
        }

        setUsers(users);
        setRequests(requests);
        setParas(paras);
        setVars(vars);
        setHeaders(headers);
    }

    private void assembleUser(){
        // Runs first so that each RequestEntity already carries its own table links when it is
        // handed to a user.
        assembleRequest();
        //得到树结构的data属性中的子对象
        JSONArray children = treeData.getJSONArray("children");
        //遍历根目录下的所有节点
        for(int i = 0; i < children.size(); i++){
            //得到每一子对象
            JSONObject object = JSON.parseObject(children.getString(i));
            JSONArray requests = object.getJSONArray("children");
            // A top-level node with no children is skipped and never yields a user.
            if(requests.size() > 0){
                VUserEntity t = users.get(object.getString("id"));
                boolean useful = false;
                for(int j = 0; j < requests.size(); j++){
                    JSONObject request = requests.getJSONObject(j);
                    // Child ids starting with '3' set the user's parameter table and ids starting
                    // with '4' set its header table; any other id is looked up as a request.
                    if(request.getString("id").charAt(0) == '3'){
                        t.setGlobalPara(paras.get(request.getString("id")));
                    }else if(request.getString("id").charAt(0) == '4'){
                        t.setGlobalHeader(headers.get(request.getString("id")));
                    }else{
                        t.addRequest(this.requests.get(request.getString("id")));
                        useful = true;
                    }
                }
                // A user linked only to tables is dropped: for children "3a" and "4b" useful stays
                // false, while adding "5c" makes it true.
                if(useful){
                    usefulUsers.add(t);
                }
            }
        }
    }

    private void assembleRequest(){
        //得到树结构的data属性中的子对象
        JSONArray children = treeData.getJSONArray("children");
        //遍历根目录下的所有节点
        for(int i = 0; i < children.size(); i++){
            //得到每一子对象
            JSONObject object = JSON.parseObject(children.getString(i));
            JSONArray requests = object.getJSONArray("children");
            if(requests.size() > 0){
                for(int j = 0; j < requests.size(); j++){
                    JSONObject request = requests.getJSONObject(j);
                    // Only second-level nodes whose id starts with '5' are examined, and only when
                    // they have children of their own.
                    if(request.getString("id").charAt(0) == '5'){
                        JSONArray tables = request.getJSONArray("children");
                        if(tables.size() > 0){
                            RequestEntity t = this.requests.get(request.getString("id"));
                            for(int k = 0; k < tables.size(); k++){
                                JSONObject table = tables.getJSONObject(k);
                                // Here '3' selects a parameter table and every other id selects a
                                // header table; with two '3' children the later one wins, because
                                // setPara overwrites.
                                if(table.getString("id").charAt(0) == '3'){
                                    t.setPara(paras.get(table.getString("id")));
                                }else {
                                    t.setHeader(headers.get(table.getString("id")));
                                }
                            }
                            this.requests.put(request.getString("id"),t);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads only the top level: nodes there starting with '3' or '4' become the test-wide
     * parameter and header, and the last such node wins.
     */
    private void setGlobal(){
        JSONArray children = treeData.getJSONArray("children");
        for(int i = 0; i < children.size(); i++){
            JSONObject object = JSON.parseObject(children.getString(i));
            String id = object.getString("id");
            if(id.charAt(0) == '3'){
                globalPara = paras.get(id);
            }else if(id.charAt(0) == '4'){
                globalHeader = headers.get(id);
            }
        }
    }

    /**
     * 创建用户
     * @param users JSONArray中存储的是JSONObject
     */
    private void setUsers(JSONArray users){
        this.users = new HashMap<>();
        for(int i = 0; i < users.size(); i++){
            JSONObject t = users.getJSONObject(i);
            this.users.put(t.getString("id"),VUserEntity.toEntity(t));
        }
    }

    /**
     * Each request is built by RequestEntity.toEntity, so keys missing from the JSON keep that
     * class's defaults.
     */
    private void setRequests(JSONArray requests){
        this.requests = new HashMap<>();
        for(int i = 0; i < requests.size(); i++){
            JSONObject t = requests.getJSONObject(i);
            this.requests.put(t.getString("id"), RequestEntity.toEntity(t));
        }
    }

    private void setParas(JSONArray paras){
        this.paras = new HashMap<>();
        for(int i = 0; i < paras.size(); i++){
            JSONObject t = paras.getJSONObject(i);
            this.paras.put(t.getString("id"),ParameterEntity.toEntity(t));
        }
    }

    private void setHeaders(JSONArray headers){
        this.headers = new HashMap<>();
        for(int i = 0; i < headers.size(); i++){
            JSONObject t = headers.getJSONObject(i);
            this.headers.put(t.getString("id"), HeaderEntity.toEntity(t));
        }
    }

    /**
     * The whole randomVars object becomes a single VariableEntity rather than a map.
     */
    private void setVars(JSONObject vars){
        this.vars = VariableEntity.toEntity(vars);
    }


    private void setTreeData(JSONObject treeData){
        this.treeData = treeData;
    }
}
