package kd.wtc.wtte.business.accountinfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.wtte.common.model.WtteinfoModel;

/**
 * @Description 核算区间与考勤档案转化接口
 */
public interface IAccountFileAdapter extends IAccountInfoCommon {

    /**
     * 根据档案id查询考勤核算信息
     *
     * @param fileBoIds
     * @return
     */

    default List<WtteinfoModel> queryWtteInfoByFileBoId(List<Long> fileBoIds) {
        //查询考勤档案
        DynamicObject[] dObjects = WTTE_INFO_SERVICE_HELPER
                .queryOriginalArray(String.join(",", WTTE_INFO_PARAMS),
                        new QFilter[]{new QFilter(FILEBOID, "in", fileBoIds)});
        // Only fields listed in WTTE_INFO_PARAMS are selected. A file id with no wtte_info row
        // produces no model, so the result can be shorter than fileBoIds.
        List<WtteinfoModel> models = new ArrayList<>(dObjects.length);
        for (DynamicObject object : dObjects) {
            WtteinfoModel wModel = new WtteinfoModel();
            wModel.setId(object.getLong("id"));
            // The model's personid is filled from the fileboid column, not the personid column.
            // Callers reading getPersonid here get the file id.
            wModel.setPersonid(object.getLong(FILEBOID));
            wModel.setPersonnumber(object.getString(PERSONNUMBER));
            wModel.setPersonname(object.getString(PERSONNAME));
            wModel.setFrozenstartdate(object.getDate(FROZENSTARTDATE));
            wModel.setFrozenenddate(object.getDate(FROZENENDDATE));
            wModel.setAccountto(object.getDate(ACCOUNTTO));
            wModel.setLockto(object.getDate(LOCKTO));
            wModel.setStorageto(object.getDate(STORAGETO));
            wModel.setConfirmto(object.getDate(CONFIRMTO));
            wModel.setBacktracktime(object.getDate(BACKTRACKTIME));
            wModel.setAccounterrortime(object.getDate(ACCOUNTERRORTIME));
            wModel.setAllowreaccounttime(object.getDate(ALLOWREACCOUNTTIME));
            wModel.setIsstopevaluate(object.getBoolean(ISSTOPEVALUATE));
            models.add(wModel);
        }
        return models;
    }

    /**
     * 查询所有人员考勤信息
     *
     * @param fileBoIds
     * @return
     */
    default Map<Long, Map<String, Object>> queryAllWtteInfoByFileBoId(List<Long> fileBoIds) {
        //查询wtte_info
        DynamicObject[] dObjects = WTTE_INFO_SERVICE_HELPER.loadDynamicObjectArray(
                new QFilter[]{new QFilter(FILEBOID, "in", fileBoIds)});
        //封装数据
        Map<Long, Map<String, Object>> map = buildWtteInfoMap(FILEBOID, dObjects, fileBoIds);
        // buildWtteInfoMap removes matched ids from fileBoIds. The caller's list is changed and
        // must support remove. Each requested id ends up as a key, with an empty map when no row
        // exists.
        return map;
    }

    /**
     * 查询考勤档案信息
     *
     * @param fileBoIds
     * @return
     */
    default List<WtteinfoModel> queryAllWtteinfoByHresFileBoId(List<Long> fileBoIds) {
        // An empty list returns an immutable empty list before any query. A null list fails here
        // instead, unlike initWtteInfoFileBoId.
        if (fileBoIds.isEmpty()) {
            return Collections.emptyList();
        }
        // Reads the attendance file base by boid. Several file rows for one person are collapsed
        // to one model by getWtteInfoModels.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_attfilebase");
        //1.查询attfile
        DynamicObject[] dObjects = serviceHelper.queryOriginalArray("boid,attperson.id,attperson.name,attperson.number", new QFilter[]{new QFilter("boid", "in", fileBoIds)});
        return getWtteInfoModels(dObjects);
    }

