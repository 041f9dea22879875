/*
 * Holds the outcome of one HTTP call: status code, body text and response time. toEntity builds
 * it, and toString prints it as JSON.
 */
package entity;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

public class ResponseEntity {
    @JSONField(name = "statusCode")
    private int statusCode;

    @JSONField(name = "body")
    private String body;

    @JSONField(name = "responseTime")
    private int responseTime;

    /**
     * body starts empty rather than null, and the two ints start at 0.
     */
    public ResponseEntity(){
        body = new String();
    }

    @Override
    public String toString() {
        //将这个类解析成json字符串
        return JSONObject.toJSONString(this);
    }

    /**
     * Sets all three values at once; the body passed in replaces the empty default, even when it
     * is null.
     */
    public static ResponseEntity toEntity(int statusCode,String body, int responseTime){
        ResponseEntity t = new ResponseEntity();

        t.setStatusCode(statusCode);
        t.setBody(body);
        t.setResponseTime(responseTime);

        return t;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(int responseTime) {
        this.responseTime = responseTime;
    }
}
