/*
 * Supplies the rows of the attendance-period summary report from the wtctd_attperiodtotal entity
 * in two passes. queryBatchBy returns only perattperiodid and personid pairs, sorted by personid,
 * and sets a batch size from IntelligentBatchSizeService. query then reads each batch row by
 * position, applies the same base filters plus in-filters built from that batch, and selects the
 * totals. It also adds two constant label columns used for opening linked pages. getColumns sets
 * up operation columns through sumOperationColumn and ordinary columns the same way as the detail
 * list plugin.
 */
package kd.wtc.wtte.report.attrecord;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.IReportBatchQueryInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.ReportOperationColumn;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.cloudnative.IntelligentBatchSizeService;
import kd.wtc.wtte.business.attreport.ReportListHelper;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;
import kd.wtc.wtte.common.constants.IAttRecordReportConstants;

/**
 * @Description 考勤期间汇总数据，提供考勤页面
 */
public class AttRecordSumRFListPlugin extends AbstractReportListDataPlugin implements IAttRecordReportConstants {

    /**
     * @see
     *      <pre>
     * 分批查询分两步进行：第一步只按过滤条件获取员工期间id和人员id，拆分批次；第二步在query中按批次获取其他字段信息
     *      </pre>
     * @param queryParam
     * @return
     */
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        // 获取基础过滤条件
        QFilter[] baseFilters = AttRecordService.getFilter(true, queryParam, false, "wtctd_attperiodtotal");

        // The rows per batch come from IntelligentBatchSizeService for this entity, with 10 passed
        // alongside the entity name.
        IReportBatchQueryInfo byBatchInfo = queryParam.byBatchInfo();
        byBatchInfo.setCountPerBatch(IntelligentBatchSizeService.getInstance().getBatchSize("wtctd_attperiodtotal", 10));
        // 此处第一步，只获取员工期间id和人员id，按人员排序
        String groupKey = "perattperiodid,personid";
        // The order of the fields in groupKey fixes the column positions that query reads: index 0
        // is perattperiodid and index 1 is personid.
        return ReportListHelper.getInstance().batchDataSet("wtctd_attperiodtotal", baseFilters, groupKey, "personid");
    }

    /**
     *
     * 查询报表数据
     */
    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object object) throws Throwable {
        // 过滤后的数据集
        List<QFilter> qFilters = Lists.newArrayList();
        List<Row> currentBatchRows = reportQueryParam.byBatchInfo().getCurrentBatchRows();
        if (CollectionUtils.isEmpty(currentBatchRows)) {
            // An empty batch returns a data set with no fields, so no totals query is run.
            return Algo.create(this.getClass().getName()).createDataSetBuilder(new RowMeta(new Field[0])).build();
        }
        List<Long> perAttPeriodIds = currentBatchRows.stream().map(row -> row.getLong(0)).collect(Collectors.toList());
        List<Long> personIds = currentBatchRows.stream().map(row -> row.getLong(1)).collect(Collectors.toList());
        // 获取基础过滤条件
        QFilter[] baseFilters = AttRecordService.getFilter(true, reportQueryParam, false, "wtctd_attperiodtotal");
        // The same base filters as in the first pass are applied again in each batch.
        qFilters.addAll(Arrays.asList(baseFilters));
        // 此处第二步，按当前批次的员工期间id和人员id过滤，获取其他字段信息
        qFilters.add(new QFilter("perattperiodid", "in", perAttPeriodIds));
        qFilters.add(new QFilter("personid", "in", personIds));
        // Unlike the detail list plugin, this query goes straight through an HRBaseServiceHelper
        // for the totals entity.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtctd_attperiodtotal");
        // modifytime is exposed as calculatedate and perattperiodid also as attperiod. value is
        // rounded to the item's dataaccuracy, so with an accuracy of 2, 7.456 becomes 7.46.
        String selects = "id, personid, perattperiodid, orgid, attitemvid, attitemvid.isorginattitem isorginattitem,"
            + " modifytime as calculatedate, positionvid, jobvid, companyvid, departmentvid,"
            + " perattperiodid attperiod,  round(value, attitemid.dataaccuracy) value," + "empgroup" + ","
            + "managescopevid" + ",affiliateadminorgvid,dependency,dependencytype,agreedworkplace,workplace,perperiodbegindate,perperiodenddate,attfilevid,reckoner";
        // Within a batch, rows are ordered by the start of the employee's period, then by person
        // number, then by attendance item number.
        DataSet dataSet = hrBaseServiceHelper.queryDataSet(this.getClass().getName(), selects,
            qFilters.toArray(new QFilter[0]), "perperiodbegindate, personid.number, attitemvid.number");
        // The single-quoted localized texts are constant expressions, so every row carries the
        // same labels in showdetails and showsumhistory.
        dataSet = dataSet.addField(
            ResManager.loadKDString("'明细项目'", "AttRecordSumRFListPlugin_0", "wtc-wtte-report", new Object[0]), "showdetails");
        dataSet = dataSet.addField(
            ResManager.loadKDString("'查看历史'", "AttRecordSumRFListPlugin_1", "wtc-wtte-report", new Object[0]),
            "showsumhistory");
        return dataSet;
    }

    /**
     * 配置报表列
     */
    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        for (int i = 0; i < columns.size(); i++) {
            AbstractReportColumn column = columns.get(i);
            if (column instanceof ReportOperationColumn) {
                // Operation columns are set up with the summary variant, sumOperationColumn,
                // rather than operationColumn.
                AttRecordService.sumOperationColumn(column);
            } else if (column instanceof ReportColumn) {
                ReportColumn rColumn = (ReportColumn)columns.get(i);
                AttRecordService.setColumnFreezeAndHide(rColumn, columns, i);
            }
        }
        // The same list that came in is returned, with its columns adjusted in place.
        return columns;
    }

}
