/*
 * Shared default logic for reading and writing wtte_info records, on top of the helper and field
 * names from IAccountConstance. The lookup methods return one entry for each requested id:
 * buildWtteInfoMap gives an id with no row an empty map, and queryWtteInfo gives it null.
 * getWtteInfoModels reduces attendance file rows to one model per person. createInitWtteInfo turns
 * those models into new, unsaved wtte_info objects, which IAccountFileAdapter.initWtteInfoFileBoId
 * returns to its caller for saving with saveWtteInfo or operSaveWtteInfo. Period, frozen-status
 * and attendance-file queries are left to implementers.
 */
package kd.wtc.wtte.business.accountinfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.wtc.wtbs.common.model.wtteinfo.AttPeriodInfoVo;
import kd.wtc.wtbs.common.model.wtteinfo.PersonAttFileInfoVo;
import kd.wtc.wtbs.common.model.wtteinfo.PersonAttPeriodInfoVo;
import kd.wtc.wtbs.wtte.common.model.WtteinfoModel;

/**
 * @Description 考勤核算信息通用接口
 */
public interface IAccountInfoCommon extends IAccountConstance {

    /**
     * 保存数据
     *
     * @param list 要保存的数据
     */
    default void saveWtteInfo(List<DynamicObject> list) {
        // A save failure is logged and thrown on, so the caller does not go on as if the rows
        // were stored.
        try {
            // toArray fills this pre-sized array and returns it, so the helper gets exactly
            // list.size() objects.
            DynamicObject[] arr = new DynamicObject[list.size()];
            WTTE_INFO_SERVICE_HELPER.save(list.toArray(arr));
        } catch (Exception e) {
            log.error("数据存储异常", e);
            // Rethrowing the caught Exception needs no throws clause because the try block throws
            // no checked exception.
            throw e;
        }
    }


    /**
     * 封装档案读取信息
     *
     * @param key
     * @param dObjects 数据源
     * @param ids      个人id
     * @return
     */
    default Map<Long, Map<String, Object>> buildWtteInfoMap(String key, DynamicObject[] dObjects, List<Long> ids) {
        // Keys are the values of the column named by key (FILEBOID in queryAllWtteInfoByFileBoId),
        // and each value is a map of that row's freeze, lock and storage fields.
        Map<Long, Map<String, Object>> map = new HashMap<>(16);
        for (DynamicObject object : dObjects) {
            Map<String, Object> info = new HashMap<>(16);
            info.put("personnumber", object.getString("personnumber"));
            info.put("personname", object.getString("personname"));
            info.put(FROZENSTARTDATE, object.getDate(FROZENSTARTDATE));
            info.put(FROZENENDDATE, object.getDate(FROZENENDDATE));
            info.put(LOCKTO, object.getDate(LOCKTO));
            info.put(STORAGETO, object.getDate(STORAGETO));

            info.put(LOCKERID, object.getLong(LOCKERID));
            info.put(STORAGEERID, object.getLong(STORAGEERID));
            info.put(LOCKTIME, object.getDate(LOCKTIME));
            info.put(STORAGETIME, object.getDate(STORAGETIME));
            // The freeze operator is a reference, so it is split into two entries,
            // "frozeneridname" and "frozeneridid"; lockerid and storageerid are read as plain long
            // ids.
            info.put(FROZENERID + "name", object.getString(FROZENERID + ".name"));
            info.put(FROZENERID + "id", object.getLong(FROZENERID + ".id"));
            info.put(FROZENTIME, object.getDate(FROZENTIME));
            info.put(LOCKACTION, object.getString(LOCKACTION));
            map.put(object.getLong(key), info);
            // Removes the id as a value (the long is boxed to Long), so the caller's list is
            // changed and must be mutable; what is left are ids with no row.
            ids.remove(object.getLong(key));
        }
        // The count is logged before padding, so it counts only ids that had a stored row.
        log.info("queryAllWtteInfoByPersonId, personNum:{}", map.size());
        // Each id without a stored row still gets a key, with an empty map.
        for (Long personId : ids) {
            map.put(personId, new HashMap<>(16));
        }
        return map;
    }

    /**
     * 查询人员考勤档案信息进行去重封装
     *
     * @param dObjects
     * @return
     */
    default List<WtteinfoModel> getWtteInfoModels(DynamicObject[] dObjects) {
        List<WtteinfoModel> models = new ArrayList<>(dObjects.length);
        // Only the first row seen for each attperson.id becomes a model; for rows (boid 1, person
        // 9) and (boid 2, person 9) the result holds one model with fileboid 1.
        HashSet<Long> seenPersonIds = new HashSet<>();
        for (DynamicObject object : dObjects) {
            if (!seenPersonIds.contains(object.getLong("attperson.id"))) {
                seenPersonIds.add(object.getLong("attperson.id"));
                WtteinfoModel model = new WtteinfoModel();
                model.setFileboid(object.getLong("boid"));
                model.setPersonid(object.getLong("attperson.id"));
                model.setPersonnumber(object.getString("attperson.number"));
                model.setPersonname(object.getString("attperson.name"));
                models.add(model);
            }
        }
        return models;
    }

