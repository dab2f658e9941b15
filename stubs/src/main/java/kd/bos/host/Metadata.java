// Host platform stand-in: the app's metadata, one layout file per form id (metadata/<id>.json on the class path).
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;

public final class Metadata {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> LAYOUTS = new ConcurrentHashMap<>();

    private Metadata() {
    }

    /** The layout of a form id (its keys in the file's order), or an empty one where the app ships none. */
    public static JSONObject layout(String formId) {
        return LAYOUTS.computeIfAbsent(formId, id -> {
            try (InputStream in = Metadata.class.getClassLoader().getResourceAsStream("metadata/" + id + ".json")) {
                return in == null ? new JSONObject() : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8),
                        com.alibaba.fastjson.parser.Feature.OrderedField);
            } catch (IOException e) {
                throw new IllegalStateException(id, e);
            }
        });
    }

    /** The entity type of a number, built from its layout's fields and entries. */
    public static MainEntityType type(String number) {
        return TYPES.computeIfAbsent(number, n -> {
            JSONObject layout = layout(n);
            MainEntityType type = new MainEntityType(n);
            addFields(type, layout.getJSONObject("fields"));
            addEntries(type, layout.getJSONObject("entries"));
            return type;
        });
    }

    /** Declares that a field of an entity refers to rows of another (a data file's "$types"). */
    public static void reference(String number, String field, String refEntity) {
        DynamicObjectType type = type(number);
        type.getProperties().removeIf(p -> p.getName().equalsIgnoreCase(field));
        type.addProperty(new BasedataProp(field, refEntity));
    }

    /** The entity that a field refers to, or null where it is no reference. */
    public static String refEntity(DynamicObjectType type, String field) {
        if (type == null) {
            return null;
        }
        Object property = type.getProperty(field);
        return property instanceof BasedataProp ? ((BasedataProp) property).getBaseEntityId() : null;
    }

    /** The row type of an entry of a type. */
    public static DynamicObjectType entryType(DynamicObjectType type, String entry) {
        Object property = type == null ? null : type.getProperty(entry);
        if (property instanceof EntryProp) {
            return ((EntryProp) property).getDynamicCollectionItemPropertyType();
        }
        String ref = refEntity(type, entry);
        return ref != null ? type(ref) : new DynamicObjectType(entry);
    }

    /** Entries, each with its fields and its own sub-entries. */
    private static void addEntries(DynamicObjectType type, JSONObject entries) {
        if (entries == null) {
            return;
        }
        for (String entryName : entries.keySet()) {
            EntryProp entry = new EntryProp(entryName);
            addFields(entry.getDynamicCollectionItemPropertyType(), entries.getJSONObject(entryName).getJSONObject("fields"));
            addEntries(entry.getDynamicCollectionItemPropertyType(), entries.getJSONObject(entryName).getJSONObject("entries"));
            type.addProperty(entry);
        }
    }

    private static void addFields(DynamicObjectType type, JSONObject fields) {
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            Object spec = field.getValue();
            JSONObject detail = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
            String kind = spec instanceof String ? (String) spec : detail.getString("type");
            String name = field.getKey();
            DynamicProperty property;
            if ("basedata".equals(kind)) {
                property = new BasedataProp(name, detail.getString("entity"));
            } else if ("text".equals(kind)) {
                property = new TextProp(name);
            } else if ("date".equals(kind)) {
                property = new DateProp(name);
            } else if ("boolean".equals(kind)) {
                property = new BooleanProp(name);
            } else {
                property = new DynamicSimpleProperty(name);
            }
            if (detail.containsKey("name")) {
                property.setDisplayName(new LocaleString(detail.getString("name")));
            }
            type.addProperty(property);
        }
    }
}
