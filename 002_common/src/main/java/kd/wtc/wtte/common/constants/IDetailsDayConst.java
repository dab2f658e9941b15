/*
 * Holds the string keys of a cached per-person daily attendance details entity and its list page:
 * field names, dotted reference paths, form control keys and state codes. Callers use these
 * constants instead of literals, so a renamed field changes in one place. The values are matched
 * by exact, case-sensitive string comparison. Nested interfaces group the list filter keys, the
 * attendance state codes and the field source types that tag where a displayed column's value
 * comes from.
 */
package kd.wtc.wtte.common.constants;

/**
 * description: 人员考勤档案缓存表实体常量类
 *
 */
public interface IDetailsDayConst {
    /**
     * 人员
     */
    String ATTPERINFID = "personid";
    /**
     * A dotted key reads a property of the referenced object, so personid.name is the name of the
     * person that personid points to.
     */
    String ATTPERINFNAME = "personid.name";
    String ATTPERINFNUMBER = "personid.number";

    String ATTPERINF_ID = "personid.id";
    /**
     * 人员考勤档案
     */
    String ATTFILEID = "attfileid";
    String FILE_BOID = "attfileid.boid";
    String PERSONID = "personid.personid_id";
    /**
     * 日期
     */
    String OWNDATE = "owndate";
    /**
     * 版本号
     */
    String VERSIONID = "versionid";
    /**
     * 汇总数据
     */
    //是否冻结
    String FROZEN = "frozen";
    //冻结操作人
    String FROZENERID = "frozenerid";
    //冻结日期
    String FROZENTIME = "frozentime";
    //是否锁定
    String LOCK = "lock";
    //锁定人
    String LOCKERID = "lockerid";
    //锁定日期
    String LOCKTIME = "locktime";
    //是否确认
    String CONFIRM = "confirm";
    //确认人
    String CONFIRMERID = "confirmerid";
    //确认时间
    String CONFIRMTIME = "confirmtime";
    //是否入库
    String STORAGE = "storage";
    //上次入库人
    String STORAGEERID = "storageerid";
    // 上次入库时间
    String STORAGETIME = "storagetime";
    // 组织
    String ORGID = "orgid";
    // 所属公司
    String COMPANYID = "company";
    // 所属部门
    String DEPARTMENTID = "department";
    // 日期考勤期间
    String PERATTPERIODID = "perattperiodid";
    /**
     * These three read the name and date range from the period referenced by perattperiodid, while
     * perperiodbegindate and perperiodenddate below are plain fields on the entity itself.
     */
    String PERIODNAME = "perattperiodid.name";
    String PERATBEGINDATE = "perattperiodid.begindate";
    String PERATENDDATE = "perattperiodid.enddate";
    //自然期间
    String PERPERIODBEGINDATE = "perperiodbegindate";
    String PERPERIODENDDATE = "perperiodenddate";
    // 序号
    String SEQ = "seq";
    // 操作
    String OPERATION = "operation";
    String DAILYRECORD = "dailyrecord";
    //行类型
    String ROWTYPE = "rowtype";
    // 获取考勤档案总数
    String VIEWRECORDSUM = "viewrecordsum";
    // 档案表单标识
    String ATTPERINF = "attperinf";
    String VIEWDETAILS = "viewDetails";
    //组织版本
    String COMPANYVID = "companyvid";
    String POSITIONVID = "positionvid";//岗位
    String JOBVID = "jobvid";//职位
    String DEPARTMENTVID = "departmentvid";

    String FIELDTYPE = "fieldtype";
    String ISHYPERLINK = "ishyperlink";
    String FREEZE = "freeze";
    /**
     * ISHIDE and FIELDSOURCETYPE use camel case, unlike most keys here, and must be written
     * exactly so in any lookup.
     */
    String ISHIDE = "isHide";
    String FIELDSOURCETYPE = "fieldSourceType";     //字段来源标识
    String FIELD_LONGNUMBER = "longnumber";     //长编码
    String FIELD_SORTVALUE = "sortvalue";         //排序字段值
    String CON_SHOWPLAN = "con_showplan";       //是否显示排班信息
    String INFO = "info";
    String FIELDVALUE = "fieldvalue";
    String FIELDSOURCE = "fieldsource";
    String DISPLAYNAME = "displayname";
    String FIELDNAME = "fieldname";
    String DISPLAYENTRYENTITY = "displayentryentity";
    String SORTENTRYENTITY = "sortentryentity";
    /**
     * Same value as ATTPERINFNUMBER, so either constant names the same field.
     */
    String PERSON_NUMBER = "personid.number";
    //在职年数
    String WORKINGYEAR = "servicelen";

