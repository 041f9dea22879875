package entity;

import com.alibaba.fastjson.JSONObject;

/**
 * One key and value pair of a parameter table.
 */
public class ParameterInnerEntity {

    private String key;
    private String value;

    /**
     * Both start empty rather than null.
     */
    public ParameterInnerEntity(){
        key = "";
        value = "";
    }

    /**
     * Only keys with a non-null value overwrite the defaults.
     */
    public static ParameterInnerEntity toEntity(JSONObject json){
        ParameterInnerEntity t = new ParameterInnerEntity();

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
