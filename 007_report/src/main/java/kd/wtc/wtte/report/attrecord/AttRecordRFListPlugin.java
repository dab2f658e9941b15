/*
 * Supplies the rows of the attendance-record detail report from the wtdtd_attrecord entity in two
 * passes. queryBatchBy first builds the filter list and fills in a missing start or end owndate
 * from the chosen attendance period. It then sets the batch size and returns only owndate and
 * attfileid, sorted newest first, which the framework splits into batches. query runs once per
 * batch and reads each batch row by position (0 as a date, 1 as a long), so the select order
 * "owndate, attfileid" in queryBatchBy must not change. getColumns passes operation columns and
 * ordinary columns to AttRecordService for setup.
 */
package kd.wtc.wtte.report.attrecord;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.IReportBatchQueryInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.ReportOperationColumn;
import kd.wtc.wtbs.common.cloudnative.IntelligentBatchSizeService;
import kd.wtc.wtte.business.attreport.ReportListHelper;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;
import kd.wtc.wtte.common.constants.IAttRecordReportConstants;

/**
 * @Description 考勤记录报表
 */
public class AttRecordRFListPlugin extends AbstractReportListDataPlugin implements IAttRecordReportConstants {

    /**
     * @see
     *      <pre>
     * 分批查询分两步进行：第一步只按过滤条件获取归属日期和档案id，拆分批次；第二步在query中按批次获取其他字段信息
     *      </pre>
     * @param queryParam
     * @return
     */
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        // 过滤后的数据集
        List<QFilter> qFilters = Lists.newArrayList();
        // 获取基础过滤条件
        QFilter[] baseFilters = AttRecordService.getFilter(false, queryParam, true, "wtdtd_attrecord");
        // The base filters are copied into a mutable list so that the owndate bounds below can be
        // appended to them.
        qFilters.addAll(Arrays.asList(baseFilters));
        // -------------------处理归属日期--------------------开始
        FilterInfo filter = queryParam.getFilter();
        // 开始日期和结束日期需要独立进行处理，因为存在单边范围情况
        Date beginDate = filter.getDate("con_begindate");
        // The two bounds are handled separately. Only a side the user left empty takes the
        // period's date. For example, with no start date, an end date given and a period from the
        // 1st to the 31st, only owndate >= the 1st is added here.
        if (beginDate == null) {
            // 【开始日期】为空时，使用考勤期间的开始日期
            DynamicObject periodDy = filter.getDynamicObject("con_attperiod");
            // The period's begin date may itself be empty, in which case no lower bound is added.
            Date periodBeginDate = periodDy.getDate("begindate");
            if (null != periodBeginDate) {
                // 期间开始日期不为空，于是补充对应的开始日期
                qFilters.add(new QFilter("owndate", ">=", periodBeginDate));
            }
        }
        // This mirrors the start-date case. The period's end date becomes an upper bound on
        // owndate only when the user gave no end date.
        Date endDate = filter.getDate("con_enddate");
        if (endDate == null) {
            // 【结束日期】为空时，使用考勤期间的结束日期
            DynamicObject periodDy = filter.getDynamicObject("con_attperiod");
            Date periodEndDate = periodDy.getDate("enddate");
            if (null != periodEndDate) {
                // 期间结束日期不为空，于是补充对应的结束日期
                qFilters.add(new QFilter("owndate", "<=", periodEndDate));
            }
        }
        // -------------------处理归属日期--------------------结束

