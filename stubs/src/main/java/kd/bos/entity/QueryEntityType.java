// Host platform stand-in: a query entity: the fields of its layout, and its select fields ("selectFields": [{"alias": "personid.name", "name": "display name"}, ...]) in order.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.host.Metadata;

public class QueryEntityType extends MainEntityType {

    /** {alias, display name} of each select field, in order. */
    private final List<String[]> selects = new ArrayList<>();

    public QueryEntityType(String name) {
        super(name);
        getProperties().addAll(Metadata.type(name).getProperties());
        JSONArray fields = Metadata.layout(name).getJSONArray("selectFields");
        for (int i = 0; fields != null && i < fields.size(); i++) {
            JSONObject field = fields.getJSONObject(i);
            String alias = field.getString("alias");
            selects.add(new String[]{alias, field.containsKey("name") ? field.getString("name") : alias});
        }
    }

    /** The select fields, in order. */
    public List<QuerySelectField> getSelectFields() {
        return selects.stream().map(s -> new QuerySelectField(s[0], s[1])).collect(Collectors.toList());
    }
}