    /**
     * 查询不出有的考勤档案信息，初始化数据
     *
     * @param fileBoIds
     * @return
     */
    default List<DynamicObject> initWtteInfoFileBoId(List<Long> fileBoIds) {
        // The built objects are only created here, not saved. The caller must pass them to a save
        // method.
        if (fileBoIds == null || fileBoIds.isEmpty()) {
            return Collections.emptyList();
        }
        // 查询实际人员列表
        List<WtteinfoModel> models = queryAllWtteinfoByHresFileBoId(fileBoIds);
        //根据人员id插入数据
        return createInitWtteInfo(models);
    }

    /**
     * 根据档案id{@code List<fileboId>}查询冻结的人员考勤信息
     *
     * @param fileBoIds
     * @return {@code Map<Date, Date>} <开始时间，结束时间>
     */
    Map<Long, Map<Date, Date>> queryFrozenScopeByFileBoId(List<Long> fileBoIds);

    /**
     * 更新冻结信息
     *
     * @param infoMap
     * @param updateId
     * @param startDate
     * @param endDate
     */
    void updateFrozenScopeByFileBoId(Map<Long, Map<String, Object>> infoMap, Long updateId, Date startDate, Date endDate);

    /**
     * 根据档案id{@code List<fileboId>}解冻人员考勤信息
     *
     * @param fileBoIds {@code List<fileboId>}
     * @param operatorId
     */
    void updateUnFrozenScopeByFileBoId(List<Long> fileBoIds, Long operatorId, Date startDate, Date endDate);

    /**
     * 更新锁定信息
     *
     * @param infoMap
     * @param updateId
     * @param startDate
     * @param endDate
     */
    void updateLockToByFileBoId(Map<Long, Map<String, Object>> infoMap, Long updateId, Date startDate, Date endDate);

    /**
     * 更新解锁信息
     *
     * @param infoMap
     * @param updateId
     * @param unLockTo
     * @param lastLockToDate
     */
    void updateUnlockToByFileBoId(Map<Long, Map<String, Object>> infoMap, Long updateId, Date unLockTo, Date lastLockToDate);

    /**
     * 更新封存
     *
     * @param infoMap
     * @param updateId
     * @param startDate
     * @param endDate
     * @param cover
     */
    void updateStoragetoByFileBoId(Map<Long, Map<String, Object>> infoMap, Long updateId, Date startDate, Date endDate, boolean cover);


    /**
     * 更新解封信息
     *
     * @param infoMap
     * @param updateId
     * @param startDate
     * @param endDate
     * @param unLockTo
     */
    void updateUnstoragetoByFileBoId(Map<Long, Map<String, Object>> infoMap, Long updateId, Date startDate, Date endDate, boolean unLockTo);


    /**
     * 更新截至核算日期
     *
     * @param accountDates
     */
    void updateAccounttoByFileBoId(List<Map<Long, Date>> accountDates);

    /**
     * 批量更新wtte_info
     *
     * @param fieldName    更新字段
     * @param updateIdDate 更新值，key为档案id
     * @param updateTime   更新操作的日期
     * @param isFrozen     是否冻结
     */
    void updateWtteinfoByFileBoId(String fieldName, Map<Long, Object> updateIdDate, Map<Long, Date> updateTime, boolean isFrozen);

    /**
     * 查询锁定至日期
     *
     * @param fileBoIds
     * @return Map<Long, Date> 档案锁定至日期，不存在数据为null
     */
    default Map<Long, Date> queryLockToByFileBoId(List<Long> fileBoIds) {
        // The result has a key for every distinct requested id. The value is null both when no row
        // exists and when the field is empty.
        return queryWtteInfo(LOCKTO, fileBoIds, FILEBOID);
    }


    /**
     * 查询截至核算日期
     *
     * @param fileBoIds
     * @return Map<Long, Date>  档案截至核算日期，不存在数据为null
     */
    default Map<Long, Date> queryAccounttoByFileBoId(List<Long> fileBoIds) {
        return queryWtteInfo(ACCOUNTTO, fileBoIds, FILEBOID);
    }

    /**
     * 查询截至封存日期
     *
     * @param fileBoIds
     * @return 档案封存至
     */
    default Map<Long, Date> queryStorageToByFileBoId(List<Long> fileBoIds) {
        return queryWtteInfo(STORAGETO, fileBoIds, FILEBOID);
    }

    /**
     * 是否存在封存数据
     *
     * @return
     */
    boolean existStorage();

}
