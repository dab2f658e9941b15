/*
 * Gives every accounting interface that extends it one shared logger, one service helper for the
 * wtte_info entity and the wtte_info field names as string constants; as interface fields they are
 * all implicitly public static final. OPERBUTTONS groups the names of the operation fields
 * (frozen, lock, storage, confirm and their reverse actions). WTTE_INFO_PARAMS is the column list
 * that IAccountFileAdapter joins with commas into the select list of its wtte_info query, so a
 * field added here is read there.
 */
package kd.wtc.wtte.business.accountinfo;

import java.util.Arrays;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 考勤核算工具类接口
 */
public interface IAccountConstance {
    //提供log
    Log log = LogFactory.getLog(IAccountConstance.class);
    /**
     * Built once when the interface is initialised and bound to the wtte_info entity; the default
     * methods of IAccountInfoCommon and IAccountFileAdapter all query and save through this single
     * instance.
     */
    HRBaseServiceHelper WTTE_INFO_SERVICE_HELPER = new HRBaseServiceHelper("wtte_info");


    //提供封装字段

    //冻结开始时间
    String FROZENSTARTDATE = "frozenstartdate";
    //冻结结束时间
    String FROZENENDDATE = "frozenenddate";

    //可能受参数影响的日期
    String MAYBECULTBYPARAM = "maybecultbyparam";
    //冻结
    String FROZEN = "frozen";
    //解冻
    String UNFROZEN = "unfrozen";

    //截至核算
    String ACCOUNTTO = "accountto";
    //截至锁定
    String LOCKTO = "lockto";
    //被解锁到日期
    String UNLOCKTO = "unlockto";
    //截至封存
    String STORAGETO = "storageto";
    //被解封到日期
    String UNSTORAGETO = "unstorageto";
    //确认时间
    String CONFIRMTO = "confirmto";
    //锁定操作
    String LOCKACTION = "lockaction";

    // 操作类字段列表
    List<String> OPERBUTTONS = Arrays.asList(FROZEN, LOCKTO, STORAGETO, CONFIRMTO, UNFROZEN, UNLOCKTO, UNSTORAGETO);


    //回溯调整日期
    String BACKTRACKTIME = "backtracktime";
    //核算差错日期
    String ACCOUNTERRORTIME = "accounterrortime";
    //允许再核算日期
    String ALLOWREACCOUNTTIME = "allowreaccounttime";
    //是否停算
    String ISSTOPEVALUATE = "isstopevaluate";
    //考勤人员
    String PERSONID = "personid";
    //档案id
    String FILEBOID = "fileboid";
    //考勤人员编号
    String PERSONNUMBER = "personnumber";
    //考勤人员姓名
    String PERSONNAME = "personname";
    //冻结操作人
    String FROZENERID = "frozenerid";
    // 锁定操作人
    String LOCKERID = "lockerid";
    // 封存操作人
    String STORAGEERID = "storageerid";
    // 冻结最近操作时间
    String FROZENTIME = "frozentime";
    // 锁定最近操作时间
    String LOCKTIME = "locktime";
    // 封存最近操作时间
    String STORAGETIME = "storagetime";


    /**
     * 考勤档案信息
     */
    List<String> WTTE_INFO_PARAMS = Arrays.asList(
            "id", "name", "status", "modifier", "modifytime", "personname", "personnumber",
            FROZENSTARTDATE, FROZENENDDATE, ACCOUNTTO, LOCKTO, STORAGETO, BACKTRACKTIME,
            ACCOUNTERRORTIME, ALLOWREACCOUNTTIME, ISSTOPEVALUATE, PERSONID, FILEBOID, CONFIRMTO,
            MAYBECULTBYPARAM, FROZENERID, LOCKERID, STORAGEERID, FROZENTIME, LOCKTIME, STORAGETIME,
            LOCKACTION);

}
