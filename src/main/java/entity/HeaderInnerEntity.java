package entity;

import com.alibaba.fastjson.JSONObject;

/**
 * One key and value pair of a header table.
 */
public class HeaderInnerEntity {

    private String key;
    private String value;

    /**
     * Both start empty rather than null.
     */
    public HeaderInnerEntity(){
        key = "";
        value = "";
    }

    /**
     * Only keys with a non-null value overwrite the defaults.
     */
    public static HeaderInnerEntity toEntity(JSONObject json){
        HeaderInnerEntity t = new HeaderInnerEntity();

        if(json.get("key") != null){
            t.key = json.getString("key");
        }

        if(json.get("value") != null){
            t.value = json.getString("value");
        }

        return t;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
