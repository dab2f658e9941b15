/*
 * Carries one attendance item's result as read from JSON: its identity, type and unit strings, the
 * value, a day-converted figure and a seconds count. The fields are plain, with getters, setters
 * and a toString for logging.
 */
package kd.wtc.wtte.common.vo.jsondto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 考勤项目的json 转对象
 */
public class AttitemJsonDto implements Serializable {

    /**
     * Fixed so serialized instances stay readable; changing it makes earlier serialized forms fail
     * to load.
     */
    private static final long serialVersionUID = 858781147094506139L;

    /**
     * Primitive, so a missing id reads as 0, not null; likewise seconds reads as 0 and
     * originalItem as false.
     */
    private long attitemId;

    private String number;

    private String dataType;

    private String itemType;

    private String unit;

    /**
     * 数量视为结果值
     */
    private BigDecimal itemValue;

    /**
     * 按天折算的天
     */
    private BigDecimal day;

    /**
     * 原始结果
     */
    private int seconds;

    /**
     * 是否原始项目
     */
    private boolean originalItem;


    public long getAttitemId() {
        return attitemId;
    }

    public void setAttitemId(long attitemId) {
        this.attitemId = attitemId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getItemValue() {
        return itemValue;
    }

    public void setItemValue(BigDecimal itemValue) {
        this.itemValue = itemValue;
    }

    public BigDecimal getDay() {
        return day;
    }

    public void setDay(BigDecimal day) {
        this.day = day;
    }

    /**
     * An int holds seconds up to 2147483647, roughly 68 years.
     */
    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public boolean isOriginalItem() {
        return originalItem;
    }

    public void setOriginalItem(boolean originalItem) {
        this.originalItem = originalItem;
    }

    @Override
    public String toString() {
        // String fields are quoted and a null prints as null, e.g. attitemId=5 and number "A01"
        // give AttitemJsonDto{attitemId=5, number='A01', ...}.
        return "AttitemJsonDto{" +
                "attitemId=" + attitemId +
                ", number='" + number + '\'' +
                ", dataType='" + dataType + '\'' +
                ", itemType='" + itemType + '\'' +
                ", unit='" + unit + '\'' +
                ", itemValue=" + itemValue +
                ", day=" + day +
                ", seconds=" + seconds +
                ", originalItem=" + originalItem +
                '}';
    }
}
