// Replacement of the outside module kd.wtc.wtbs: an effective clock-in of a file (a wtpm_effectivecard row).
package kd.wtc.wtbs.common.model.sign;

import java.util.Date;

public class EffectiveCardVo {

    private String effectiveCardType;
    private String attCard;
    private Date shiftDate;
    private Date effectiveCardDate;
    private Date mustpoint;
    private String mustPointDesc;
    private String sourceId;

    /** The kind of clock-in (e.g. on or off duty). */
    public String getEffectiveCardType() {
        return effectiveCardType;
    }

    public void setEffectiveCardType(String effectiveCardType) {
        this.effectiveCardType = effectiveCardType;
    }

    /** The card's number. */
    public String getAttCard() {
        return attCard;
    }

    public void setAttCard(String attCard) {
        this.attCard = attCard;
    }

    public Date getShiftDate() {
        return shiftDate;
    }

    public void setShiftDate(Date shiftDate) {
        this.shiftDate = shiftDate;
    }

    public Date getEffectiveCardDate() {
        return effectiveCardDate;
    }

    public void setEffectiveCardDate(Date effectiveCardDate) {
        this.effectiveCardDate = effectiveCardDate;
    }

    /** The time the clock-in was due. */
    public Date getMustpoint() {
        return mustpoint;
    }

    public void setMustpoint(Date mustpoint) {
        this.mustpoint = mustpoint;
    }

    public String getMustPointDesc() {
        return mustPointDesc;
    }

    public void setMustPointDesc(String mustPointDesc) {
        this.mustPointDesc = mustPointDesc;
    }

    /** Where the clock-in came from. */
    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }
}
