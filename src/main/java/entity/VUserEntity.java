package entity;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * One virtual user group read from the plan, with the requests, parameter and header that
 * PropertiesEntity links to it from the tree.
 */
public class VUserEntity {

    private String prefix;
    private int number;
    private int increment;
    private int cycleCount;
    private int intervalTime;

    /**
     * Not read from JSON. PropertiesEntity attaches these from the tree, and the two globals may
     * stay null.
     */
    private ArrayList<RequestEntity> requests;
    private ParameterEntity globalPara;
    private HeaderEntity globalHeader;

    /**
     * Defaults give one thread for one cycle with no growth and no pause.
     */
    public VUserEntity(){
        prefix = "";
        number = 1;
        increment = 0;
        cycleCount = 1;
        intervalTime = 0;
        requests = new ArrayList<>();
    }

    /**
     * Only keys with a non-null value overwrite the defaults.
     */
    public static VUserEntity toEntity(JSONObject json){
        VUserEntity t = new VUserEntity();

        if(json.get("prefix") != null){
            t.prefix = json.getString("prefix");
        }

        if(json.get("number") != null){
            t.number = json.getIntValue("number");
        }

        if(json.get("increment") != null){
            t.increment = json.getIntValue("increment");
        }

        if(json.get("cycleCount") != null){
            t.cycleCount = json.getIntValue("cycleCount");
        }

        if(json.get("intervalTime") != null){
            t.intervalTime = json.getIntValue("intervalTime");
        }

        return t;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getNumber() {
        return number;
    }

    public int getIncrement() {
        return increment;
    }

    public int getCycleCount() {
        return cycleCount;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public ArrayList<RequestEntity> getRequests() {
        return requests;
    }

    public void addRequest(RequestEntity request) {
        requests.add(request);
    }

    public ParameterEntity getGlobalPara() {
        return globalPara;
    }

    public void setGlobalPara(ParameterEntity globalPara) {
        this.globalPara = globalPara;
    }

    public HeaderEntity getGlobalHeader() {
        return globalHeader;
    }

    public void setGlobalHeader(HeaderEntity globalHeader) {
        this.globalHeader = globalHeader;
    }
}
