package entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * One header table read from the plan: its "tableData" key and value pairs, in order.
 */
public class HeaderEntity {

    private ArrayList<HeaderInnerEntity> tableData;

    /**
     * The table starts empty.
     */
    public HeaderEntity(){
        tableData = new ArrayList<>();
    }

    /**
     * Each object of "tableData" becomes one pair; without the key the table stays empty.
     */
    public static HeaderEntity toEntity(JSONObject json){
        HeaderEntity t = new HeaderEntity();

        if(json.get("tableData") != null){
            JSONArray rows = json.getJSONArray("tableData");
            for(int i = 0; i < rows.size(); i++){
                t.tableData.add(HeaderInnerEntity.toEntity(rows.getJSONObject(i)));
            }
        }

        return t;
    }

    public ArrayList<HeaderInnerEntity> getTableData() {
        return tableData;
    }
}
