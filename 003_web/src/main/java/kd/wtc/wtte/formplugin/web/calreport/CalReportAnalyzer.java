/*
 * Builds timing analyses of attendance calculation tasks and saves them as wtte_reportanalysis
 * records. A main-task analysis reads the task header from wtte_tietask, its subtasks from
 * wtte_tiesubtask and their stage-timing JSON from wtte_calreport. From these it derives a text
 * waterfall of subtask timelines, bar-chart data of subtask durations, one summed pie chart and up
 * to six per-report pie charts. A subtask analysis derives only the pie chart for that subtask's
 * reports. Both paths end in saveData, which copies the main-task header fields, serializes the
 * chart map to JSON and saves the record under the task's or subtask's own id.
 */
package kd.wtc.wtte.formplugin.web.calreport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 考勤计算分析服务
 *
 */
public class CalReportAnalyzer {
    /**
     * Repeat units for genSubTaskParallelChart: BASE_UNIT draws a duration bar and BLANK, an HTML
     * non-breaking space, draws the leading offset so it survives rendering.
     */
    private static final String BASE_UNIT = "-";
    private static final String BLANK = "&nbsp;";
    private static final int MAX_LENGTH = 100;


    private static final String MAIN_PIE_CHART_NAME = "mainpiechart";
    /**
     * Keys for the per-report pie charts. genSubPieChartData fills them in order and picks at most
     * six reports, one per key.
     */
    private static final String[] SUB_PIE_CHART_NAME_ARR = {"subpiechart1", "subpiechart2", "subpiechart3", "subpiechart4", "subpiechart5", "subpiechart6"};

    private static final long MILLISEC_TO_SECOND = 1000L;
    /**
     * Pattern handed to WTCDateUtils.secondToTime by getCostStr for durations of one second or
     * more.
     */
    private static final String SECOND_TO_TIME_FORMATE = "h : m : s";

    /**
     * Field names: the stage-timing JSON text on wtte_calreport, and the rich-text and JSON
     * analysis fields on wtte_reportanalysis.
     */
    private static final String FILE_JSON_TEXT_TAG = "jsontext_tag";
    private static final String RICHTEXT_TAG = "richtext_tag";
    private static final String ANALYSISDATA_TAG = "analysisdata_tag";


    /**
     * 查询总任务主体信息
     *
     * @param totalTaskId
     * @return
     */
    public static DynamicObject queryMainTask(long totalTaskId) {
        // These header fields are the ones saveData copies into the analysis record. The creator
        // reference is later read there as creator.id.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_tietask");
        QFilter qFilter = new QFilter("id", "=", totalTaskId);
        String selectProperties = "timecost,totalsubtask,runattperson,startdate,enddate,creator";
        return serviceHelper.queryOne(selectProperties, new QFilter[]{qFilter});
    }

    /**
     * 查询 子任务信息，用于耗时分析
     *
     * @param totalTaskId
     * @return
     */
    public static DynamicObject[] querySubTasks(long totalTaskId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_tiesubtask");
        QFilter qFilter = new QFilter("taskid", "=", totalTaskId);
        String selectProperties = "index,startdate,enddate";
        return serviceHelper.query(selectProperties, new QFilter[]{qFilter});
    }


    /**
     * 根据主任务id查询子任务的 阶段耗时明细数据
     *
     * @param totalTaskId
     * @return
     */
    public static DynamicObject[] queryCalReportsByTaskId(long totalTaskId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_calreport");
        QFilter qFilter = new QFilter("totaltaskid", "=", totalTaskId);
        // Only the JSON text field is selected, because it is the only field genTaskPieChart
        // reads.
        return serviceHelper.query(FILE_JSON_TEXT_TAG, new QFilter[]{qFilter});
    }

    /**
     * 查询 该子任务的 阶段耗时明细数据
     *
     * @param subTaskId
     * @return
     */
    public static DynamicObject[] queryCalReportsBySubTaskId(long subTaskId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_calreport");
        QFilter qFilter = new QFilter("subtaskid", "=", subTaskId);
        return serviceHelper.query(FILE_JSON_TEXT_TAG, new QFilter[]{qFilter});
    }

    /**
     * 查询子任务的主体数据
     *
     * @param subTaskId
     * @return
     */
    public static DynamicObject querySubTaskById(long subTaskId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_tiesubtask");
        QFilter qFilter = new QFilter("id", "=", subTaskId);
        String selectProperties = "index,startdate,enddate";
        return serviceHelper.queryOne(selectProperties, new QFilter[]{qFilter});
    }


