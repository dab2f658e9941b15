/*
 * Builds a per-period attendance item list from wtctd_attperiodtotal in two passes run by the
 * report batch framework. queryBatchBy returns the perattperiodid and attperattperiodid pairs that
 * the framework splits into batches. For each batch, query turns every selected attendance item
 * into its own summed column, joins the other display columns by record id and sorts the result;
 * on the first batch it also adds a totals row. Both entry points call initQfilter and queryParam
 * first, because attperiodtotalQFilters reads the fields those calls fill.
 */
package kd.wtc.wtte.report;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtte.business.attreport.AttReportService;
import kd.wtc.wtte.business.attreport.ReportListHelper;

/**
 * 考勤统计列表
 */
public class AttperiodtotallistReport extends AttReportPlugin {

	/**
	 * Status choices copied from the report filter by queryParam and turned into conditions by
	 * attperiodtotalQFilters; frozen is only refreshed while the freeze system parameter is on.
	 */
	public String frozenQFilters;

	public String lockQFilters;

	public String confirmQFilters;

	public String storageQFilters;

	public String releaseQFilters;

	public String pushQFilters;

	/**
	 * Common filter set for wtctd_attperiodtotal; added to the conditions only when not null.
	 */
	private QFilter commfilter;

	/**
	 * Returns the batch keys sorted by attperattperiodid, ascending only when the sort map holds
	 * "0" for personid and descending otherwise, including when there is no entry; 100 is passed
	 * to the batch-size service with the entity name.
	 */
	public DataSet queryBatchBy(ReportQueryParam queryParam) {
		super.initQfilter(queryParam);
		queryParam(queryParam);
		QFilter[] qFilters = attperiodtotalQFilters();
		IReportBatchQueryInfo byBatchInfo = queryParam.byBatchInfo();
		byBatchInfo.setCountPerBatch(
				IntelligentBatchSizeService.getInstance().getBatchSize("wtctd_attperiodtotal", 100));
		String sort = "0".equals(sortColMap.getOrDefault("personid", "1")) ? "asc" : "desc";
		String groupKey = String.join(",", getGroupBySelect());
		return ReportListHelper.getInstance().batchDataSet("wtctd_attperiodtotal", qFilters, groupKey,
				"attperattperiodid" + " " + sort);
	}

	/**
	 * Shared by the batch key query and the group-by, and getBatchQFilter reads index 0 as the
	 * period id and index 1 as attperattperiodid, so this order must stay fixed.
	 */
	private String[] getGroupBySelect() {
		return new String[]{"perattperiodid", "attperattperiodid"};
	}

