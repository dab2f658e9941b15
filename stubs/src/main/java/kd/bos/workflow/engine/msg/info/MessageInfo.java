// Host platform stand-in: a message to send: its template, the business data it is about, its receivers.
package kd.bos.workflow.engine.msg.info;

import java.util.ArrayList;
import java.util.List;

public class MessageInfo {

    private String type;
    private String entityNumber;
    private String templateNumber;
    private Long bizDataId;
    private List<Long> userIds = new ArrayList<>();
    private Long senderId;
    private String tag;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getTemplateNumber() {
        return templateNumber;
    }

    public void setTemplateNumber(String templateNumber) {
        this.templateNumber = templateNumber;
    }

    public Long getBizDataId() {
        return bizDataId;
    }

    public void setBizDataId(Long bizDataId) {
        this.bizDataId = bizDataId;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public Long getSenderId() {
        return senderId;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "MessageInfo{type=" + type + ", entityNumber=" + entityNumber + ", templateNumber=" + templateNumber
                + ", bizDataId=" + bizDataId + ", userIds=" + userIds + ", senderId=" + senderId + ", tag=" + tag + "}";
    }
}
