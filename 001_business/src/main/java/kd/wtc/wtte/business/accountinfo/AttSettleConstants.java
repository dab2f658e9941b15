package kd.wtc.wtte.business.accountinfo;

import kd.bos.dataentity.resource.ResManager;

/**
 * @Description 考勤核算-常量
 */
public class AttSettleConstants {


    //数据已为冻结状态
    public final String EXCEPTION_FROZEN = ResManager.loadKDString("数据已为冻结状态", "AttSettleConstants_11", "wtc-wtte-business", new Object[0]);

    //数据不是最早未封存期间
    public final String EXCEPTION_WITHOUTEARLIEST = ResManager.loadKDString("数据不是最早未封存期间", "AttSettleConstants_12", "wtc-wtte-business", new Object[0]);

    //数据已为未冻结状态
    public final String EXCEPTION_UNFROZEN = ResManager.loadKDString("数据已为未冻结状态", "AttSettleConstants_13", "wtc-wtte-business", new Object[0]);

    //数据已为锁定状态
    public final String EXCEPTION_ISLOCKED = ResManager.loadKDString("数据已为锁定状态", "AttSettleConstants_14", "wtc-wtte-business", new Object[0]);

    //数据已为未锁定状态
    public final String EXCEPTION_LOCKBFSTART = ResManager.loadKDString("数据已为未锁定状态", "AttSettleConstants_15", "wtc-wtte-business", new Object[0]);

    //数据已封存，不允许解锁
    public final String EXCEPTION_LOCKBFSTART2 = ResManager.loadKDString("数据已封存，不允许解锁", "AttSettleConstants_16", "wtc-wtte-business", new Object[0]);

    //数据不是最晚已封存期间
    public final String EXCEPTION_WITHOUTLATEST = ResManager.loadKDString("数据不是最晚已封存期间", "AttSettleConstants_17", "wtc-wtte-business", new Object[0]);

    //未核算日期不允许封存
    public final String EXCEPTION_WITHOUTACCOUNT = ResManager.loadKDString("未核算日期不允许封存", "AttSettleConstants_18", "wtc-wtte-business", new Object[0]);

    //未参与过核算，不允许锁定
    public final String EXCEPTION_UNABLELOCK = ResManager.loadKDString("未参与过核算，不允许锁定", "AttSettleConstants_8", "wtc-wtte-business", new Object[0]);

    //无该人员的管理权限
    public final String EXCEPTION_WITHOUT_AUTH = ResManager.loadKDString("无该人员的管理权限", "AttSettleConstants_9", "wtc-wtte-business", new Object[0]);

    //系统参数“是否需冻结”已变更为“无需冻结“，本次操作无效，请联系管理员。
    public final String WITHOUTOPERATION_PERMISSION_DESC = ResManager.loadKDString("系统参数“是否需冻结”已变更为“无需冻结“，本次操作无效，请联系管理员。", "AttSettleConstants_10",
            "wtc-wtte-business", new Object[0]);
    /**
     * 冻结确认
     */
    public final String FROZEN_CONFIRM = ResManager.loadKDString("冻结确认", "AttSettleConstants_19", "wtc-wtte-business", new Object[0]);

    /**
     * 解冻确认
     */
    public final String UNFROZEN_CONFIRM = ResManager.loadKDString("解冻确认", "AttSettleConstants_20", "wtc-wtte-business", new Object[0]);

    /**
     * 锁定确认
     */
    public final String LOCK_CONFIRM = ResManager.loadKDString("锁定确认", "AttSettleConstants_21", "wtc-wtte-business", new Object[0]);

    /**
     * 解锁确认
     */
    public final String UNLOCK_CONFIRM = ResManager.loadKDString("解锁确认", "AttSettleConstants_22", "wtc-wtte-business", new Object[0]);

    /**
     * 封存确认
     */
    public final String STORAGE_CONFIRM = ResManager.loadKDString("封存确认", "AttSettleConstants_23", "wtc-wtte-business", new Object[0]);

    /**
     * 解封确认
     */
    public final String UNSTORAGE_CONFIRM = ResManager.loadKDString("解封确认", "AttSettleConstants_24", "wtc-wtte-business", new Object[0]);

    /**
     * 冻结
     */
    public final String FROZEN_DESC = ResManager.loadKDString("冻结", "AttSettleConstants_25", "wtc-wtte-business", new Object[0]);

    /**
     * 解冻
     */
    public final String UNFROZEN_DESC = ResManager.loadKDString("解冻", "AttSettleConstants_26", "wtc-wtte-business", new Object[0]);

    /**
     * 锁定
     */
    public final String LOCK_DESC = ResManager.loadKDString("锁定", "AttSettleConstants_27", "wtc-wtte-business", new Object[0]);

    /**
     * 解锁
     */
    public final String UNLOCK_DESC = ResManager.loadKDString("解锁", "AttSettleConstants_28", "wtc-wtte-business", new Object[0]);

    /**
     * 封存
     */
    public final String STORAGE_DESC = ResManager.loadKDString("封存", "AttSettleConstants_29", "wtc-wtte-business", new Object[0]);

    /**
     * 解封
     */
    public final String UNSTORAGE_DESC = ResManager.loadKDString("解封", "AttSettleConstants_30", "wtc-wtte-business", new Object[0]);

}