    /**
     * 初始化数据，如果档案信息不存在，初始化数据
     *
     * @param models 要初始化的数据
     * @return 初始化数据
     */
    default List<DynamicObject> createInitWtteInfo(List<WtteinfoModel> models) {
        List<DynamicObject> list = new ArrayList<>(16);
        // Two separate batches of global ids are drawn, one per row for name and one for number,
        // so row i takes nameArray[i] as a string and numberArray[i] as a number.
        long[] nameArray = DB.genGlobalLongIds(models.size());
        long[] numberArray = DB.genGlobalLongIds(models.size());
        for (int i = 0; i < models.size(); i++) {
            WtteinfoModel model = models.get(i);
            DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("wtte_info");
            // Each new record starts with status "C" and enable "1"; the objects are only built
            // here, not saved.
            dynamicObject.set("status", "C");
            dynamicObject.set("personnumber", model.getPersonnumber());
            dynamicObject.set("personname", model.getPersonname());
            dynamicObject.set("personid", model.getPersonid());
            dynamicObject.set("fileboid", model.getFileboid());
            dynamicObject.set("name", nameArray[i] + "");
            dynamicObject.set("number", numberArray[i]);
            dynamicObject.set("modifytime", new Date());
            dynamicObject.set("enable", "1");
            list.add(dynamicObject);
        }
        return list;
    }


    /**
     * 查询wtte_info返回Map<Long, T> {key:Long表示查询id,value:T表示泛型， fieldName字段值}值不存在{value:null}
     *
     * @param fieldName  查询的字段
     * @param ids        查询id
     * @param queryField 查询条件字段，如fileboid
     * @param <T>
     * @return
     */
    default <T> Map<Long, T> queryWtteInfo(String fieldName, List<Long> ids, String queryField) {
        //去重
        ids = new ArrayList<>(new HashSet(ids));
        Map<Long, T> res = new HashMap<>(16);
        // Only the id column and the one requested field are read, filtered on the deduplicated
        // ids.
        DynamicObject[] dObjects = WTTE_INFO_SERVICE_HELPER.queryOriginalArray(queryField + "," + fieldName, new QFilter[]{new QFilter(queryField, "in", ids)});
        for (DynamicObject dynamicObject : dObjects) {

            // The cast is unchecked, so T must match the stored type, such as Date for LOCKTO or
            // ACCOUNTTO.
            res.put(dynamicObject.getLong(queryField), (T) dynamicObject.get(fieldName));
            ids.remove(dynamicObject.getLong(queryField));
        }
        // Ids left here had no row; with ids [5, 5, 7] and a row only for 5, the list is first
        // reduced to [5, 7] and the result is {5: value, 7: null}.
        if (ids.size() > 0) {
            for (Long personid : ids) {
                res.put(personid, null);
            }
        }
        return res;
    }

    /**
     * 添加操作记录
     *
     * @param operation
     * @param object
     * @param date
     */
    void addOperInfo(String operation, DynamicObject object, Date date);


    /**
     * 操作日志的保存
     *
     * @param list 要保存的数据
     */
    default OperationResult operSaveWtteInfo(List<DynamicObject> list) {
        OperationResult operes = null;
        // Errors are logged and thrown on, as in saveWtteInfo; a save that went through gives a
        // result without errors.
        try {
            DynamicObject[] arr = new DynamicObject[list.size()];
            WTTE_INFO_SERVICE_HELPER.save(list.toArray(arr));
            // The result is created fresh after a save that did not throw; it carries nothing
            // returned by the save itself.
            operes = new OperationResult();
        } catch (Exception e) {
            log.error("数据存储异常", e);
            throw e;
        }
        return operes;
    }

    /**
     * 查询单个考勤周期信息
     *
     * @param personId
     * @param attFileId
     * @return
     */
    PersonAttPeriodInfoVo queryOnePersonsAttPeriod(Long personId, Long attFileId);

    /**
     * 查询人员考勤周期
     *
     * @param personId 人员Id
     * @return
     */
    AttPeriodInfoVo queryPersonsAttPeriod(long personId);

    /**
     * 查询人员考勤周期
     *
     * @param date        起始日期
     * @param isFirstYear 是否首次进入，true 获取当前日期的最新周期，false 获取当前日期的已过去上个周期
     * @return
     */
    List<PersonAttPeriodInfoVo> queryAllPersonsAttPeriod(Long date, boolean isFirstYear);

    /**
     * 是否存在冻结数据
     *
     * @return true-存在，false-不存在
     */
    boolean containFrozenStatusData();

    /**
     * 查询人员的有效考勤档案
     *
     * @param lastAccountPersonList
     * @param lastAccountTime
     * @return
     */
    List<PersonAttFileInfoVo> queryPersonAttFileInfo(List<Long> lastAccountPersonList, Long lastAccountTime);


}