        IReportBatchQueryInfo byBatchInfo = queryParam.byBatchInfo();
        // The rows per batch come from IntelligentBatchSizeService for this entity, with 100
        // passed alongside the entity name.
        byBatchInfo.setCountPerBatch(IntelligentBatchSizeService.getInstance().getBatchSize("wtdtd_attrecord", 100));
        // 此处第一步，只获取归属日期和档案id
        return ReportListHelper.getInstance().batchDataSet("wtdtd_attrecord", qFilters.toArray(new QFilter[0]),
                "owndate, attfileid", "owndate desc");
    }

    /**
     *
     * 查询报表数据
     */
    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object object) throws Throwable {
        // 过滤后的数据集
        List<QFilter> qFilters = Lists.newArrayList();
        // These rows come from the (owndate, attfileid) data set returned by queryBatchBy for the
        // batch now being shown.
        List<Row> currentBatchRows = reportQueryParam.byBatchInfo().getCurrentBatchRows();
        if (CollectionUtils.isEmpty(currentBatchRows)) {
            // An empty batch returns a data set with no fields. No record query is run in that
            // case.
            return Algo.create(this.getClass().getName()).createDataSetBuilder(new RowMeta(new Field[0])).build();
        }
        // The column positions follow the select order in queryBatchBy: index 0 is owndate and
        // index 1 is attfileid.
        List<Date> dates = currentBatchRows.stream().map(row -> row.getDate(0)).collect(Collectors.toList());
        List<Long> attfileIds = currentBatchRows.stream().map(row -> row.getLong(1)).collect(Collectors.toList());
        // 获取基础过滤条件
        QFilter[] baseFilters = AttRecordService.getFilter(false, reportQueryParam, true, "wtdtd_attrecord");
        // The same base filters as in the first pass are applied again, so that only records that
        // also met them are read.
        qFilters.addAll(Arrays.asList(baseFilters));
        // 此处第二步，按当前批次的归属日期和档案id过滤，获取其他字段信息
        qFilters.add(new QFilter("owndate", "in", dates));
        qFilters.add(new QFilter("attfileid", "in", attfileIds));

        // The case expression maps attitemtype '0' to 'true' and '1' to 'false'; any other value
        // yields null. perattperiodid is also exposed under the alias attperiod. Each batch is
        // re-sorted ascending by owndate.
        DataSet dataSet = ReportListHelper.getInstance().queryDataSet("wtdtd_attrecord",
                "id,personid,owndate,datetype,shiftvid,"
                        + "case when attitemtype = '0' then 'true' when attitemtype = '1' then 'false' end attitemtype,"
                        + "attitemvid,valuestring,orgid,departmentvid,companyvid,positionvid,jobvid,"
                        + "mode, perattperiodid attperiod," + "calculatedate, creator, createtime,reckoner,"
                        + "attfilevid,empgroup,affiliateadminorgvid,dependencytype,managescopevid,agreedworkplace,workplace,dependency",
                qFilters.toArray(new QFilter[0]), "owndate,personid.number,attitemid.number");

        // 根据参数判断是否展示【查看历史】按钮
        if (AttRecordService.isSaveSumHis("checkboxfield")) {
            // The single quotes inside the localized text make it a constant string expression, so
            // every row gets the same label in the showhistory column. The column is added only
            // when isSaveSumHis returns true for the checkboxfield parameter.
            dataSet = dataSet.addField(ResManager.loadKDString("'查看历史'", "AttRecordRFListPlugin_0", "wtc-wtte-report", new Object[0]),
                "showhistory");
        }
        // 添加核算步骤按钮
        dataSet = dataSet.addField(ResManager.loadKDString("'核算步骤'", "AttRecordRFListPlugin_1", "wtc-wtte-report", new Object[0]),
            "showcalculate");
        // The showcalculate label column is always present, whatever the history setting.
        return dataSet;
    }

    /**
     * 配置报表列
     */
    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        // The loop walks by index because setColumnFreezeAndHide receives both the whole list and
        // the current position.
        for (int i = 0; i < columns.size(); i++) {
            AbstractReportColumn column = columns.get(i);
            if (column instanceof ReportOperationColumn) {
                // 处理操作列和列属性-------开始------
                AttRecordService.operationColumn(column);
                // 处理操作列和列属性-------结束------
            } else if (column instanceof ReportColumn) {
                ReportColumn rColumn = (ReportColumn)columns.get(i);
                AttRecordService.setColumnFreezeAndHide(rColumn, columns, i);
            }
        }
        // The same list that came in is returned, with its columns adjusted in place.
        return columns;

    }

}
