/*
 * Builds the daily summary report from wtdtd_attrecord using the same two-pass batch pattern.
 * queryBatchBy returns the owndate and attfileid pairs used as batch keys. For each batch, query
 * turns every selected attendance item into a summed column, joins detail columns that now include
 * versionid, and sorts the result. The first batch also gets a totals row built by this class's
 * own convertSumRow. queryParam must run before attRecordQFilters, which reads the period and
 * dates it stores.
 */
package kd.wtc.wtte.report;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.IReportBatchQueryInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.common.cloudnative.IntelligentBatchSizeService;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtte.business.attreport.AttReportService;
import kd.wtc.wtte.business.attreport.ReportListHelper;

/**
 * 每日汇总
 */
public class RecordsumdaylistReport extends AttReportPlugin {

	/**
	 * Owning-date range from the filter; it limits owndate only when both ends are set.
	 */
	private Date owndatestart;

	private Date owndateend;

	/**
	 * Common filter for wtdtd_attrecord, added to the conditions as read.
	 */
	private QFilter commfilter;

	private static final String KEY_OWNDATESTART = "owndatestart";
	private static final String KEY_OWNDATEEND = "owndateend";

	@Override
	public DataSet query(ReportQueryParam queryParam, Object o) {
		super.initQfilter(queryParam);
		//filterInfo用来获取控件条件的实体对象
		queryParam(queryParam);
		List<Row> currentBatchRows = queryParam.byBatchInfo().getCurrentBatchRows();
		if(WTCCollections.isEmpty(currentBatchRows)) {
			return Algo.create(getClass().getName()).createDataSetBuilder(new RowMeta(new Field[0])).build();
		}
		List<QFilter> filters = new ArrayList<>(currentBatchRows.size());
		QFilter rowFilter = getBatchQFilter(currentBatchRows);
		filters.add(rowFilter);
		QFilter[] otherFilter = attRecordQFilters();
		filters.addAll(Arrays.asList(otherFilter));
		// One row per owndate and attfileid pair, holding summed item columns and the largest
		// record id of the group.
		DataSet dataSet = queryDataSetByAttRecord(filters);
		DataSet dataSetCopy = dataSet.copy();
		Set<Long> ids = Sets.newHashSetWithExpectedSize(20);
		while (dataSetCopy.hasNext()) {
			Row row = dataSetCopy.next();
			ids.add(row.getLong("id"));
		}
		// 明细查询额外带出版本号
		selectCol.add("versionid");
		QFilter[] qFilterIds = {new QFilter("id", "in", ids)};
		// Fetches the detail columns of each group's largest-id record, for the inner join on id
		// below.
		DataSet totalDataSet = QueryServiceHelper.queryDataSet(getClass().getName(), "wtdtd_attrecord",
				String.join(",", selectCol.toArray(new String[0])), qFilterIds, null);
		try {
			JoinDataSet joinDataSet = dataSet.join(totalDataSet, JoinType.INNER);
			joinDataSet.on("id", "id");
			// Reorders so item columns come first and then the grouping keys and id; the right
			// side then loses any name already on the left, such as id.
			List<String> leftList = new ArrayList<>(Arrays.asList(getRowMetaStr(dataSet).split(",")));
			List<String> orderedLeftList = new ArrayList<>(leftList);
			leftList.removeAll(attitemMap.keySet());
			orderedLeftList.removeAll(leftList);
			orderedLeftList.addAll(leftList);
			List<String> rightList = new ArrayList<>(Arrays.asList(getRowMetaStr(totalDataSet).split(",")));
			rightList.removeAll(orderedLeftList);
			joinDataSet.select(orderedLeftList.toArray(new String[0]), rightList.toArray(new String[0]));
			dataSet = joinDataSet.finish();
			orderedLeftList.addAll(rightList);
			//排序
			dataSet = sortData(dataSet);
			DataSet sumDataSet = null;
			// 如果是第一批，需要查询汇总行
			if (queryParam.byBatchInfo().getCurrentBatchIndex() == 0) {
				// Totals use otherFilter without the batch filter, so they cover every batch
				// rather than only this one.
				sumDataSet = querySumDataSet(dataSet.getRowMeta(), otherFilter);
			}
			// Label text for the operation column, handed to localCommonSet with the totals row.
			Map<String, String> fieldMap = new HashMap<>(4);
			fieldMap.put("operation",
					ResManager.loadKDString("'明细项目'", "RecordsumdaylistReport_0", "wtc-wtte-report"));
			dataSet = ReportListHelper.localCommonSet(dataSet, sumDataSet, fieldMap);
			return dataSet;
		} finally {
			totalDataSet.close();
		}
	}