	@Override
	public DataSet query(ReportQueryParam queryParam, Object o) {
		super.initQfilter(queryParam);
		queryParam(queryParam);
		List<Row> currentBatchRows = queryParam.byBatchInfo().getCurrentBatchRows();
		// An empty batch returns a column-less empty data set instead of building a null row
		// filter.
		if(WTCCollections.isEmpty(currentBatchRows)) {
			return Algo.create(getClass().getName()).createDataSetBuilder(new RowMeta(new Field[0])).build();
		}
		List<QFilter> filters = new ArrayList<>(currentBatchRows.size());
		QFilter rowFilter = getBatchQFilter(currentBatchRows);
		filters.add(rowFilter);
		QFilter[] otherFilter = attperiodtotalQFilters();
		filters.addAll(Arrays.asList(otherFilter));
		DataSet dataSet = queryAttItemDataSet(filters);
		Set<Long> ids = Sets.newHashSetWithExpectedSize(20);
		DataSet dataSetCopy = dataSet.copy();
		while (dataSetCopy.hasNext()) {
			Row row = dataSetCopy.next();
			ids.add(row.getLong("id"));
		}
		// The largest id kept for each group picks one record whose non-item columns are fetched
		// here; distinct drops repeated rows before the join.
		QFilter[] qFilterIds = {new QFilter("id", "in", ids)};
		DataSet totalDataSet = QueryServiceHelper.queryDataSet(getClass().getName(), "wtctd_attperiodtotal",
				noAttItemSelectStr(), qFilterIds, null).distinct();
		try {
			JoinDataSet joinDataSet = dataSet.join(totalDataSet, JoinType.INNER);
			joinDataSet.on("id", "id");
			// Puts attendance item columns first: with left columns perattperiodid,
			// attperattperiodid, A, B, id and items A and B, leftList becomes perattperiodid,
			// attperattperiodid, id, orderedLeftList becomes A, B, and after the append A, B,
			// perattperiodid, attperattperiodid, id.
			List<String> leftList = new ArrayList<>(Arrays.asList(getRowMetaStr(dataSet).split(",")));
			List<String> orderedLeftList = new ArrayList<>(leftList);
			leftList.removeAll(attitemMap.keySet());
			orderedLeftList.removeAll(leftList);
			orderedLeftList.addAll(leftList);
			List<String> rightList = new ArrayList<>(Arrays.asList(getRowMetaStr(totalDataSet).split(",")));
			// Drops right-side columns already taken from the left, such as id, so the joined set
			// has no duplicate names.
			rightList.removeAll(orderedLeftList);
			joinDataSet.select(orderedLeftList.toArray(new String[0]), rightList.toArray(new String[0]));
			dataSet = joinDataSet.finish();
			orderedLeftList.addAll(rightList);
			dataSet = sortData(dataSet);
			orderedLeftList.addAll(rightList);
			// 如果是第一批，需要查询汇总行
			DataSet sumDataSet = null;
			// Only batch index 0 gets the totals row, so it appears once for the whole report; it
			// uses the report filters without the batch filter.
			if (queryParam.byBatchInfo().getCurrentBatchIndex() == 0) {
				sumDataSet = querySumDataSet(dataSet.getRowMeta(), otherFilter);
			}
			Map<String, String> fieldMap = Maps.newHashMapWithExpectedSize(2);
			fieldMap.put("dailyrecord",
					ResManager.loadKDString("'日明细'", "AttperiodtotallistReport_31", "wtc-wtte-report"));
			fieldMap.put("viewrecordsum",
					ResManager.loadKDString("'汇总项目'", "AttperiodtotallistReport_32", "wtc-wtte-report"));
			dataSet = ReportListHelper.localCommonSet(dataSet, sumDataSet, fieldMap);
			return dataSet;
		} finally {
			totalDataSet.close();
		}
	}

	/**
	 * Returns one row with the given row meta. With no items every cell is null; otherwise item
	 * ids come from the column names via attIdDel, the filters are narrowed to those items, and
	 * the helper's totals are mapped onto the columns.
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
			sumDataSet = ReportListHelper.getInstance().sumTotalAttItem(sumFilterList.toArray(new QFilter[0]));
			Object[] row = ReportListHelper.getInstance().convertSumRow(rowMeta, sumDataSet);
			return Algo.create(getClass().getName()).createDataSet(Collections.singletonList(row), rowMeta);
		}
	}

	/**
	 * For batch rows (P1, X1) and (P2, X2) the result is (perattperiodid = P1 and
	 * attperattperiodid = X1) or (perattperiodid = P2 and attperattperiodid = X2); an empty list
	 * yields null.
	 */
	private QFilter getBatchQFilter(List<Row> currentBatchRows) {
		QFilter rowFilter = null;
		for (Row row : currentBatchRows) {
			QFilter oneFilter = new QFilter("perattperiodid", "=", row.getLong(0));
			oneFilter.and(new QFilter("attperattperiodid", "=", row.getString(1)));
			if (rowFilter == null) {
				rowFilter = oneFilter;
			} else {
				rowFilter.or(oneFilter);
			}
		}
		return rowFilter;
	}

	private void queryParam(ReportQueryParam queryParam) {
		FilterInfo filterInfo = queryParam.getFilter();
		// 是否开启冻结
		if (Boolean.TRUE.equals(SystemParamQueryUtil.isFrozenOpen())) {
			frozenQFilters = filterInfo.getString("frozen");
		}
		lockQFilters = filterInfo.getString("lock");
		confirmQFilters = filterInfo.getString("confirm");
		storageQFilters = filterInfo.getString("storage");
		releaseQFilters = filterInfo.getString("release");
		pushQFilters = filterInfo.getString("push");
		commfilter = filterInfo.getCommFilter().get("wtctd_attperiodtotal");
	}

