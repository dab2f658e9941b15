/*
 * Carries the outcome of checking persons for accounting: the persons that passed, the total,
 * effective and not-effective counts and a text description for each failure. It is a plain
 * mutable holder; nothing here derives or checks the counts against each other or against the
 * lists, so the code that fills it must keep them consistent.
 */
package kd.wtc.wtte.business.accountinfo;

import java.util.List;

import kd.wtc.wtbs.common.model.wtteinfo.PersonAttPeriodInfoVo;

/**
 * 核算人员校验结果
 */
public class ValidInfo {
    /**
     * 核算有效人员列表
     */
    private List<PersonAttPeriodInfoVo> effectivePersonList;
    /**
     * 总记录数
     */
    private Integer totalNum;
    /**
     * 有效记录数
     */
    private int effectiveNum;
    /**
     * 无效记录
     */
    private int notEffectiveNum;
    /**
     * 无效记录描述列表
     */
    private List<String> notEffectiveDescList;

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public List<PersonAttPeriodInfoVo> getEffectivePersonList() {
        return effectivePersonList;
    }

    public void setEffectivePersonList(List<PersonAttPeriodInfoVo> effectivePersonList) {
        this.effectivePersonList = effectivePersonList;
    }

    /**
     * Boxed, so it is null until set, while effectiveNum and notEffectiveNum default to 0.
     */
    public Integer getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(Integer totalNum) {
        this.totalNum = totalNum;
    }

    public int getEffectiveNum() {
        return effectiveNum;
    }

    public void setEffectiveNum(int effectiveNum) {
        this.effectiveNum = effectiveNum;
    }

    public int getNotEffectiveNum() {
        return notEffectiveNum;
    }

    public void setNotEffectiveNum(int notEffectiveNum) {
        this.notEffectiveNum = notEffectiveNum;
    }

    public List<String> getNotEffectiveDescList() {
        return notEffectiveDescList;
    }

    public void setNotEffectiveDescList(List<String> notEffectiveDescList) {
        // The list reference is stored as given, with no copy.
        this.notEffectiveDescList = notEffectiveDescList;
    }
}