	private void queryParam(ReportQueryParam queryParam) {
		FilterInfo filterInfo = queryParam.getFilter();
		// Stores the selected period entry in the inherited field that attRecordQFilters reads.
		perattperiodQFilters = filterInfo.getDynamicObject("attperiodentry");
		owndatestart = filterInfo.getDate(KEY_OWNDATESTART);
		owndateend = filterInfo.getDate(KEY_OWNDATEEND);
		commfilter = filterInfo.getCommFilter().get("wtdtd_attrecord");
	}

	/**
	 * Each batch row adds (owndate = date at index 0 and attfileid = id at index 1), and these are
	 * or-ed together; the indexes follow getGroupbySelect.
	 */
	private QFilter getBatchQFilter(List<Row> currentBatchRows) {
		QFilter rowFilter = null;
		for (Row row : currentBatchRows) {
			QFilter oneFilter = new QFilter("owndate", "=", row.getDate(0));
			oneFilter.and(new QFilter("attfileid", "=", row.getLong(1)));
			if (rowFilter == null) {
				rowFilter = oneFilter;
			} else {
				rowFilter.or(oneFilter);
			}
		}
		return rowFilter;
	}


	/**
	 * Batch keys are sorted by owndate, ascending only when the sort map holds "0" for owndate and
	 * descending otherwise.
	 */
	public DataSet queryBatchBy(ReportQueryParam queryParam) {
		super.initQfilter(queryParam);
		queryParam(queryParam);
		QFilter[] qFilters = attRecordQFilters();
		IReportBatchQueryInfo byBatchInfo = queryParam.byBatchInfo();
		byBatchInfo.setCountPerBatch(IntelligentBatchSizeService.getInstance().getBatchSize("wtdtd_attrecord", 100));
		//按归属日期排序
		String sort = "0".equals(sortColMap.getOrDefault("owndate", "1")) ? "asc" : "desc";
		String groupKey = String.join(",", getGroupbySelect());
		return ReportListHelper.getInstance().batchDataSet("wtdtd_attrecord", qFilters, groupKey,"owndate"+" " +sort);
	}

