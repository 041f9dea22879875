package entity;

import com.alibaba.fastjson.JSONObject;

/**
 * The plan's random variables: rows of comma-separated values, from which ${n} takes column n.
 */
public class VariableEntity {

    private String[] tableData;

    /**
     * No rows at first.
     */
    public VariableEntity(){
        tableData = new String[0];
    }

    /**
     * Only a non-null "tableData" overwrites the empty default.
     */
    public static VariableEntity toEntity(JSONObject json){
        VariableEntity t = new VariableEntity();

        if(json.get("tableData") != null){
            t.tableData = json.getJSONArray("tableData").toArray(new String[0]);
        }

        return t;
    }

    public String[] getTableData() {
        return tableData;
    }
}
