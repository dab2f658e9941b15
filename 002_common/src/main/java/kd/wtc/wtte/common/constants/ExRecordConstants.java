/*
 * Collects form identifiers, field names and property paths for violation records, related
 * attendance bills, shifts and exception handling rules. As interface fields they are implicitly
 * public static final.
 */
package kd.wtc.wtte.common.constants;

public interface ExRecordConstants {

    /** 违规记录单 */
    String WTTE_EXRECORD = "wtte_exrecord";

    /** 违规记录历史版本单 **/
    String WTTE_EXRECORDHIS = "wtte_exrecordhis";
    /** 异常确认状态 */
    String EX_CONFIRM = "exconfirm";
    /** 雇员 */
    String PERSON_ID = "personid";
    /** 请假单 */
    String LEAVE_APPLY = "wtabm_vaapply";
    /** 加班单 */
    String OVERTIME_APPLY = "wtom_overtimeapplybill";
    /** 出差单 */
    String BUS_TRIP = "wtam_busitripbill";
    /** 补签卡单 */
    String SUPPLE_APPLY = "wtpm_supsignpc";
    /** 确认状态 */
    String CONFIRM_STATUS = "confirmstatus";
    /** 班次 */
    String WTBD_SHIFT = "wtbd_shift";
    /** 异常处理结果 */
    String WTP_EXPROCESS = "wtp_exprocess";
    /** 异常处理结果-表体 */
    String EX_ENTITY = "entryentity";
    /** 动作 */
    String ACTION = "action";
    /** 异常处理规则 */
    String EX_PROCESS_PKID = "exprocessid_id";
    /** 班次 */
    String SHIFT_VID_NAME = "shiftvid_name";
    /** 班次内码id */
    String SHIFT_VID = "shiftvid_id";
    /** 异常处理规则 */
    String OPERATION = "operation";
    /**
     * Numbered variants of the OPERATION key, one key for each slot from one to four.
     */
    String OPERATION_ONE = "operationone";
    String OPERATION_TWO = "operationtwo";
    String OPERATION_THREE = "operationthree";
    String OPERATION_FOUR = "operationfour";
    /** 最新版本 */
    String CURRENT_VERSION = "iscurrentversion";
    /** 部件boiId */
    String BOID = "boid";
    /** 考勤项目-编码  */
    String ATT_ITEM = "attitem";
    /** 考勤项目 */
    String ATT_ITEM_ID = "attitemid.id";
    /** 异常扩展属性 */
    String EX_ATTRIBUTE = "exattribute";
    /** 异常扩展属性 */
    String EX_ATTRIBUTEID = "exattributeid";
    /** 异常扩展属性 内码id */
    String EX_ATTRIBUTE_ID = "exattributeid.id";
    /** 异常扩展属性 编码 */
    String EX_ATTRIBUTE_NUMBER = "exattributeid.number";
    /** 业务数据 */
    String BASE_DATA_ID = "fbasedataid_id";
    /** 业务数据 */
    String BASE_DATA_DYN = "fbasedataid";
    /** 雇员姓名 */
    String PERSON_NAME = "personid.name";
    /** 雇员内码id */
    String PERSONID_ID = "personid.id";
    /** 雇员名称 */
    String PERSONID_NAME = "personid_name";
    /** 雇员编码 */
    String PERSON_NUMBER = "personid.number";
    /** 是否两段式 */
    String PUNCHCARDPAIR = "punchcardpair";

    /**
     * Unprefixed field names. RECORDDATE, ATTITEMVID and CONFIRMSTATUS hold the same strings as
     * keys in AbnormalPushConstants, CONFIRMSTATUS has the same text as CONFIRM_STATUS above, and
     * ATTITEMID is the bare form of the dotted ATT_ITEM_ID.
     */
    String RECORDDATE = "recorddate";

    String ATTITEMID = "attitemid";

    String ATTITEMVID = "attitemvid";

    String CONFIRMPEOPLE = "confirmpeople";

    String CONFIRMTIME = "confirmtime";

    String CONFIRMSTATUS = "confirmstatus";

    String PUNCHCARDPOINT = "punchcardpoint";




    /**
     * Boxed Integer constants: a size of four and indexes zero to three, which fit a four-slot
     * structure. They unbox wherever an int is needed. Their values lie in the -128 to 127 Integer
     * cache, so equal autoboxed values are also the same object.
     */
    Integer NUMBER_OF_INITSIZE_FOUR = 4;

    Integer NUMBER_OF_INDEX_ONE = 1;

    Integer NUMBER_OF_INDEX_TWO = 2;

    Integer NUMBER_OF_INDEX_THREE = 3;

    Integer NUMBER_OF_INDEX_ZERO = 0;

    /**
     * Bare field names, distinct from the underscore-id and dotted forms above. For example,
     * EXPROCESSID is exprocessid while EX_PROCESS_PKID is exprocessid_id.
     */
    String EXPROCESSID = "exprocessid";

    String SHIFTID = "shiftid";

    String TIME_UNIT = "timeunit";

    String ORIGINITEM_VID = "originitemvid";
}