	/**
	 * Each sum row holds an item id in column 0 and its total in column 1, stored under the column
	 * name attIdApp gives for that id. For example, a row (101, 8.5) puts 8.5 in the field named
	 * by attIdApp(101). Fields with no matching sum, such as id and owndate, stay null.
	 */
	private Object[] convertSumRow(RowMeta rowMeta, DataSet sumDataSet) {
		Map<String, BigDecimal> sums = new HashMap<>(1);
		while (sumDataSet.hasNext()) {
			Row row = sumDataSet.next();
			sums.put(AttReportService.attIdApp(row.getLong(0)), row.getBigDecimal(1));
		}
		Object[] row = new Object[rowMeta.getFields().length];
		Field[] fields = rowMeta.getFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			BigDecimal value = sums.get(field.getName());
			row[i] = value;
		}
		return row;
	}

	/**
	 * An empty item map gives an all-null row; otherwise the daily totals, limited to the selected
	 * items, become one row.
	 */
	private DataSet querySumDataSet(RowMeta rowMeta, QFilter[] otherFilter) {
		List<QFilter> sumFilterList = new ArrayList<>(otherFilter.length);
		sumFilterList.addAll(Arrays.asList(otherFilter));
		DataSet sumDataSet;
		if (attitemMap.size() == 0) {
			//如果汇总项目为空，则汇总行的所有字段都返回null
			Object[] row = Arrays.stream(rowMeta.getFields()).map(field -> null).toArray();
			return Algo.create(getClass().getName()).createDataSet(Collections.singletonList(row), rowMeta);
		} else {
			//查询汇总结果
			List<Long> itemIds = attitemMap.keySet().stream()
					.map(itemv -> Long.valueOf(AttReportService.attIdDel(itemv)))
					.collect(Collectors.toList());
			sumFilterList.add(new QFilter("attitemid", "in", itemIds));
			sumDataSet = ReportListHelper.getInstance().sumDailyAttItem(sumFilterList.toArray(new QFilter[0]));
			Object[] row = convertSumRow(rowMeta, sumDataSet);
			return Algo.create(getClass().getName()).createDataSet(Collections.singletonList(row), rowMeta);
		}

	}

	private DataSet queryDataSetByAttRecord(List<QFilter> filters) {
		DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getName(), "wtdtd_attrecord",
				selectStr(), filters.toArray(new QFilter[0]), null);
		GroupbyDataSet groupSet = dataSet.groupBy(getGroupbySelect());
		for (String item : attitemMap.keySet()) {
			groupSet.sum(item);
		}
		groupSet.max("id");
		dataSet = groupSet.finish();
		return dataSet;
	}

	private String[] getGroupbySelect() {
		return new String[]{"owndate",
				"attfileid"};
	}

	private String selectStr() {
		StringBuilder attitemStr = new StringBuilder();
		for (String item : attitemMap.keySet()) {
			// Same pivot as in the period list, but it reads valuelong: a record adds to a column
			// only when its attendance item id matches.
			attitemStr.append("case when ").append("attitemid.id").append(" = '")
					.append(AttReportService.attIdDel(item)).append("'".toCharArray())
					.append(" then ").append("valuelong").append("  end as ").
					append(item).append(" ,");
		}
		attitemStr.append(" id ,");
		attitemStr.append(String.join(",", getGroupbySelect()));
		return attitemStr.toString();
	}


	private QFilter[] attRecordQFilters() {
		List<QFilter> qFilters = new ArrayList<>();
		if (perattperiodQFilters != null) {
			// A selected period limits owndate to the period's begindate through enddate and also
			// requires its perattperiodid.
			QFilter qFilter = new QFilter("owndate", ">=", perattperiodQFilters.getDate("begindate"));
			qFilter.and("owndate", "<=", perattperiodQFilters.getDate("enddate"));
			qFilters.add(qFilter);
			qFilters.add(new QFilter("perattperiodid", "=", perattperiodQFilters.getPkValue()));
		}
		if (owndatestart != null && owndateend != null) {
			QFilter qFilter = new QFilter("owndate", ">=", owndatestart);
			qFilter.and("owndate", "<=", owndateend);
			qFilters.add(qFilter);
		}
		// Adds the org, company, department, person, affiliated org and group scopes, then the
		// common filter and the current user's data rule on orgid when one is returned.
		addQFilter(orgidQfilterColl, "orgid", qFilters);
		addQFilter(companyQFilterColl, "company", qFilters);
		addQFilter(departmentQFilterColl, "department", qFilters);
		addAttPerInfQFilters(attperinfQFilterColl, "attfileid", qFilters);
		addQFilter(affiliateadminorgQFilterColl, "affiliateadminorgid", qFilters);
		addQFilter(empgroupQFilterColl, "empgroup", qFilters);
		qFilters.add(commfilter);
		//增加数据权限
		long currUserId = RequestContext.get().getCurrUserId();
		QFilter dataQFilter = HRAuthService.getInstance().getDataRule(currUserId, "wtte", "wtdtd_attrecord",
				"orgid", "47150e89000000ac", Collections.emptyMap());
		if (null != dataQFilter) {
			qFilters.add(dataQFilter);
		}
		return qFilters.toArray(new QFilter[0]);
	}
}
