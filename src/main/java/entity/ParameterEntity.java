package entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * One parameter table read from the plan: its "tableData" key and value pairs, in order.
 */
public class ParameterEntity {

    private ArrayList<ParameterInnerEntity> tableData;

    /**
     * The table starts empty.
     */
    public ParameterEntity(){
        tableData = new ArrayList<>();
    }

    /**
     * Each object of "tableData" becomes one pair; without the key the table stays empty.
     */
    public static ParameterEntity toEntity(JSONObject json){
        ParameterEntity t = new ParameterEntity();

        if(json.get("tableData") != null){
            JSONArray rows = json.getJSONArray("tableData");
            for(int i = 0; i < rows.size(); i++){
                t.tableData.add(ParameterInnerEntity.toEntity(rows.getJSONObject(i)));
            }
        }

        return t;
    }

    public ArrayList<ParameterInnerEntity> getTableData() {
        return tableData;
    }
}
