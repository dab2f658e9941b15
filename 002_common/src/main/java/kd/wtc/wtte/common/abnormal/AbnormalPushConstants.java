/*
 * Holds the string keys shared by the attendance exception push and violation record code: form
 * and entity identifiers, field names, rule switch values, date and time patterns, and message
 * keys. Each member is a public static final String, so callers read them as compile-time
 * constants, and the class keeps no state of its own.
 */
package kd.wtc.wtte.common.abnormal;

/**
 * 考勤规则推送常量类
 *
 */
public class AbnormalPushConstants {

    /** 违规推送：执行预置规则 */
    public static final String EXEC_PRESET_RULE = "exec_preset_rule";
    /** 违规推送：执行启用的其他规则 */
    public static final String EXEC_OTHER_RULE = "exec_other_rule";

    /** 异常推送告警规则，后台生成的 */
    public static final String WTP_EXPUSHRULE = "wtp_expushrule";
    /** 违规记录单 */
    public static final String WTTE_EXRECORD = "wtte_exrecord";
    /** 异常告警推送记录-后台生成的简单数据 */
    public static final String WTTE_EXPUSHRECORD = "wtte_expushrecord";
    /** 异常告警推送详情记录-后台生成的详情，页面使用 */
    public static final String WTTE_EXPUSHDETAIL = "wtte_expushdetail";

    /** 考勤确认状态 */
    public static final String CONFIRMSTATUS = "confirmstatus";
    /** 雇员 */
    public static final String PERSONID = "personid";
    /** 考勤确认状态-考勤项目 */
    public static final String ATTITEMVID = "attitemvid";
    /** 考勤日期 */
    public static final String RECORDDATE = "recorddate";
    /** 消息实体 */
    public static final String MESSETENTITY = "messetentity";
    /** 考勤项目 */
    public static final String ATTENDITEM = "attenditem";
    /** 推送方式 */
    public static final String RECTYPE = "rectype";
    /** 接收人员 */
    public static final String RECEIVER = "receiver";
    /** 用户 */
    public static final String USER = "user";
    /** 消息模板 */
    public static final String MSGTEMPLATE = "msgtemplate";
    /** 推送状态 */
    public static final String PUSHSTATUS = "pushstatus";
    /** 创建人 */
    public static final String BIZCREATOR = "bizcreator";
    /** 推送时间 */
    public static final String PUSHTIME = "pushtime";
    /** 异常信息 */
    public static final String EXINFO = "exinfo";
    /** 工作流实体*/
    public static final String PUSSETENTITY = "pussetentity";
    /** 接收者 */
    public static final String RECIPIENT = "recipient";
    /** 消息内容 */
    public static final String MESCONTENT = "mescontent";
    /** 详细数据 */
    public static final String DATA = "data";

    /** 业务相关配置-推送数据范围 */
    public static final String PUSHDATARANGE = "pushdatarange";
    /** 业务相关配置-推送数据范围-向前推的天数 */
    public static final String STEPDAYS = "stepdays";
    /** 业务相关配置-推送数据范围-向前推的天数-包含节假日转加班不处理工作日 */
    public static final String INCLUDEDAY = "includeday";
    /** 业务相关配置-推送数据范围-向前推的天数-包含休息日节假日转加班不处理工作日，包含星期六 */
    public static final String INCLUDESAT = "includesat";
    /** 业务相关配置-推送数据范围-向前推的天数-包含休息日节假日转加班不处理工作日，包含星期天 */
    public static final String INCLUDESUN = "includesun";

    /**
     * Date-only pattern. In the full pattern on the next line, HH is the 24-hour clock, so
     * afternoon hours print as 13 to 23, and MM means month while mm means minute.
     */
    public static final String YYYY_MM_DD = "yyyy-MM-dd";
    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    /**
     * Start and end bounds come as key pairs: a type key and a value key for each side. The pairs
     * here are for weeks, and month and day keys follow below.
     */
    public static final String STARTWEEKTYPE = "startweektype";
    public static final String STARTWEEK = "startweek";
    public static final String ENDWEEKTYPE = "endweektype";
    public static final String ENDWEEK = "endweek";
    /**
     * The month and day bounds follow the same split: a month key and a days key for the start,
     * and the same two for the end.
     */
    public static final String STARTMONTH = "startmonth";
    public static final String STARTDAYS = "startdays";
    public static final String ENDMONTH = "endmonth";
    public static final String ENDDAYS = "enddays";
    /**
     * This is a time-of-day value, not a key. It matches the HH:mm:ss tail of the full pattern
     * above, so a yyyy-MM-dd text followed by a space and this value reads in the yyyy-MM-dd
     * HH:mm:ss pattern.
     */
    public static final String DATEVALUE = "00:00:00";

    /**
     * Keys for a message's id, title and content.
     */
    public static final String MSGID = "msgid";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";


}
