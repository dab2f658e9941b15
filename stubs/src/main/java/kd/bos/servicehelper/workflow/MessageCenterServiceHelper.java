// Host platform stand-in: the message center; a sent message becomes a "wf_msg_message" row of the store.
package kd.bos.servicehelper.workflow;

import java.util.Date;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Metadata;
import kd.bos.host.Store;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {

    static final String ENTITY = "wf_msg_message";
    private static final Pattern FIELD = Pattern.compile("\\{([\\w.]+)}");

    /**
     * Sends a message: its title and content come from its template (the row that the business
     * data refers to whose number is the template number: its "title", else its "name", and its
     * "content"), a "{field}" there taking that field of the business data. Without a template,
     * the title is the message's tag and the content lists the business data's values. Gives the
     * message's id.
     */
    public static Long sendMessage(MessageInfo message) {
        DynamicObject data = message.getEntityNumber() == null || message.getBizDataId() == null ? null
                : Store.find(message.getEntityNumber(), message.getBizDataId());
        String template = template(data, message.getTemplateNumber());
        String title;
        String content;
        if (template != null) {
            String text = data.getString(template + ".title");
            title = fill(text.isEmpty() ? data.getString(template + ".name") : text, data);
            content = fill(data.getString(template + ".content"), data);
        } else {
            title = message.getTag() == null ? "" : message.getTag();
            content = values(data);
        }
        DynamicObject row = new DynamicObject(Metadata.type(ENTITY));
        long id = Store.nextId();
        row.set("id", id);
        row.set("title", title);
        row.set("content", content);
        row.set("type", message.getType());
        row.set("tag", message.getTag());
        row.set("entitynumber", message.getEntityNumber());
        row.set("bizdataid", message.getBizDataId());
        row.set("templatenumber", message.getTemplateNumber());
        row.set("senderid", message.getSenderId());
        row.set("receivers", message.getUserIds() == null ? ""
                : message.getUserIds().stream().map(String::valueOf).collect(Collectors.joining(",")));
        row.set("createtime", new Date());
        Store.save(ENTITY, row);
        return id;
    }

    /** The field of the business data that refers to the template. */
    private static String template(DynamicObject data, String number) {
        if (data == null || number == null || number.isEmpty()) {
            return null;
        }
        for (String field : data.getValues().keySet()) {
            if (data.get(field) instanceof DynamicObject && number.equals(data.getString(field + ".number"))) {
                return field;
            }
        }
        return null;
    }

    private static String fill(String text, DynamicObject data) {
        Matcher matcher = FIELD.matcher(text);
        StringBuilder filled = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(filled, Matcher.quoteReplacement(data == null ? "" : data.getString(matcher.group(1))));
        }
        matcher.appendTail(filled);
        return filled.toString();
    }

    private static String values(DynamicObject data) {
        StringJoiner lines = new StringJoiner("\n");
        if (data != null) {
            for (Map.Entry<String, Object> value : data.getValues().entrySet()) {
                if (!"id".equals(value.getKey()) && value.getValue() != null && !(value.getValue() instanceof DynamicObjectCollection)) {
                    lines.add(value.getKey() + ": " + (value.getValue() instanceof DynamicObject
                            ? ((DynamicObject) value.getValue()).getPkValue() : value.getValue()));
                }
            }
        }
        return lines.toString();
    }
}