    /**
     * 子任务分析
     *
     * @param taskId
     * @param versionId
     */
    public static Object analyseSubTask(Long taskId, String versionId, Long subtaskid) {
        Map<String, Object> result = new HashMap<>(16);
        DynamicObject analysisDynamicObject = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtte_reportanalysis"));
        // The main-task header still supplies the totals that saveData copies. The pie chart is
        // built only from this subtask's reports, and the subtask id becomes the saved record's
        // primary key.
        DynamicObject dynamicObject = queryMainTask(taskId);
        Map<String, Object> pieChartData = genTaskPieChart(queryCalReportsBySubTaskId(subtaskid));
        result.put(MAIN_PIE_CHART_NAME, pieChartData);
        return saveData(taskId, versionId, result, analysisDynamicObject, dynamicObject, subtaskid);
    }

    /**
     * 保存数数据
     *
     * @param taskId                主任务id
     * @param versionId             计算批次
     * @param result                计算结果
     * @param analysisDynamicObject 分析结果数据
     * @param dynamicObject         主任务数据
     * @param pkId                  主键
     * @return 保存后返回的结果
     */
    private static Object saveData(Long taskId, String versionId, Map<String, Object> result, DynamicObject analysisDynamicObject, DynamicObject dynamicObject, Long pkId) {
        // Header values are copied as read. Only timecost is converted, by integer division by
        // 1000, so a timecost of 2,500 is stored as 2.
        long timeCost = dynamicObject.getLong("timecost");
        int totalSubTask = dynamicObject.getInt("totalsubtask");
        Date startDate = dynamicObject.getDate("startdate");
        Date endDate = dynamicObject.getDate("enddate");
        long creator = dynamicObject.getLong("creator.id");
        analysisDynamicObject.set("totaltaskcost", timeCost / MILLISEC_TO_SECOND);
        analysisDynamicObject.set("shardingnum", totalSubTask);
        analysisDynamicObject.set("maintaskstart", startDate);
        analysisDynamicObject.set("maintaskend", endDate);
        analysisDynamicObject.set("versionid", versionId);
        analysisDynamicObject.set("maintaskid", taskId);
        analysisDynamicObject.set(ANALYSISDATA_TAG, JSON.toJSONString(result));
        analysisDynamicObject.set("creator", creator);
        // Setting id to pkId makes the analysis key equal to the task or subtask id.
        // CalReportList.getAnalysedReportPkId finds existing analyses through this id.
        analysisDynamicObject.set("id", pkId);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_reportanalysis");
        return serviceHelper.saveOne(analysisDynamicObject);
    }

    /**
     * 总任务分析
     *
     * @param taskId
     * @param versionId
     */
    public static Object analyseMainTask(Long taskId, String versionId) {
        Map<String, Object> result = new HashMap<>(16);
        DynamicObject analysisDynamicObject = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtte_reportanalysis"));
        DynamicObject dynamicObject = queryMainTask(taskId);
        DynamicObject[] dynamicObjects = querySubTasks(taskId);
        // The longest duration must be known before the waterfall is drawn, because
        // genSubTaskParallelChart scales every bar and offset against it.
        long longestTimeOfSubTask = queryLongestTimeOfSubTask(dynamicObjects);
        String parallelChart = genSubTaskParallelChart(taskId, dynamicObjects, longestTimeOfSubTask);
        result.put("parallelChart", parallelChart);
        // The waterfall string is kept both in the rich-text field and inside the JSON chart map.
        analysisDynamicObject.set(RICHTEXT_TAG, parallelChart);

        Map<String, Object> barChartData = genSubTaskBarChart(dynamicObjects);
        result.put("barChartData", barChartData);

        DynamicObject[] calReports = queryCalReportsByTaskId(taskId);
        Map<String, Object> pieChartData = genTaskPieChart(calReports);
        result.put(MAIN_PIE_CHART_NAME, pieChartData);
        //生成子任务的饼图数据
        genSubPieChartData(calReports, result);
        // For a main-task analysis the task id itself is used as the primary key.
        return saveData(taskId, versionId, result, analysisDynamicObject, dynamicObject, taskId);
    }


    /**
     * 计算子任务的饼图数据
     * 最多保存6个子任务的饼图数据
     *
     * @param calReports  子任务数据
     * @param result      输出结果
     */
    private static void genSubPieChartData(DynamicObject[] calReports, Map<String, Object> result) {
        int length = calReports.length;
        List<Integer> indexList = new ArrayList<>(10);
        // With 10 reports the chosen positions are 0, 1, 2, 7, 8 and 9. With 4 reports they are 0
        // to 3.
        if (length >= 6) {//超过个6才处理，否则会越界
            indexList.add(0);
            indexList.add(1);
            indexList.add(2);
            indexList.add(length - 3);
            indexList.add(length - 2);
            indexList.add(length - 1);
        } else {
            for (int i = 0; i < length; i++) {
                indexList.add(i);
            }
        }
        // The counter runs separately from the report position, so chart keys stay 1 to 6 even
        // when the middle reports are skipped.
        int index = 0;
        for (Integer i : indexList) {
            DynamicObject dynamicObject = calReports[i];
            Map<String, Object> pieChartDataMap = genTaskPieChart(new DynamicObject[]{dynamicObject});
            result.put(SUB_PIE_CHART_NAME_ARR[index++], pieChartDataMap);
        }

    }

