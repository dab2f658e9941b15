/*
 * Holds the keys the attendance calculation pages share: entity and form identifiers, control and
 * tab keys, button and operation keys, entry and field names, page parameter names, and small code
 * values. All are implicitly public static final Strings. Several pairs hold the same text under
 * different names, so searching by value finds more uses than searching by name.
 */
package kd.wtc.wtte.common.constants;

public interface IAttCalculateConstants {

    String WTTE_CALRESULT = "wtte_calresult";

    String WTTE_ATT_CALCULATE = "wtte_attcalculate";


    String WTBD_SHIFT = "wtbd_shift";

    String BILL_LIST_AP = "billlistap";

    String TOOLBAR_AP = "toolbarap";

    String TAB_TABAP = "tabap";

    String TAB_SUCCESSACCOUNT = "successaccounttab";

    String TAB_FAILACCOUNT = "failaccounttab";

    String TAB_NOTACCOUNT = "notaccounttab";

    String TAB_ACCOUNT  = "accounttab";

    String BUTTON_NEW_ACCOUNT = "new_account";

    String NEW_CAL = "newcal";

    String BUTTON_RECAL = "recal";

    String CAL_ALL = "calall";

    String CAL_SELECT = "calselect";

    String BUTTON_DAYSUM = "daydetail";

    String BUTTON_PERIODSUM = "durationsum";


    String ADD = "add";

    String TASK_CALL_BACK = "taskCallBack";

    String BUTTON_DELETE = "delete";

    String TOOLBAR_CALCULATE = "calculate";

    String TOOLBAR_TOOLBAR = "_toolbar_";

    String EXPORT = "export";

    /**
     * PRO_EVA and MHS_SPECIDATE_STR are both 2, and MHS_PERIOD_STR is 1. Because these values
     * repeat across groups, a comparison only makes sense against the field it belongs to.
     */
    String PRO_EVA = "2";

    String MHS_PERIOD_STR  = "1";

    String MHS_SPECIDATE_STR  = "2";


    String PER_ATT_PERIOD_ID = "perattperiodid";


    /**
     * Show-type codes 1 to 4 line up, in order, with the success, failed, not-accounted and
     * accounted tab keys declared above.
     */
    String SHOWTYPE_SUCCESS = "1";



    String SHOWTYPE_FAILED = "2";


    String SHOWTYPE_NOTACCOUNT   = "3";


    String SHOWTYPE_ACCOUNT   = "4";


    String SOURCE_NEW = "1";


    String OPSTATUS_NEW = "new";

    /**
     * Same text as TASK_VERSION further down.
     */
    String VERSION = "version";

    String TAB_KEY  = "tabKey";

    String COMMON_SHOWTYPE = "showtype";


    String CAL_VERSION = "calVersion";

    String ATT_FILE		  = "attfile";

    String ATT_FILEID = "attfile_id";

    String ENTRY_ATTFILEENTRY = "attfileentry";

    String ATT_INFO = "attinfo";

    String ENTRY_ATTINFOENTRY = "attinfoentry";


    String ENTRY_SHIFTENTRY = "shiftentry";

    String SHIFT = "shift";

    String SHIFT_CODE = "shiftcode";

    String SHIFT_ID = "shift_id";

    String ENTRY_EFFECTCARDENTRY 	= "effectcardentry";


    String ENTRY_EFFECTBILLENTRY 	= "effectbillentry";



    String ENTRY_ITEMSUMENTRY = "itemsumentry";

    String ENTRY_ITEMDETAILENTRY = "itemdetailsentry";

    String ENTRY_MESSAGEENTRY = "messageentry";

    String ENTRY_TOTALENTRY = "totalentry";

    /**
     * Same text as BEGIN_DATE further down.
     */
    String FIELD_BEGINDATE = "begindate";


    String ATT_PERSON = "attperson";

    String  ATT_PERSON_ID  = "attperson_id";

    String SWITCH = "switch";

    String FIELD_SEX = "sex";

    /**
     * A single dash; this is a value, not a key name.
     */
    String VALUE_HORIZONTALBAR = "-";


    String EB_TYPE = "ebtype";

    String EB_TYPE_ID = "ebtype_id";

    String EB_ID = "ebid";

    String EB_SUB_TYPE = "ebsubtype";

    String EB_NUMBER = "ebnumber";

    String EB_START_DATE = "ebstartdate";

    String EB_END_DATE = "ebenddate";


    String FIELD_DEPEMPNAME 	= "depempname";

    /**
     * Same text as ORG further down.
     */
    String FIELD_ORG 		  	= "org"; //允许跨组织考勤

    String FIELD_COUNTRY 		= "country"; //国籍

    String FIELD_DEPENDENCYTYPE = "dependencytype";

    //考勤状态标签
    String FIELD_ATTTAG 		= "atttag";

    //出勤状态
    String FIELD_ATTENDSTATUS 	= "attendstatus";

    //考勤正常标签
    String FIELD_ATTNORMAL 		= "attnormal";

    String FIELD_ATTSTOP = "attstop";

    //核算状态
    String FIELD_OPSTATUS = "opstatus";
    //核算来源
    String FIELD_SOURCE 	= "source";

    String TASK_VERSION = "version";

    //日历多选
    String FIELD_MHSSELECTED = "mhsselected";

    String WTC_WTTE_FORMPLUGIN = "wtc-wtte-formplugin";


    String STR_OWNDATE = "owndate";

    /**
     * An ordering clause rather than a single name: it sorts on taskid_startdate in descending
     * order, so the largest values come first.
     */
    String CAL_RESULT_SORT = "taskid_startdate desc";

    String TASK_ID = "taskid";

    /**
     * Same text as TOOLBAR_CALCULATE above.
     */
    String CALCULATE = "calculate";

    String BEGIN_DATE = "begindate";


    String END_DATE = "enddate";


    String EVA_PROPERTY = "evaproperty";

    String ORG = "org";


    String PLAN_ID = "planid";

    String SAVE_STEP = "savestep";

    String DESC = "desc";


    /**
     * Dotted path to id through taskid, unlike TASK_ID, which is the bare field name.
     */
    String TASKID_ID = "taskid.id";


    String COST = "cost";

    String TO_TASK_PAGE_COL  = "totaskpage";


    String PERSON_FLEX = "personflex";

    String IDS = "ids";

    String PERSONMAP = "personMap";


    String SUB_PAGE_ID = "subPageId";

    String BOIDS = "boids";

    String ID_SET = "idset";

    String PREVIOUS = "previous";

    String SELECT_DATE = "selectdate";

    String SELECT_PERIOD = "selectperiod";

    String NEXT = "next";

    /**
     * The word true as a string, not a boolean, so it must be compared with equals or parsed with
     * Boolean.parseBoolean.
     */
    String TRUE = "true";

    String CAL_SUCCESS = "calsuccess";

    String START_DATE = "startdate";

    String VALUESTRING = "valuestring";

    String DETAILOWNDATE = "detailowndate";
    String DETAILVALUE = "detailvalue";
    String SUMVALUE = "sumvalue";

    /**
     * PERSONID_ID has the same text as ExRecordConstants.PERSONID_ID, and LOCKTO matches
     * ExportTaskConstants.lockTo.
     */
    String PERSONID_ID = "personid.id";
    String LOCKTO = "lockto";
}
