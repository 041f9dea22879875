/*
 * Describes one HTTP request of a test plan; toEntity reads it from JSON, and PropertiesEntity
 * later links it to one parameter table and one header table. The constructor supplies defaults
 * and toEntity overwrites only the keys the JSON provides, so any absent field keeps its default.
 * toString serializes the object back to JSON through fastjson.
 */
package entity;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

public class RequestEntity {

    @JSONField(name = "name")
    private String name;

    @JSONField(name = "ip")
    private String ip;

    @JSONField(name = "protocol")
    private String protocol;

    @JSONField(name = "port")
    private String port;

    @JSONField(name = "path")
    private String path;

    @JSONField(name = "method")
    private String method;

    @JSONField(name = "contentType")
    private String contentType;

    @JSONField(name = "random")
    private String random;

    @JSONField(name = "rdata")
    private String rdata;

    /**
     * Not read from JSON; set afterwards from the tree, and null when the request node has no such
     * table child.
     */
    private ParameterEntity para;
    private HeaderEntity header;

    /**
     * Defaults are protocol "http", method "get", random "unused" and the other strings empty;
     * name has no default and stays null.
     */
    public RequestEntity(){
        setProtocol("http");
        setMethod("get");
        setRandom("unused");
        setRdata("");
        setContentType("");
        setPath("");
        setIp("");
        setPort("");
    }

    @Override
    public String toString() {
        //将这个类解析成json字符串
        return JSONObject.toJSONString(this);
    }

    /**
     * A key that is missing or holds JSON null leaves the default in place; e.g.
     * {"name":"login","method":"post"} yields protocol "http", method "post", port "" and random
     * "unused".
     */
    public static RequestEntity toEntity(JSONObject json){
        RequestEntity t = new RequestEntity();

        if(json.get("name") != null){
            t.setName(json.getString("name"));
        }

        if(json.get("ip") != null){
            t.setIp(json.getString("ip"));
        }

        if(json.get("protocol") != null){
            t.setProtocol(json.getString("protocol"));
        }

        if(json.get("port") != null){
            t.setPort(json.getString("port"));
        }

        if(json.get("path") != null){
            t.setPath(json.getString("path"));
        }

        // The value is stored as given, with no case change or check.
        if(json.get("method") != null){
            t.setMethod(json.getString("method"));
        }

        if(json.get("contentType") != null){
            t.setContentType(json.getString("contentType"));
        }

        // RequestTask turns on random variables only when this value is exactly "use".
        if(json.get("random") != null){
            t.setRandom(json.getString("random"));
        }

        if(json.get("rdata") != null){
            t.setRdata(json.getString("rdata"));
        }

        return t;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public String getRdata() {
        return rdata;
    }

    public void setRdata(String rdata) {
        this.rdata = rdata;
    }

    public ParameterEntity getPara() {
        return para;
    }

    /**
     * Overwrites any earlier table, so repeated calls keep only the last one.
     */
    public void setPara(ParameterEntity para) {
        this.para = para;
    }

    public HeaderEntity getHeader() {
        return header;
    }

    public void setHeader(HeaderEntity header) {
        this.header = header;
    }
}