	/**
	 * Groups by the batch keys, summing each item column and keeping the largest id per group.
	 */
	private DataSet queryAttItemDataSet(List<QFilter> filters) {
		DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getName(), "wtctd_attperiodtotal",
				attItemSelectStr(), filters.toArray(new QFilter[0]), null);
		GroupbyDataSet groupSet = dataSet.groupBy(getGroupBySelect());
		for (String item : attitemMap.keySet()) {
			groupSet.sum(item);
		}
		groupSet.max("id");
		dataSet = groupSet.finish();
		return dataSet;
	}

	/**
	 * Each item adds a case expression that yields value only when the record's item id matches,
	 * leaving the column null otherwise, so the later grouped sums give per-item totals; the
	 * trailing commas are needed because id and the group-by columns follow.
	 */
	private String attItemSelectStr() {
		StringBuilder attItemStr = new StringBuilder();
		for (String item : attitemMap.keySet()) {
			attItemStr.append("case when ").append("attitemid.id").append(" = '")
					.append(AttReportService.attIdDel(item)).append("'".toCharArray())
					.append(" then ").append("value").append("  end as ").
					append(item).append(" ,");
		}
		attItemStr.append(" id ,");
		attItemStr.append(String.join(",", getGroupBySelect()));
		return attItemStr.toString();
	}

	/**
	 * Status columns are replaced by expressions from the inherited apendSql helpers; every other
	 * column is selected by name.
	 */
	private String noAttItemSelectStr() {
		List<String> selects = Lists.newArrayListWithExpectedSize(selectCol.size());
		for (String col : selectCol) {
			String select;
			switch (col) {
				case "lock":
					select = apendSqlForLock("lock");
					break;
				case "frozen":
					select = apendSqlForFrozen("frozen");
					break;
				case "confirm":
					select = apendSql("confirm");
					break;
				case "storage":
					select = apendSqlForStorage("storage");
					break;
				case "release":
					select = apendSql("release");
					break;
				case "push":
					select = apendSql("push");
					break;
				default:
					select = col;
					break;
			}
			selects.add(select);
		}
		return String.join(",", selects);
	}

	public QFilter[] attperiodtotalQFilters() {
		List<QFilter> qFilters = new ArrayList<>();
		List<Long> perattperiodids = new ArrayList<>(10);
		if (perattperiodQFilters != null) {
			perattperiodids.add(perattperiodQFilters.getLong("ID"));
		}
		// With no period selected, the period is compared with the current millisecond timestamp
		// instead of being left unfiltered.
		if (perattperiodids.isEmpty()) {
			qFilters.add(new QFilter("perattperiodid", "=", System.currentTimeMillis()));
		} else {
			qFilters.add(new QFilter("perattperiodid", "in", perattperiodids));

		}

		addQFilter(orgidQfilterColl, "orgid", qFilters);
		addQFilter(companyQFilterColl, "company", qFilters);
		addQFilter(departmentQFilterColl, "department", qFilters);
		addQFilter(affiliateadminorgQFilterColl, "affiliateadminorgid", qFilters);
		addQFilter(empgroupQFilterColl, "empgroup", qFilters);
		addAttPerInfQFilters(attperinfQFilterColl, "attfileid", qFilters);
		if (Boolean.TRUE.equals(SystemParamQueryUtil.isFrozenOpen())) {
			addQFilter(frozenQFilters, "frozen", qFilters);
		}
		addQFilter(lockQFilters, "lock", qFilters);
		addQFilter(confirmQFilters, "confirm", qFilters);
		addQFilter(storageQFilters, "storage", qFilters);
		addQFilter(releaseQFilters, "release", qFilters);
		addQFilter(pushQFilters, "push", qFilters);
		// Only rows with ishis equal to "0" are kept.
		qFilters.add(new QFilter("ishis", "=", "0"));
		if (commfilter != null) {
			qFilters.add(commfilter);
		}
		//增加数据权限
		long currUserId = RequestContext.get().getCurrUserId();
		// The current user's data permission rule on orgid is added only when the service returns
		// one.
		QFilter dataQFilter = HRAuthService.getInstance().getDataRule(currUserId, "wtte", "wtctd_attperiodtotal",
				"orgid", "47150e89000000ac", Collections.emptyMap());
		if (null != dataQFilter) {
			qFilters.add(dataQFilter);
		}
		return qFilters.toArray(new QFilter[0]);
	}

}