    //入职年数
    String ONBOARDYEAR = "entservicelen";
    // 约定地点
    String AGREEDLOCATION = "agreedlocation";
    //上级编码
    String PARENT_NUMBER = "parent.number";
    String SORTTYPE = "sorttype";
    /**
     * Ends with a dot so a sub-field name can be appended, e.g. PERSONID_DEPEMPJOB + "position"
     * gives personid.depempjob.position; without the dot the two names would run together.
     */
    String PERSONID_DEPEMPJOB = "personid.depempjob.";
    String PERSONID_MANAGINGSCOPE = "personid.managingscope.";
    //排序字段缓存对象相对dailydetails的前缀
    String DOTPERSONID = "personid.";
    String DOTDAILYDETAILS = "dailydetails.";
    //考勤档案基础版本信息类型
    String ATTFILEBASE = "attfilebase";
    //考勤档案版本信息类型
    String ATTFILEVID = "attfilevid";
    //管理范围配置中	管理范围
    String CON_ADMINORG = "con_adminorg";
    //管理范围配置中	任职经历兼职组织
    String CON_AFFILIATEADMINORG = "con_affiliateadminorg";
    String CON_EMPGROUP = "con_empgroup";
    String CON_ORG = "con_org";
    String DATASOURCE = "datasource";
    String ATT_PERATT_PERIODID = "attperattperiodid";

    /**
     * Keys for the list page filter; KEY_ORGID, KEY_COMPANY, KEY_DEPARTMENT and KEY_CON_SHOWPLAN
     * repeat values of outer constants, so both forms resolve to the same key.
     */
    interface IDailyDetailsListConst {
        String KEY_ATTPERIODENTRY = "attperiodentry";
        String KEY_ORGID = "orgid";
        String KEY_COMPANY = "company";
        String KEY_DEPARTMENT = "department";
        String KEY_OWNDATESTART = "owndatestart";
        String KEY_OWNDATEEND = "owndateend";
        String KEY_CON_SHOWPLAN = "con_showplan";
    }

    /**
     * State codes are strings, so compare them with equals rather than as numbers; ALL is "0", and
     * PART_YES is "3", apart from YES and NO.
     */
    interface AttState {
        String YES = "1";
        String NO = "2";
        String PART_YES = "3";
        String ALL = "0";
    }

    /**
     * FIELDSOURCETYPE_OPERATION and FIELDSOURCETYPE_SORTTYPE share their values with OPERATION and
     * SORTTYPE above. The attitem tag is spelled attiem and must be matched as spelled.
     */
    interface FieldSourceType {
        //缓存的考勤项目：attiem
        String FIELDSOURCETYPE_ATTITEM = "attiem";
        //缓存的项目：managingscope
        String FIELDSOURCETYPE_MANAGINGSCOPE = "managingscope";
        /**
         * 任职经历:depempjob
         * 缓存的项目
         */
        String FIELDSOURCETYPE_DEPEMPJOB = "depempjob";
        //工时人事属性:wtteinfo
        String FIELDSOURCETYPE_WTTEINFO = "wtteinfo";
        //普通字段:normal
        String FIELDSOURCETYPE_NORMAL = "normal";
        //排序字段:sort
        String FIELDSOURCETYPE_SORT = "sort";
        //操作:operation
        String FIELDSOURCETYPE_OPERATION = "operation";
        //不处理
        String FIELDSOURCETYPE_IGNORE = "ignore";
        //排序类型:sorttype
        String FIELDSOURCETYPE_SORTTYPE = "sorttype";
    }
}