    /**
     * @param dynamicObjects 阶段耗时数据
     * @return 饼图的分组名称和耗时
     */
    private static Map<String, Object> genTaskPieChart(DynamicObject[] dynamicObjects) {
        // Four slots per chart. Non-engine groups fill slots 0 to 2 in the order they appear, and
        // the last slot is kept for the engine time label.
        String[] itemArr = new String[4];
        int[] valueArr = new int[4];
        for (DynamicObject dynamicObject : dynamicObjects) {
            String jsontext = dynamicObject.getString(FILE_JSON_TEXT_TAG);
            Map map = JSONObject.parseObject(jsontext, Map.class);
            JSONArray children = (JSONArray) map.get("children");
            Object[] objects = children.toArray(new Object[]{});
            boolean first = true;
            // These values reset for each report, so the engine span is measured within one
            // report's children only.
            long tieLineStartTime = 0L;
            long tieLineEndTime = 0L;
            Integer dataStoreCost = 0;
            int index = 0;
            for (Object object : objects) {
                JSONObject jsonObject = ((JSONObject) object);
                Integer elapsedMilliSecond = jsonObject.getInteger("elapsedMilliSecond");
                String group = jsonObject.getString("group");
                // Group names are matched against the localized labels of
                // CalReportAnalyseConstants, not against fixed strings.
                if (group.startsWith(CalReportAnalyseConstants.TIE_LINE.loadKDString())) {//计算前：总耗时
                    if (first) {//只取第一次阶段耗时明细数据中的计算前耗时作为，引擎耗时
                        tieLineStartTime = jsonObject.getLong("startTime");
                        first = false;
                    }
                } else {
                    if (group.equals(CalReportAnalyseConstants.ENGINE_CALLBACK.loadKDString())) {//获取 计算后的开始时间
                        tieLineEndTime = jsonObject.getLong("startTime");
                    } else if (group.equals(CalReportAnalyseConstants.DATA_STORE.loadKDString())) {//获取 引擎数据保存耗时
                        dataStoreCost = elapsedMilliSecond;
                    }
                    // Values add up across reports by slot position, not by group name. Each
                    // report's groups therefore land in the same slots only if they appear in the
                    // same order.
                    itemArr[index] = group;
                    valueArr[index++] += elapsedMilliSecond;
                }
            }
            //尾部添加引擎耗时
            itemArr[itemArr.length - 1] = CalReportAnalyseConstants.TIE_LINE.loadKDString();
            // Engine time is the callback start minus the first tie-line start, minus the
            // data-store cost. For example, 6000 - 1000 - 1500 adds 3500. Math.toIntExact throws
            // ArithmeticException if the span exceeds the int range.
            if (tieLineStartTime != 0 && tieLineEndTime >= tieLineStartTime) {
                valueArr[valueArr.length - 1] += Math.toIntExact(tieLineEndTime - tieLineStartTime) - dataStoreCost;
            }
        }
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(2);
        result.put("itemArr", itemArr);
        result.put("valueArr", valueArr);
        return result;
    }

    /**
     * 计算分配耗时柱状图数据
     *
     * @param dynamicObjects
     * @return
     */
    private static Map<String, Object> genSubTaskBarChart(DynamicObject[] dynamicObjects) {
        // One bar per subtask, in the order the query returned them.
        String[] xData = new String[dynamicObjects.length];
        Number[] yData = new Number[dynamicObjects.length];
        for (int i = 0; i < dynamicObjects.length; i++) {
            DynamicObject dynamicObject = dynamicObjects[i];
            Date startDate = dynamicObject.getDate("startdate");
            Date endDate = dynamicObject.getDate("endDate");
            int index = dynamicObject.getInt("index");
            // A subtask without both dates still gets a bar, labelled index plus underscore, with
            // value 0.
            if (null == startDate || null == endDate) {
                xData[i] = index + "_";
                yData[i] = 0;
            } else {
                long end = endDate.getTime();
                long start = startDate.getTime();
                long cost = end - start;
                String barName = getBarName(cost, index);
                xData[i] = barName;
                yData[i] = cost;
            }
        }
        Map<String, Object> data = Maps.newHashMapWithExpectedSize(2);
        data.put("xData", xData);
        data.put("yData", yData);
        return data;
    }

