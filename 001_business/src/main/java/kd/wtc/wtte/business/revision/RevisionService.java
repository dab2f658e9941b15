/*
 * Static helpers for a form whose grid entryentity holds revision rows, each pairing an attendance
 * person and file authority with an item, a date range, a unit and a value, alongside header
 * fields prefixed with b for batch entry. Rows reach the grid from a returned row collection, from
 * the header fields through batchCheck and batchPageAddRows, or from a closed form's callback
 * through rebuildRow, and every builder fills the dimension columns from HRAuthService data.
 * Validators report through view notifications and return false, and checkRow is the shared core
 * that compares a date range with the file's validity and with reset records of status C. On the
 * server, filterData removes rows outside the current user's data rule and returns them,
 * convertDyToInfo turns rows into RevisionEntry beans, and addBackData appends rows rebuilt from a
 * RevisionEntry JSON array kept under the page cache key wtte_revisiontrim.
 */
package kd.wtc.wtte.business.revision;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.AuthFieldDTO;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfileauth.AttFile;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;
import kd.wtc.wtbs.common.model.attfileauth.AttPerson;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtte.common.enums.RevisionEnum;
import kd.wtc.wtte.common.model.RevisionGenResult;
import kd.wtc.wtte.common.model.attcard.RevisionGen;
import kd.wtc.wtte.common.vo.revision.RevisionEntry;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class RevisionService {

    /**
     * Shared logger, written only by filterData to record the data rule it received and the filter
     * text it split.
     */
    protected static final Log LOG = LogFactory.getLog(RevisionService.class);

    /**
     * 回显服务端过滤的数据
     *
     * @param view
     */
    public static void addBackData(IFormView view, boolean isMove) {
        // A missing cache key and an empty array both end in the size guard below, so the method
        // then adds nothing and leaves the grid untouched.
        String hideCollectionStr = view.getPageCache().get("wtte_revisiontrim");
        List<RevisionEntry> hideCollection = JSON.parseArray(hideCollectionStr, RevisionEntry.class);

        if (hideCollection != null && hideCollection.size() > 0) {
            AbstractFormDataModel newModel = (AbstractFormDataModel) view.getModel();
            // The columns declared here must stay in the same order as the Object arrays passed to
            // addRow below: 21 columns from attperson to attfileids. A new column has to be added
            // in both places at the same position.
            TableValueSetter tableValueSetter = new TableValueSetter();

            tableValueSetter.addField("attperson");
            tableValueSetter.addField("attfileauth");
            tableValueSetter.addField("org");
            tableValueSetter.addField("company");
            tableValueSetter.addField("managingscope");
            tableValueSetter.addField("position");
            tableValueSetter.addField("job");
            tableValueSetter.addField("adminorg");
            tableValueSetter.addField("agreedlocation");
            tableValueSetter.addField("affiliateadminorg");
            tableValueSetter.addField("dependency");
            tableValueSetter.addField("workplace");
            tableValueSetter.addField("empgroup");
            tableValueSetter.addField("dependencytype");
            tableValueSetter.addField("startdate");
            tableValueSetter.addField("enddate");
            tableValueSetter.addField("item");
            tableValueSetter.addField("trimtype");
            tableValueSetter.addField("itemunit");
            tableValueSetter.addField("value");
            tableValueSetter.addField("attfileids");

            // bemoveitem is declared last, so only the move branch supplies a 22nd array element,
            // and that element must be row.getBemoveitem().
            if (isMove) {
                tableValueSetter.addField("bemoveitem");
            }

            // Each cached entry becomes one new grid row, in the order the JSON array lists them.
            for (RevisionEntry row : hideCollection) {
                if (isMove) {
                    tableValueSetter.addRow(new Object[]{
                            row.getAttperson(), row.getAttfileauth(), row.getOrg(), row.getCompany(),
                            row.getManagingscope(), row.getPosition(), row.getJob(), row.getAdminorg(),
                            row.getAgreedlocation(), row.getAffiliateadminorg(), row.getDependency(),
                            row.getWorkplace(), row.getEmpgroup(), row.getDependencytype(), row.getStartdate(), row.getEnddate(),
                            row.getItem(),

                            row.getTrimtype(), row.getItemunit(), row.getValue(), row.getAttfileids(), row.getBemoveitem()
                    });
                } else {
                    tableValueSetter.addRow(new Object[]{
                            row.getAttperson(), row.getAttfileauth(), row.getOrg(), row.getCompany(),
                            row.getManagingscope(), row.getPosition(), row.getJob(), row.getAdminorg(),
                            row.getAgreedlocation(), row.getAffiliateadminorg(), row.getDependency(),
                            row.getWorkplace(), row.getEmpgroup(), row.getDependencytype(), row.getStartdate(), row.getEnddate(),
                            row.getItem(),

                            row.getTrimtype(), row.getItemunit(), row.getValue(), row.getAttfileids()
                    });
                }
            }

            // The batch insert sits inside the model's beginInit/endInit bracket, as in
            // mainAddRowFromOnlyPerson and addRowFromBatch. Unlike those two, this method never
            // calls updateView.
            newModel.beginInit();
            newModel.batchCreateNewEntryRow("entryentity", tableValueSetter);
            newModel.endInit();
        }
    }

    /**
     * 将集合数据转换为实体数据
     *
     * @param collection
     * @return
     */
    public static List<RevisionEntry> convertDyToInfo(DynamicObjectCollection collection, boolean isMove) {

        // Yields one RevisionEntry for each grid row, in the same order and with the same fields
        // that addBackData writes back. An empty collection yields an empty list.
        List<RevisionEntry> list = new ArrayList<>(collection.size());

        for (DynamicObject entryRow : collection) {

            RevisionEntry row = new RevisionEntry();

            // Reference columns are read through their .id path, so each bean keeps only the
            // referenced ids and never the referenced objects.
            row.setAttperson(entryRow.getLong("attperson.id"));
            row.setAttfileauth(entryRow.getLong("attfileauth.id"));
            row.setOrg(entryRow.getLong("org.id"));
            row.setCompany(entryRow.getLong("company.id"));
            row.setManagingscope(entryRow.getLong("managingscope.id"));
            row.setPosition(entryRow.getLong("position.id"));
            row.setJob(entryRow.getLong("job.id"));
            row.setAdminorg(entryRow.getLong("adminorg.id"));
            row.setAgreedlocation(entryRow.getLong("agreedlocation.id"));
            row.setAffiliateadminorg(entryRow.getLong("affiliateadminorg.id"));
            row.setDependency(entryRow.getLong("dependency.id"));
            row.setWorkplace(entryRow.getLong("workplace.id"));
            row.setEmpgroup(entryRow.getLong("empgroup.id"));
            row.setDependencytype(entryRow.getLong("dependencytype.id"));
            row.setStartdate(entryRow.getDate("startdate"));
            row.setEnddate(entryRow.getDate("enddate"));

            row.setTrimtype(entryRow.getString("trimtype"));
            row.setItem(entryRow.getLong("item.id"));
            row.setItemunit(entryRow.getString("itemunit"));
            // value is read with getInt, so the bean carries a whole number. itemunit and trimtype
            // are kept as strings.
            row.setValue(entryRow.getInt("value"));
            row.setAttfileids(entryRow.getString("attfileids"));

            // bemoveitem is copied only in move mode, so beans built for other tabs leave that
            // field unset. Pass the same isMove flag to addBackData when restoring.
            if (isMove) {
                row.setBemoveitem(entryRow.getLong("bemoveitem.id"));
            }

            list.add(row);
        }

        return list;
    }

    /**
     * 服务端，过滤修订数据
     *
     * @param model
     */
    public static DynamicObjectCollection filterData(IDataModel model) {

        // Collects the removed rows. It stays empty, and the grid stays unchanged, when the auth
        // service returns no data rule.
        DynamicObjectCollection hideCollection = new DynamicObjectCollection();
        //查询当前用户维度权限
        long currUserId = RequestContext.get().getCurrUserId();
        // Asks the auth service for the current user's data rule on wtte_revisionentry under the
        // given permission item. The result is then read as text, not applied as a query.
        QFilter dataQFilter = HRAuthService.getInstance().getDataRule(currUserId, "wtte", "wtte_revisionentry", "47150e89000000ac", Collections.emptyMap());
        LOG.info(ResManager.loadKDString("filterData查询数据权限维度，当前用户={}，配置编码={},dataQFilter={}", "RevisionService_12", "wtc-wtte-business", new Object[0]), currUserId, "wtte_revisionentry", dataQFilter);
        //员工任职经历:人员员工范围
        Set<Long> orgIdSet = Sets.newHashSetWithExpectedSize(16);
        //任职公司
        Set<Long> companyIdSet = Sets.newHashSetWithExpectedSize(16);
        //任职岗位
        Set<Long> positionIdSet = Sets.newHashSetWithExpectedSize(16);
        //任职职务
        Set<Long> jobIdSet = Sets.newHashSetWithExpectedSize(16);

        //管理中心
        Set<Long> affiliateadminorgIdSet = Sets.newHashSetWithExpectedSize(16);
        //行政组织
        Set<Long> adminorgIdSet = Sets.newHashSetWithExpectedSize(16);
        //工作地
        Set<Long> agreedlocationIdSet = Sets.newHashSetWithExpectedSize(16);

        //人员管理范围
        Set<Long> managingscopeIdSet = Sets.newHashSetWithExpectedSize(16);
        //员工组
        Set<Long> empgroupIdSet = Sets.newHashSetWithExpectedSize(16);
        // Allowed dependency ids. As with the other sets, an empty set means no restriction on
        // that dimension.
        Set<Long> dependencyIdSet = Sets.newHashSetWithExpectedSize(16);
        //假期关系类型
        Set<Long> dependencytypeIdSet = Sets.newHashSetWithExpectedSize(16);
        //考勤组
        Set<Long> workplaceIdSet = Sets.newHashSetWithExpectedSize(16);

        if (dataQFilter != null) {
            // The rule's string form is cut at the literal text AND. Each fragment is then
            // expected to name one field and end with an id list in brackets.
            String sqlStr = dataQFilter.toString();
            String[] filtersStr = sqlStr.split("AND");
            LOG.info(ResManager.loadKDString("filterData中台返回权限过滤条件={}", "RevisionService_13", "wtc-wtte-business", new Object[0]), sqlStr);

            // The order of these branches matters because names overlap. affiliateadminorg is
            // tested before adminorg, which it contains. dependency is matched as dependency in,
            // so a dependencytype fragment does not fall into it. org in comes last because
            // fragments such as adminorg in also contain it. A fragment naming none of these
            // fields is ignored, and a later fragment for the same field replaces the earlier set.
            for (String filterStr : filtersStr) {
                if (filterStr.contains("company")) {
                    companyIdSet = getAuthIdSet(filterStr);
                } else if (filterStr.contains("position")) {
                    positionIdSet = getAuthIdSet(filterStr);
                } else if (filterStr.contains("job")) {
                    jobIdSet = getAuthIdSet(filterStr);
                } else if (filterStr.contains("affiliateadminorg")) {
                    affiliateadminorgIdSet = getAuthIdSet(filterStr);
                } else if (filterStr.contains("adminorg")) {
                    adminorgIdSet = getAuthIdSet(filterStr);
                } else if (filterStr.contains("agreedlocation")) {
                    agreedlocationIdSet = getAuthIdSet(filterStr);
                } else if (filterStr.contains("managingscope")) {
                    managingscopeIdSet = getAuthIdSet(filterStr);
                } else if (filterStr.contains("empgroup")) {
                    empgroupIdSet = getAuthIdSet(filterStr);
                } else if (filterStr.contains("dependency in")) {
                    dependencyIdSet = getAuthIdSet(filterStr);
                } else if (filterStr.contains("dependencytype")) {
                    dependencytypeIdSet = getAuthIdSet(filterStr);
                } else if (filterStr.contains("workplace")) {
                    workplaceIdSet = getAuthIdSet(filterStr);
                } else if (filterStr.contains("org in")) {
                    orgIdSet = getAuthIdSet(filterStr);
                }
            }

            //待删除的行的索引
            List<Integer> hideRowsIndexList = new ArrayList<>(10);

            // Walks the grid in its current order, so each collected index matches a position in
            // this collection before any deletion.
            DynamicObjectCollection collection = model.getEntryEntity("entryentity");
            for (int i = 0; i < collection.size(); i++) {
                DynamicObject row = collection.get(i);

                long orgId = row.getLong("org.id");
                long companyId = row.getLong("company.id");
                long positionId = row.getLong("position.id");
                long jobId = row.getLong("job.id");

                long affiliateadminorgId = row.getLong("affiliateadminorg.id");
                long adminorgId = row.getLong("adminorg.id");
                long agreedlocationId = row.getLong("agreedlocation.id");

                long managingscopeId = row.getLong("managingscope.id");
                long empgroupId = row.getLong("empgroup.id");

                long dependencyId = row.getLong("dependency.id");
                long dependencytypeId = row.getLong("dependencytype.id");
                long workplaceId = row.getLong("workplace.id");

                // A row is hidden when any non-empty set lacks its id, and the chain stops at the
                // first failing dimension, so each index is added at most once. Example: orgIdSet
                // {1,2} and an empty companyIdSet hide a row with org 3 and keep a row with org 1
                // and company 9.
                if (!CollectionUtils.isEmpty(orgIdSet) && !orgIdSet.contains(orgId)) {
                    hideRowsIndexList.add(i);
                } else if (!CollectionUtils.isEmpty(companyIdSet) && !companyIdSet.contains(companyId)) {
                    hideRowsIndexList.add(i);
                } else if (!CollectionUtils.isEmpty(positionIdSet) && !positionIdSet.contains(positionId)) {
                    hideRowsIndexList.add(i);
                } else if (!CollectionUtils.isEmpty(jobIdSet) && !jobIdSet.contains(jobId)) {
                    hideRowsIndexList.add(i);
                } else if (!CollectionUtils.isEmpty(affiliateadminorgIdSet) && !affiliateadminorgIdSet.contains(affiliateadminorgId)) {
                    hideRowsIndexList.add(i);
                } else if (!CollectionUtils.isEmpty(adminorgIdSet) && !adminorgIdSet.contains(adminorgId)) {
                    hideRowsIndexList.add(i);
                } else if (!CollectionUtils.isEmpty(agreedlocationIdSet) && !agreedlocationIdSet.contains(agreedlocationId)) {
                    hideRowsIndexList.add(i);
                } else if (!CollectionUtils.isEmpty(managingscopeIdSet) && !managingscopeIdSet.contains(managingscopeId)) {
                    hideRowsIndexList.add(i);
                } else if (!CollectionUtils.isEmpty(empgroupIdSet) && !empgroupIdSet.contains(empgroupId)) {
                    hideRowsIndexList.add(i);
                } else if (!CollectionUtils.isEmpty(dependencyIdSet) && !dependencyIdSet.contains(dependencyId)) {
                    hideRowsIndexList.add(i);
                } else if (!CollectionUtils.isEmpty(dependencytypeIdSet) && !dependencytypeIdSet.contains(dependencytypeId)) {
                    hideRowsIndexList.add(i);
                } else if (!CollectionUtils.isEmpty(workplaceIdSet) && !workplaceIdSet.contains(workplaceId)) {
                    hideRowsIndexList.add(i);
                }
            }

            // The rows are collected by their original indexes before deleteEntryRows runs, while
            // those indexes still point at them.
            int[] hideRowIndexes = new int[hideRowsIndexList.size()];
            for (int i = 0; i < hideRowsIndexList.size(); i++) {
                Integer index = hideRowsIndexList.get(i);
                hideRowIndexes[i] = index;
                hideCollection.add(collection.get(index));
            }

            // Removes every hidden row in one call, using the index array built above.
            model.deleteEntryRows("entryentity", hideRowIndexes);

        }
        // The caller receives exactly the rows removed from the grid, in grid order.
        // convertDyToInfo can turn them into beans for later restoring.
        return hideCollection;
    }

    /**
     * Takes the text between the last opening and the last closing bracket of a fragment and
     * parses each comma-separated piece as a long. For example, company in (101,102) yields
     * {101,102}, and a repeated id collapses into one entry. A piece that Long.parseLong cannot
     * read, such as one with a space or an empty piece, throws NumberFormatException.
     */
    @NotNull
    private static Set<Long> getAuthIdSet(String filterStr) {
        StringBuilder sb = new StringBuilder(filterStr);
        // Adding 1 skips the bracket itself, so the substring starts at the first id.
        int start = sb.lastIndexOf("(") + 1;
        int end = sb.lastIndexOf(")");
        String ids = StringUtils.substring(filterStr, start, end);
        String[] idArr = ids.split(",");
        return Arrays.stream(idArr).map(Long::parseLong).collect(Collectors.toSet());
    }

    /**
     * 设置标题
     *
     * @param view
     * @param caption
     */
    public static void setCaption(IFormView view, String caption) {
        // Sets the caption only when the form has a control named labelap. That control is assumed
        // to be a Label by the cast below.
        Control control = view.getControl("labelap");
        if (control != null) {
            Label label = (Label) control;
            label.setText(caption);
        }
    }

    /**
     * 前端。校验批量页面数据
     *
     * @param errMsgType
     * @param attFileAuthList
     * @param view
     * @return
     */
    public static RevisionGenResult batchCheck(String errMsgType, List<AttFileAuth> attFileAuthList, IFormView view, RevisionEnum revisionEnum) {

        // Every input person ends up either in okList, ready for batchPageAddRows, or as a message
        // map in errMsgList. For example, three people with one start date before that person's
        // file validity give one error and two ok entries.
        RevisionGenResult revisionGenResult = new RevisionGenResult();

        // The header values are read once, outside the loop, so every person gets the same item,
        // unit, value and date range.
        DynamicObject dataEntity = view.getModel().getDataEntity();
        Date bstartdate = dataEntity.getDate("bstartdate");
        Date benddate = dataEntity.getDate("benddate");
        Long bitemId = dataEntity.getLong("bitem.id");
        String bitemUnit = dataEntity.getString("bitem.unit");
        Integer bvalue = dataEntity.getInt("bvalue");

        for (AttFileAuth attFileAuth : attFileAuthList) {

            // checkRow returns an empty string on success. Any non-empty text sends this person to
            // the error list under the key message.
            String errMsg = checkRow(errMsgType, attFileAuth, bitemId, bstartdate, benddate);

            if (HRStringUtils.isNotEmpty(errMsg)) {
                Map<String, String> msgMap = Maps.newHashMapWithExpectedSize(1);
                msgMap.put("message", errMsg);
                revisionGenResult.getErrMsgList().add(msgMap);
            } else {

                RevisionGen revisionGen = new RevisionGen();
                revisionGen.setAttFileAuth(attFileAuth);
                revisionGen.setbValue(bvalue);
                revisionGen.setItemId(bitemId);
                revisionGen.setItemUnit(bitemUnit);
                revisionGen.setStartDate(bstartdate);
                revisionGen.setEndDate(benddate);
                // Only the move tab also carries the header's bbemoveitem id into each generated
                // entry.
                if (revisionEnum == RevisionEnum.MOVE) {
                    long beItemId = dataEntity.getLong("bbemoveitem.id");
                    revisionGen.setBeItemId(beItemId);
                }
                revisionGenResult.getOkList().add(revisionGen);
            }

        }

        return revisionGenResult;
    }

    /**
     * 前端。检验是否填写了各字段
     *
     * @param view
     * @return
     */
    public static boolean checkSetField(IFormView view, String errMsg) {

        // Checks rows in grid order and stops at the first one missing person, item, start or end
        // date. value is not required here, unlike checkSetFieldMove.
        DynamicObjectCollection entry = view.getModel().getEntryEntity("entryentity");

        for (DynamicObject currRow : entry) {
            Object personObj = currRow.get("attperson");
            Object itemObj = currRow.get("item");
            Object startDateObj = currRow.get("startdate");
            Object endDateObj = currRow.get("enddate");

            if (personObj == null || itemObj == null || startDateObj == null || endDateObj == null) {
                // The model is flagged as changed before the caller-supplied message is shown, and
                // false is returned.
                view.getModel().setDataChanged(true);
                view.showTipNotification(errMsg);
                return false;
            }
        }
        return true;
    }

    /**
     * 前端。检验是否填写了各字段 转移调整页签
     *
     * @param view
     * @return
     */
    public static boolean checkSetFieldMove(IFormView view) {

        // Same scan as checkSetField, but on the move tab value and bemoveitem are also mandatory,
        // and the message is fixed rather than passed in.
        DynamicObjectCollection entry = view.getModel().getEntryEntity("entryentity");

        for (DynamicObject currRow : entry) {
            Object personObj = currRow.get("attperson");
            Object itemObj = currRow.get("item");
            Object startDateObj = currRow.get("startdate");
            Object endDateObj = currRow.get("enddate");
            Object valueObj = currRow.get("value");
            Object beMoveObj = currRow.get("bemoveitem");

            if (personObj == null || itemObj == null || startDateObj == null || endDateObj == null || valueObj == null || beMoveObj == null) {
                String errMsg = ResManager.loadKDString("请按要求填写：“转移日期范围”，“转移项目”，“转移值”，“被转移项目”。", "RevisionService_2", "wtc-wtte-business", new Object[0]);
                view.getModel().setDataChanged(true);
                view.showTipNotification(errMsg);
                return false;
            }
        }
        return true;
    }

    /**
     * 校验表格数值
     * - 保存前校验
     */
    public static boolean checkEntry(IFormView view, String errMsgType, BeforeDoOperationEventArgs args) {

        // An empty grid fails at once through checkRowNumbers. Otherwise rows are checked in order
        // and the first failing row stops the scan, so the user sees at most one notification.
        DynamicObjectCollection entry = view.getModel().getEntryEntity("entryentity");

        if (!checkRowNumbers(view, entry.size())) return false;

        for (int i = 0; i < entry.size(); i++) {

            DynamicObject currRow = entry.get(i);

            // Re-runs the person, date and reset-overlap check on this row. Only this failure
            // marks the operation as cancelled on args.
            boolean flag = checkAndNoticeAfterChange(view, i, errMsgType);

            if (!flag) {
                args.setCancel(true);
                return false;
            }
            //保存前校验
            boolean flagVersion = checkItemVersion(view, errMsgType, currRow);
            // A unit mismatch across item versions returns false but leaves args as they are.
            if (!flagVersion) return false;
        }
        return true;
    }

    /**
     * 校验 是否至少有一行
     */
    public static boolean checkRowNumbers(IFormView view, int size) {
        // Zero rows shows the notice and returns false. Any count of one or more passes.
        if (size < 1) {
            view.showTipNotification(ResManager.loadKDString("至少新增一行才可进行保存。", "RevisionService_3", "wtc-wtte-business", new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * 校验修订项目的单位一致性
     */
    public static boolean checkItemVersion(IFormView view, String name, DynamicObject currRow) {
        // A row without an item reads id 0 and passes. A row missing either date also passes,
        // because the version lookup below needs both.
        long itemId = currRow.getLong("item.id");
        if (itemId == 0) return true;
        Date startDate = currRow.getDate("startdate");
        Date endDate = currRow.getDate("enddate");
        if (startDate != null && endDate != null) {
            // Loads the other versions of the same item (same boid, different id), latest expiry
            // first. A version is checked when its span holds the row's start and the row's end
            // runs past its expiry. Its unit is then compared with the version that follows it,
            // the one before it in that order. A different unit fails the check, and the message
            // shows this version's expiry date.
            HRBaseServiceHelper itemHelper = new HRBaseServiceHelper("wtbd_attitem");
            QFilter filter = new QFilter("boid", "=", itemId);
            QFilter otherVersionFilter = new QFilter("id", "!=", itemId);
            // Other versions of the item share its boid and have a different id. Sorting by bsled
            // descending puts the latest expiry first.
            DynamicObject[] itemArr = itemHelper.query("bsed,bsled,unit", new QFilter[]{filter, otherVersionFilter}, "bsled desc");

            for (int i = 0; i < itemArr.length; i++) {
                DynamicObject itemDy = itemArr[i];
                Date vStartDate = itemDy.getDate("bsed");
                Date vEndDate = itemDy.getDate("bsled");
                // The first version missing either validity date ends the whole check as passed,
                // even if later versions remain unchecked.
                if (vStartDate == null || vEndDate == null) return true;

                // Example in day numbers: versions ordered as V1 from day 31 to day 60 with unit
                // A, then V2 from day 1 to day 30 with unit B. A row from day 10 to day 40 starts
                // in V2 and ends past day 30, so V2 is compared with V1, and A differs from B, so
                // the check fails and shows V2's expiry date.
                boolean startInVersion = vStartDate.getTime() <= startDate.getTime() && startDate.getTime() <= vEndDate.getTime();
                // 结束日期超出该版本失效日期
                boolean endAfterVersion = endDate.getTime() > vEndDate.getTime();

                // The first version in this order has no version before it to compare with, so it
                // is skipped.
                if (startInVersion && endAfterVersion && i != 0) {
                    DynamicObject preDy = itemArr[i - 1];
                    String preUnit = preDy.getString("unit");
                    String currUnit = itemDy.getString("unit");
                    if (!preUnit.equals(currUnit)) {
                        String targetDayStr = HRDateTimeUtils.format(vEndDate, "yyyy-MM-dd");
                        String msg = ResManager.loadKDString("已选", "RevisionService_4", "wtc-wtte-business", new Object[0]);
                        view.showTipNotification(msg + name + targetDayStr);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 缓存 当前行索引
     */
    public static void cacheRowIndex(IFormView view, int rowIndex) {
        // Stores the row index under the page cache key rowIndex, where other code on the same
        // page can read it back.
        WTCPageCache cache = new WTCPageCache(view);
        cache.put("rowIndex", rowIndex);
    }


    /**
     * 检验日期字段
     */
    public static boolean checkDate(int rowIndex, IFormView view, String name) {
        // The index must exist in entryentity. The method passes only when both start and end
        // dates are filled, and otherwise prefixes the caller's field name with the fixed message.
        DynamicObjectCollection entry = view.getModel().getEntryEntity("entryentity");
        DynamicObject currRow = entry.get(rowIndex);
        Object startDateObj = currRow.get("startdate");
        Object endDateObj = currRow.get("enddate");
        if (startDateObj != null && endDateObj != null) return true;
        else {
            String msg = ResManager.loadKDString("请先完善", "RevisionService_5", "wtc-wtte-business", new Object[0]);
            view.showTipNotification(msg + name);
        }
        return false;
    }

    /**
     * 检验日期字段  批量页面
     */
    public static boolean checkDateBatchPage(IFormView view, String name) {
        // Same rule as checkDate, applied to the header dates bstartdate and benddate instead of a
        // grid row.
        Object startDateObj = view.getModel().getDataEntity().get("bstartdate");
        Object endDateObj = view.getModel().getDataEntity().get("benddate");
        if (startDateObj != null && endDateObj != null) return true;
        else {
            String msg = ResManager.loadKDString("请先完善", "RevisionService_5", "wtc-wtte-business", new Object[0]);
            view.showTipNotification(msg + name);
        }
        return false;
    }
    /**
     * 获取 变更的行
     */
    public static DynamicObject getChangeRowDy(int rowIndex, IFormView view) {
        // Plain positional access to the grid; a negative or too-large index is not guarded here.
        DynamicObjectCollection entry = view.getModel().getEntryEntity("entryentity");
        return entry.get(rowIndex);
    }

    /**
     * 重新计算 重置日期内数据   - 根据当前行字段。删除情况
     */
    public static boolean checkAndNoticeByEntryRow(IFormView view, AttFileAuth attFileAuth, int rowIndex, String errMsgType) {

        // The caller supplies the file authority, so the row does not need an attfileauth value.
        // The check runs only once item and both dates are set, and an incomplete row passes.
        DynamicObject currRow = getChangeRowDy(rowIndex, view);

        Object itemObj = currRow.get("item");
        Object startDateObj = currRow.get("startdate");
        Object endDateObj = currRow.get("enddate");

        if (itemObj != null && startDateObj != null && endDateObj != null) {

            DynamicObject item = currRow.getDynamicObject("item");
            Date startDate = currRow.getDate("startdate");
            Date endDate = currRow.getDate("enddate");

            // Uses the item's own id with the row dates. A message from checkRow is shown as is.
            String errMsg = checkRow(errMsgType, attFileAuth, item.getLong("id"), startDate, endDate);
            if (HRStringUtils.isNotEmpty(errMsg)) {
                view.showTipNotification(errMsg);
                return false;
            }
        }

        return true;
    }

    /**
     * 范围变化时。判断是否异常
     */
    public static boolean checkAndNoticeAfterChange(IFormView view, int rowIndex, String errMsgType) {

        // Unlike checkAndNoticeByEntryRow, the file authority is taken from the row's attfileauth
        // reference and looked up again, so the check uses current file validity data.
        DynamicObject currRow = getChangeRowDy(rowIndex, view);

        DynamicObject item = currRow.getDynamicObject("item");
        Date startDate = currRow.getDate("startdate");
        Date endDate = currRow.getDate("enddate");

        DynamicObject attFileRowDy = currRow.getDynamicObject("attfileauth");

        // Any missing piece counts as nothing to check yet and passes, so this can run after every
        // field change without blocking partial input.
        if (attFileRowDy == null || item == null || startDate == null || endDate == null) return true;

        // The reference's primary key is cast to Long, so the pk is expected to be a Long.
        Long attFileId = (Long) attFileRowDy.getPkValue();

        if (attFileId != null) {
            // Looks up a single id, so only the first returned entry is used. An empty result
            // skips the check and passes.
            List<AttFileAuth> attFileAuthList = AttFileF7Utils.getAttFileAuthList(Collections.singletonList(attFileId));

            if (!CollectionUtils.isEmpty(attFileAuthList)) {
                AttFileAuth attFileAuth = attFileAuthList.get(0);
                String errMsg = checkRow(errMsgType, attFileAuth, item.getLong("id"), startDate, endDate);
                if (HRStringUtils.isNotEmpty(errMsg)) {
                    view.showTipNotification(errMsg);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 修订项目，选择后。带入单位
     *
     * @param view
     * @param itemFieldName
     * @param index
     */
    public static void setUnit(IFormView view, String itemFieldName, Integer index) {

        // Copies the selected item's unit into itemunit on the same row. A cleared item leaves the
        // earlier unit in place.
        Object item = view.getModel().getValue(itemFieldName, index);
        if (item != null) {
            DynamicObject itemDy = (DynamicObject) item;
            String unit = itemDy.getString("unit");
            view.getModel().setValue("itemunit", unit, index);
        }
    }

    /**
     * 获取 返回结果
     *
     * @param returnData
     * @return
     */
    public static List<AttFileAuth> getAttFileAuths(Object returnData) {
        // returnData must be a ListSelectedRowCollection whose primary keys are Longs, or one of
        // the casts throws ClassCastException. The ids keep their selection order.
        Object[] attFileIds = ((ListSelectedRowCollection) returnData).getPrimaryKeyValues();
        List<Long> attFileIdList = Arrays.stream(attFileIds).map(info -> (Long) info).collect(Collectors.toList());
        return AttFileF7Utils.getAttFileAuthList(attFileIdList);
    }

    /**
     * 刷新：人员
     *
     * @param view
     * @param attFileAuth
     * @param rowIndex
     */
    public static void refreshPersonField(IFormView view, AttFileAuth attFileAuth, Integer rowIndex) {
        // Person, authority and file columns all receive boid values taken from the AttFileAuth
        // and its parts, not display names.
        view.getModel().setValue("attfileauth", attFileAuth.getBoid(), rowIndex);
        view.getModel().setValue("attfileids", attFileAuth.getAttFile().getBoid(), rowIndex);
        view.getModel().setValue("attperson", attFileAuth.getAttPerson().getBoid(), rowIndex);
        //设置维度字段
        AuthFieldDTO authField = HRAuthService.getInstance().getAuthField(attFileAuth.getBoid());
        view.getModel().setValue("org", authField.getOrg(), rowIndex);
        view.getModel().setValue("company", authField.getCompany(), rowIndex);
        view.getModel().setValue("managingscope", authField.getManagingscope(), rowIndex);
        view.getModel().setValue("position", authField.getPosition(), rowIndex);

        view.getModel().setValue("job", authField.getJob(), rowIndex);
        view.getModel().setValue("adminorg", authField.getAdminorg(), rowIndex);
        view.getModel().setValue("agreedlocation", authField.getAgreedlocation(), rowIndex);
        view.getModel().setValue("affiliateadminorg", authField.getAffiliateadminorg(), rowIndex);
        view.getModel().setValue("dependency", authField.getDependency(), rowIndex);
        view.getModel().setValue("workplace", authField.getWorkplace(), rowIndex);
        view.getModel().setValue("empgroup", authField.getEmpgroup(), rowIndex);
        view.getModel().setValue("dependencytype", authField.getDependencytype(), rowIndex);

        // Refreshes the grid on screen after the per-cell setValue calls.
        view.updateView("entryentity");
    }

    /**
     * 刷新：人员
     *
     * @param view
     * @param index
     */
    private static void reshowPersonField(IFormView view, Integer index, Long personId) {

        // Queries files by person id alone and copies the first result's person number into
        // personnumber on the given row. No result leaves that cell unchanged.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setAttPersonId(personId);

        List<DynamicObject> currentAttFilesProperties = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        if (!CollectionUtils.isEmpty(currentAttFilesProperties)) {
            DynamicObject attFileDy = currentAttFilesProperties.get(0);
            String number = attFileDy.getString("person.number");
            view.getModel().setValue("personnumber", number, index);
        }
    }

    /**
     * 项目过滤。范围内有效
     *
     * @param evt
     * @param startDate
     * @param endDate
     */
    public static void setItemFilter(BeforeF7SelectEvent evt, Date startDate, Date endDate) {
        // Same filter as the move case with no unit, so the unit condition is skipped.
        setMoveItemFilter(evt, startDate, endDate, null);
    }


    /**
     * 转移调整项目过滤。同期有效 && 统一单位
     *
     * @param evt
     * @param startDate
     * @param endDate
     */
    public static void setMoveItemFilter(BeforeF7SelectEvent evt, Date startDate, Date endDate, String unit) {
        ListShowParameter listShowParameter = (ListShowParameter) evt.getFormShowParameter();
        // An item version qualifies only if its validity covers the whole chosen range: bsed on or
        // before the start and bsled on or after the end. Example: a version valid from day 1 to
        // day 30 is offered for day 5 to day 20 but not for day 25 to day 35.
        QFilter filter = new QFilter("isorginattitem", "=", "0")
                .and("datastatus", "=", "1")
                .and("issave", "=", "1")
                .and("itemtype", "!=", "3")
                .and("bsed", "<=", startDate)
                .and("bsled", ">=", endDate);

        // A blank unit adds no unit condition. A given unit limits the list to items with that
        // exact unit.
        if (StringUtils.isNotBlank(unit)) {
            filter.and("unit", "=", unit);
        }

        // Replaces whatever filter the list's filter parameter held before with this one.
        listShowParameter.getListFilterParameter().setFilter(filter);
    }

    /**
     * 批量录入。基本信息区块  字段必填校验
     *
     * @param view
     * @return
     */
    public static boolean checkBatchField(IFormView view) {
        Object bstartdate = view.getModel().getValue("bstartdate");
        Object benddate = view.getModel().getValue("benddate");
        Object bitem = view.getModel().getValue("bitem");
        // bvalue is read with getInt, so zero counts as not filled, just like a missing date or
        // item.
        int bvalue = view.getModel().getDataEntity().getInt("bvalue");

        if (bstartdate == null || benddate == null || bitem == null || bvalue == 0) {
            view.showErrorNotification(ResManager.loadKDString("请完备录入基本信息区块字段。", "RevisionService_7", "wtc-wtte-business", new Object[0]));
            return false;
        }
        return true;
    }


    /**
     * 批量录入。基本信息区块  字段必填校验
     *
     * @param view
     * @return
     */
    public static boolean checkBatchFieldReset(IFormView view) {
        Object bstartdate = view.getModel().getValue("bstartdate");
        Object benddate = view.getModel().getValue("benddate");
        Object bitem = view.getModel().getValue("bitem");
        // Here bvalue is read with get, so zero is accepted and only a null value fails.
        Object bvalue = view.getModel().getDataEntity().get("bvalue");

        if (bstartdate == null || benddate == null || bitem == null || bvalue == null) {
            view.showErrorNotification(ResManager.loadKDString("请完备录入基本信息区块字段。", "RevisionService_7", "wtc-wtte-business", new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * 批量录入。基本信息区块  字段必填校验
     * - 转移调整页签下
     */
    public static boolean checkBatchMoveField(IFormView view) {
        Object bstartdate = view.getModel().getValue("bstartdate");
        Object benddate = view.getModel().getValue("benddate");
        Object bitem = view.getModel().getValue("bitem");
        int bvalue = view.getModel().getDataEntity().getInt("bvalue");
        // Same rule as checkBatchField, with bbemoveitem also required for the move tab.
        Object bbmoveitem = view.getModel().getValue("bbemoveitem");

        if (bstartdate == null || benddate == null || bitem == null || bvalue == 0 || bbmoveitem == null) {
            view.showErrorNotification(ResManager.loadKDString("请完备录入基本信息区块字段。", "RevisionService_7", "wtc-wtte-business", new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * 校验行
     *
     * @param attFileAuth
     * @param itemId
     * @param startDate
     * @param endDate
     * @return
     */
    public static String checkRow(String errMsgType, AttFileAuth attFileAuth, Long itemId, Date startDate, Date endDate) {

        // Takes the person and the file from the authority. The file's bsed and bsled bound the
        // dates a row may use.
        AttPerson attPerson = attFileAuth.getAttPerson();
        AttFile attFile = attFileAuth.getAttFile();
        //档案有效期间
        Date fStartDate = attFile.getBsed();
        Date fEndDate = attFile.getBsled();
        //档案截取有效期间  00:00
        Date dStartDate = WTCDateUtils.getDayStartTime(fStartDate);
        Date dEndDate = WTCDateUtils.getDayStartTime(fEndDate);
        // The file's validity bounds are cut to midnight. The start may fall on the file's first
        // day and the end on its last day. For a file ending on day 30, an end on day 30 passes
        // and an end on day 31 fails.
        if (startDate.getTime() < dStartDate.getTime()) {
            return String.format(ResManager.loadKDString("%1$s  %2$s:%3$s开始日期早于档案最早生效日期，请修改。", "RevisionService_1", "wtc-wtte-business", new Object[0]),
                    attPerson.getNumber(), attPerson.getName(), errMsgType);
        } else if (endDate.getTime() > dEndDate.getTime()) {
            return String.format(ResManager.loadKDString("%1$s  %2$s:%3$s结束日期晚于档案最晚失效日期，请修改。", "RevisionService_14", "wtc-wtte-business", new Object[0]),
                    attPerson.getNumber(), attPerson.getName(), errMsgType);
        }

        // Loads every wtte_revisionreset bill with status C and trim type RESET, for all people,
        // and then keeps in memory only entry rows with the same person boid and item id.
        HRBaseServiceHelper resetHelper = new HRBaseServiceHelper("wtte_revisionreset");
        QFilter filter = new QFilter("status", "=", "C");
        QFilter trimTypeFilter = new QFilter("btrimtype", "=", RevisionEnum.RESET.getKey());
        DynamicObject[] resetDys = resetHelper.loadDynamicObjectArray(new QFilter[]{filter, trimTypeFilter});

        //校验日期交叉
        Date endDateNextDay = HRDateTimeUtils.addDay(endDate, 1);
        String endDateStr = HRDateTimeUtils.format(endDate, "yyyy-MM-dd");
        List<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(resetDys.length);
        for (DynamicObject resetDy : resetDys) {
            DynamicObjectCollection entry = resetDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryRow : entry) {
                long rowPersonId = entryRow.getLong("attperson.id");
                long rowItemId = entryRow.getLong("item.id");
                if (rowPersonId == attPerson.getBoid().longValue() && rowItemId == itemId.longValue()) {
                    resultList.add(entryRow);
                }
            }
        }

        // Walks each entered day, from offset 0 through days, against each matching reset row's
        // span taken as start up to end plus one day. The first overlap found stops both loops, so
        // targetDy is the earliest overlapping row in load order. Example: entered days 5 to 8 and
        // an existing row from day 7 to day 12 match at day 7.
        int days = WTCDateUtils.daysBetween(startDate, endDate);
        DynamicObject targetDy = null;
        for (DynamicObject dynamicObject : resultList) {
            Date start = dynamicObject.getDate("startdate");
            Date end = dynamicObject.getDate("enddate");
            Date endNextDate = HRDateTimeUtils.addDay(end, 1);
            for (int i = 0; i <= days; i++) {
                Date currDate = HRDateTimeUtils.addDay(startDate, i);
                if (start.getTime() <= currDate.getTime() && currDate.getTime() < endNextDate.getTime()) {
                    targetDy = dynamicObject;
                    break;
                }
            }
            if (targetDy != null) break;
        }
        // Lists the days shared by the entered range and targetDy. It walks targetDy from its
        // start and stops at the entered end date, compared as yyyy-MM-dd text. Continuing the
        // example, days 7 and 8 are kept and the walk stops at day 8.
        if (targetDy != null) {
            List<Date> dayList = Lists.newArrayListWithExpectedSize(16);
            Date start = targetDy.getDate("startdate");
            Date end = targetDy.getDate("enddate");
            int daysBetween = WTCDateUtils.daysBetween(start, end) + 1;
            for (int i = 0; i < daysBetween; i++) {
                Date currDate = HRDateTimeUtils.addDay(start, i);
                String currDateStr = HRDateTimeUtils.format(currDate, "yyyy-MM-dd");
                //录入修订信息的日期
                if (startDate.getTime() <= currDate.getTime() && currDate.getTime() < endDateNextDay.getTime())
                    dayList.add(currDate);
                if (currDateStr.equals(endDateStr)) break;
            }
            String personNumber = targetDy.getString("attperson.number");
            String personName = targetDy.getString("attperson.name");
            String msg = ResManager.loadKDString(" ：在", "RevisionService_9", "wtc-wtte-business", new Object[0]);
            String str = personNumber + " " + personName + msg;
            StringBuilder sb = new StringBuilder(str);
            // Several shared days are shown as first to last. Otherwise only the single day is
            // shown.
            if (dayList.size() > 1) {
                Date first = dayList.get(0);
                Date last = dayList.get(dayList.size() - 1);
                sb.append(HRDateTimeUtils.format(first, "yyyy-MM-dd"))
                        .append(ResManager.loadKDString(" 至 ", "RevisionService_10", "wtc-wtte-business", new Object[0]))
                        .append(HRDateTimeUtils.format(last, "yyyy-MM-dd"));
            } else {
                Date first = dayList.get(0);
                sb.append(HRDateTimeUtils.format(first, "yyyy-MM-dd"));
            }
            // A non-empty message means the range overlaps existing reset data for this person and
            // item.
            sb.append(ResManager.loadKDString("已维护过重置数据，可在原记录上修改，请核对。", "RevisionService_11", "wtc-wtte-business", new Object[0]));
            return sb.toString();
        }

        // An empty string means the row passed. Callers test the result with isNotEmpty.
        return "";
    }


    /**
     * 被转移项目能否进行下一步操作
     *
     * @param view
     * @return
     */
    public static boolean checkBeItem(IFormView view) {
        // Passes only when the header field bbemoveitem holds a value.
        Object beitem = view.getModel().getValue("bbemoveitem");
        return beitem != null;
    }

    /**
     * 主界面：添加行
     */
    public static void mainAddRowFromOnlyPerson(Object returnData, IFormView view, boolean isMove) {
        // A null result adds nothing. Otherwise returnData must be a DynamicObjectCollection of
        // rows that carry attfileauth, attperson, dates, item, unit and value.
        if (returnData == null) return;
        DynamicObjectCollection rows = (DynamicObjectCollection) returnData;
        AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();
        TableValueSetter vs = new TableValueSetter();

        // Collects all authority ids first, so the dimension data comes from one getAuthFieldMap
        // call instead of one call per row.
        List<Long> attFileIdList = rows.stream().map(currRow -> currRow.getLong("attfileauth.id")).collect(Collectors.toList());
        //获取员工信息
        Map<Long, AuthFieldDTO> authFieldMap = HRAuthService.getInstance().getAuthFieldMap(attFileIdList);

        for (int i = 0; i < rows.size(); i++) {
            DynamicObject currRow = rows.get(i);
            Long attFileAuthId = currRow.getLong("attfileauth.id");
            Long personId = currRow.getLong("attperson.id");
            // addRow starts a new row in vs. Each value is then set with the row's position i, so
            // row i of the result matches row i of rows.
            TableValueSetter tableValueSetter = vs.addRow();
            tableValueSetter.set("attperson", personId, i);
            tableValueSetter.set("attfileauth", attFileAuthId, i);
            AuthFieldDTO authFieldDTO = authFieldMap.get(attFileAuthId);
            // A row whose authority has no map entry still gets person and authority, but its
            // dimension columns stay empty.
            if (authFieldDTO != null) {
                setAuthFields(authFieldDTO, i, tableValueSetter);
            }
            DynamicObject row = rows.get(i);
            Date rowStartDate = row.getDate("startdate");
            Date rowEndDate = row.getDate("enddate");
            long itemId = row.getLong("item.id");
            Object unit = row.get("itemunit");
            Object value = row.get("value");
            if (isMove) {
                // The bemoveitem id is carried over only on the move tab.
                tableValueSetter.set("bemoveitem", row.get("bemoveitem.id"), i);
            }
            tableValueSetter.set("startdate", rowStartDate, i);
            tableValueSetter.set("enddate", rowEndDate, i);
            tableValueSetter.set("item", itemId, i);
            tableValueSetter.set("value", value, i);
            tableValueSetter.set("itemunit", unit, i);
        }
        // The rows are created and the grid refreshed inside the init bracket, and endInit runs
        // last.
        model.beginInit();
        model.batchCreateNewEntryRow("entryentity", vs);
        view.updateView("entryentity");
        model.endInit();
    }

    /**
     * 将后台组装的数据，显示出来
     * 开始日期    结束日期  项目  单位  值
     * 转移调整页签，在上述基础上  +被转移项目
     */
    public static void batchPageAddRows(IFormView view, List<RevisionGen> okList, RevisionEnum revisionEnum) {

        // Builds one grid row per okList entry in list order. The move tab also gets bemoveitem.
        // The rows are created without an init bracket or updateView here.
        AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();
        TableValueSetter vs = new TableValueSetter();

        for (int i = 0; i < okList.size(); i++) {
            RevisionGen revisionGen = okList.get(i);
            if (revisionEnum == RevisionEnum.MOVE) {
                buildRowMove(
                        revisionGen.getStartDate()
                        , revisionGen.getEndDate()
                        , revisionGen.getItemId()
                        , revisionGen.getItemUnit()
                        , revisionGen.getBeItemId()
                        , revisionGen.getbValue()
                        , revisionGen.getAttFileAuth()
                        , vs, i);
            } else {
                buildRow(
                        revisionGen.getStartDate()
                        , revisionGen.getEndDate()
                        , revisionGen.getItemId()
                        , revisionGen.getItemUnit()
                        , revisionGen.getbValue()
                        , revisionGen.getAttFileAuth()
                        , vs, i);
            }
        }

        model.batchCreateNewEntryRow("entryentity", vs);
    }

    /**
     * Builds the common row, then sets bemoveitem on the same row index.
     */
    private static void buildRowMove(Object bstartdate, Object benddate, Long bItemId, String bItemUnit, Long bbemoveItemId, Object bvalue, AttFileAuth attFileAuth, TableValueSetter vs, int i) {
        TableValueSetter tableValueSetter = buildRow(bstartdate, benddate, bItemId, bItemUnit, bvalue, attFileAuth, vs, i);
        tableValueSetter.set("bemoveitem", bbemoveItemId, i);
    }

    /**
     * Fills one row from the generated values and the authority. Here org and company receive the
     * names of the file's org and company, and attfileids receives the file's boid.
     */
    private static TableValueSetter buildRow(Object bstartdate, Object benddate, Long bItemId, String bItemUnit, Object bvalue, AttFileAuth attFileAuth, TableValueSetter vs, int i) {
        TableValueSetter tableValueSetter = vs.addRow();
        tableValueSetter.set("attperson", attFileAuth.getAttPerson().getBoid(), i);
        tableValueSetter.set("startdate", bstartdate, i);
        tableValueSetter.set("enddate", benddate, i);
        tableValueSetter.set("item", bItemId, i);
        tableValueSetter.set("value", bvalue, i);
        tableValueSetter.set("itemunit", bItemUnit, i);
        tableValueSetter.set("org", attFileAuth.getAttFile().getOrg().getName(), i);
        tableValueSetter.set("company", attFileAuth.getAttFile().getCompany().getName(), i);
        tableValueSetter.set("attfileids", attFileAuth.getAttFile().getBoid(), i);
        tableValueSetter.set("attfileauth", attFileAuth.getBoid(), i);

        return tableValueSetter;
    }

    /**
     * 基本信息区块添加行
     */
    public static void addRowFromBatch(IFormView view, List<AttFileAuth> attFileAuthList, RevisionEnum revisionEnum) {
        AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();
        TableValueSetter vs = new TableValueSetter();

        // The map is keyed by the attfileauth id, as in mainAddRowFromOnlyPerson, and the lookup
        // below uses the same key.
        List<Long> attFileIdList = attFileAuthList.stream().map(info -> info.getBoid()).collect(Collectors.toList());
        //获取员工信息
        Map<Long, AuthFieldDTO> authFieldMap = HRAuthService.getInstance().getAuthFieldMap(attFileIdList);
        // One row per authority, in list order. The dimension data is looked up by the same boid
        // key that built the map.
        for (int i = 0; i < attFileAuthList.size(); i++) {
            AttFileAuth attFileAuth = attFileAuthList.get(i);
            AuthFieldDTO authFieldDTO = authFieldMap.get(attFileAuth.getBoid());
            buildRowFromBatch(attFileAuth, authFieldDTO, vs, i);
        }
        model.beginInit();
        model.batchCreateNewEntryRow("entryentity", vs);
        view.updateView("entryentity");
        model.endInit();
    }

    /**
     * Fills only authority, person and the dimension columns. Dates, item, unit and value are left
     * for the user to enter.
     */
    private static void buildRowFromBatch(AttFileAuth attFileAuth, AuthFieldDTO authFieldDTO, TableValueSetter vs, int i) {
        TableValueSetter tableValueSetter = vs.addRow();
        tableValueSetter.set("attfileauth", attFileAuth.getBoid(), i);
        tableValueSetter.set("attperson", attFileAuth.getAttPerson().getBoid(), i);
        setAuthFields(authFieldDTO, i, tableValueSetter);
    }

    /**
     * Copies the dimension ids used by filterData's permission check, plus the auth record id into
     * attfileids.
     */
    private static void setAuthFields(AuthFieldDTO authField, int i, TableValueSetter tableValueSetter) {
        tableValueSetter.set("org", authField.getOrg(), i);
        tableValueSetter.set("company", authField.getCompany(), i);
        tableValueSetter.set("attfileids", authField.getId(), i);
        tableValueSetter.set("org", authField.getOrg(), i);
        tableValueSetter.set("company", authField.getCompany(), i);
        tableValueSetter.set("managingscope", authField.getManagingscope(), i);
        tableValueSetter.set("position", authField.getPosition(), i);
        tableValueSetter.set("job", authField.getJob(), i);
        tableValueSetter.set("adminorg", authField.getAdminorg(), i);
        tableValueSetter.set("agreedlocation", authField.getAgreedlocation(), i);
        tableValueSetter.set("affiliateadminorg", authField.getAffiliateadminorg(), i);
        tableValueSetter.set("dependency", authField.getDependency(), i);
        tableValueSetter.set("workplace", authField.getWorkplace(), i);
        tableValueSetter.set("empgroup", authField.getEmpgroup(), i);
        tableValueSetter.set("dependencytype", authField.getDependencytype(), i);
    }

    /**
     * 重新构建：修订数据
     *
     * @param closedCallBackEvent
     * @param revisionEnum
     * @param view
     */
    public static void rebuildRow(ClosedCallBackEvent closedCallBackEvent, RevisionEnum revisionEnum, IFormView view) {
        // The closed form's return data is read as a map whose customParam entry is a JSON object
        // holding an okList array. A null return adds nothing.
        Map<String, Object> returnResult = (Map<String, Object>) closedCallBackEvent.getReturnData();
        if (returnResult != null) {
            JSONArray jsonArray = ((JSONObject) returnResult.get("customParam")).getJSONArray("okList");
            List<RevisionGen> okList = Lists.newArrayListWithExpectedSize(jsonArray.size());
            for (Object obj : jsonArray) {
                JSONObject json = (JSONObject) obj;
                // Each array element is converted to a RevisionGen with fastjson, then all of them
                // go through batchPageAddRows, the same path batchCheck results take.
                RevisionGen revisionGen = json.toJavaObject(RevisionGen.class);
                okList.add(revisionGen);
            }
            batchPageAddRows(view, okList, revisionEnum);
        }
    }
}
