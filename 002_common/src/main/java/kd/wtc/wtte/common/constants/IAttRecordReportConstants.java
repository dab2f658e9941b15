/*
 * Pairs query-condition keys, prefixed con_, with the field names and dotted id paths used
 * alongside them in the attendance data report. It also holds small code values and one parameter
 * name.
 */
package kd.wtc.wtte.common.constants;

/**
 * 考勤数据报表相关常量
 *
 */
public interface IAttRecordReportConstants {

    String CON_ATTPERIOD = "con_attperiod";

    String FIELD_ATTPERIODDOTID = "attperiod.id";

    String FIELD_ATTITEMNAMEID = "attitemname.id";

    String FIELD_OWNDATE = "owndate";

    String CON_ORG 	= "con_org";

    String FIELD_ORGID = "orgid";

    String CON_ADMINORG = "con_adminorg";

    String FIELD_DEPARTMENT = "department";

    String CON_ATTPERSON	= "con_attperson";

    // 考勤人员ID
    String FIELD_PERSONID = "personid";

    String FIELD_PERSONIDDOTID = "personid.id";

    String CON_ORGINITEM = "con_orginitem";

    String FIELD_ATTITEMTYPE = "attitemtype";

    String CON_VALUE = "con_value";

    // 班次明细 - 值
    String FIELD_VALUESTRING = "valuestring";

    String FIELD_SHIFT = "shift";

    String FIELD_SHIFTID = "shiftid";

    String FIELD_ATTFILEID = "attfileid";

    String FIELD_ATTFILEVID_ID = "attfilevid_id";

    String FIELD_ATTITEMNAME = "attitemname";

    String FIELD_ATTITEMID  = "attitemid";

    // 考勤项目ID
    String FIELD_ATTITEMIDDOTID  = "attitemid.id";

    String CON_ATTITEM = "con_attitem";

    String FIELD_SHOWHISTORY = "showhistory";

    String FIELD_SHOWSUMHISTORY = "showsumhistory";

    String FIELD_SHOWCALCULATE = "showcalculate";

    String FIELD_SHOWDETAILS = "showdetails";

    String FIELD_VERSIONID = "versionid";

    String CON_BEGINDATE = "con_begindate";

    String CON_ENDDATE = "con_enddate";

    String CON_AFFILIATEADMINORG = "con_affiliateadminorg";

    String CON_EMPGROUP = "con_empgroup";

    /**
     * Code values stored as strings. ORGINITEM_ONE and VALUE_ONE are both 1, the two TWO constants
     * are both 2, and the item-type codes use 0 and 1. A check therefore needs the constant that
     * belongs to its field.
     */
    String ORGINITEM_ONE	= "1";

    String ORGINITEM_TWO	= "2";

    String VALUE_ONE = "1";

    String VALUE_TWO = "2";

    String ITEMTYPE_ORGINITEM	= "0";

    String ITEMTYPE_REALITEM	= "1";

    /**
     * A camel-case name, unlike the lower-case keys above.
     */
    String STR_PARENTIDS = "parentIds";
}