    private static String getBarName(Long cost, int index) {
        String name = index + "_";
        name += getCostStr(cost);
        return name;
    }

    /**
     * 返回时分秒格式，不足一秒时返回毫秒数
     *
     * @param cost
     * @return
     */
    private static String getCostStr(Long cost) {
        String costStr;
        // A cost of 65,000 ms passes 65 seconds to the formatter. A cost of 450 ms stays as the
        // plain string 450.
        if (cost >= MILLISEC_TO_SECOND) {
            costStr = WTCDateUtils.secondToTime(cost / MILLISEC_TO_SECOND, SECOND_TO_TIME_FORMATE);
        } else {
            costStr = String.valueOf(cost);
        }
        return costStr;
    }


    /**
     * 计算子任务并行分配耗时 瀑布图，此处通过循环拼接字符串的方式实现
     *
     * @param dynamicObjects  子任务数据
     * @param longestTimeOfSubTask 最长子任务耗时 用于计算比例
     * @return 拼接好的字符串
     */
    public static String genSubTaskParallelChart(Long taskId, DynamicObject[] dynamicObjects, long longestTimeOfSubTask) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        // The earliest start of all subtasks of the task is queried separately and serves as the
        // zero point for every line's offset.
        long earlyStartTime = queryEarlyStartTimeOfSubTask(taskId);
        StringBuilder sb = new StringBuilder();
        for (DynamicObject dynamicObject : dynamicObjects) {
            Date startDate = dynamicObject.getDate("startdate");
            Date endDate = dynamicObject.getDate("enddate");
            if (null == startDate || null == endDate) {//缺少开始时间或结束时间的子任务跳过
                continue;
            }
            int index = dynamicObject.getInt("index");
            long startTime = startDate.getTime();
            long endTime = endDate.getTime();
            // Both values are percentages of the longest subtask, which must be positive or the
            // long division throws. For example, a start 2,000 ms after the earliest, a 5,000 ms
            // run and a longest of 10,000 ms give 20 blanks and 50 dashes.
            long diff = (startTime - earlyStartTime) * 100 / longestTimeOfSubTask;
            long cost = (endTime - startTime) * 100 / longestTimeOfSubTask;
            //按耗时比例，前面取空格，后面取-
            //标签: 任务index，开始时间，任务耗时
            String tag = "  " + index + " ," + sdf.format(startDate) + " ," + getCostStr(endTime - startTime);
            // Each line is the offset blanks, the duration dashes, an arrowhead, then the label,
            // ended by an HTML line break.
            sb.append(getDiffString(diff, BLANK)).append(getDiffString(cost, BASE_UNIT)).append('>').append(tag).append("<br/>");
        }
        return sb.toString();
    }

    /**
     * 拼接差异字符串
     *
     * @param diff     重复次数
     * @param baseUnit 重复的单元
     * @return
     */
    private static String getDiffString(long diff, String baseUnit) {
        // A count of zero or less gives an empty string.
        StringBuilder sb = new StringBuilder((int) diff);
        for (int i = 0; i < diff; i++) {
            sb.append(baseUnit);
        }
        return sb.toString();
    }

    /**
     * 查询子任务的最早计算时间，用于计算空格数量
     *
     * @param taskId
     * @return
     */
    private static long queryEarlyStartTimeOfSubTask(Long taskId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_tiesubtask");
        QFilter qFilter = new QFilter("taskid", "=", taskId);
        String selectProperties = "index,startdate,enddate";
        String order = "startdate asc";
        // Ascending order by startdate makes queryOne return the subtask with the earliest start.
        DynamicObject dynamicObject = serviceHelper.queryOne(selectProperties, new QFilter[]{qFilter}, order);
        return dynamicObject.getDate("startdate").getTime();
    }

    /**
     * 查询子任务并行分配中耗时最长的耗时
     *
     * @param dynamicObjects
     * @return 长度
     */
    private static long queryLongestTimeOfSubTask(DynamicObject[] dynamicObjects) {
        // Starts at zero, and rows without both dates are ignored, so the result is 0 when no row
        // has both.
        long maxCost = 0;
        for (DynamicObject dynamicObject : dynamicObjects) {
            Date startDate = dynamicObject.getDate("startdate");
            Date endDate = dynamicObject.getDate("endDate");
            if (null == startDate || null == endDate) {
                continue;
            }
            long end = endDate.getTime();
            long start = startDate.getTime();
            maxCost = Math.max(maxCost, end - start);
        }
        return maxCost;
    }

}
