/*
 * Plain string constants for the conversion-rule report. LABEL_PROPERTIES joins three field names
 * into one comma-separated list, with a space before each comma.
 */
package kd.wtc.wtte.common.constants;

/**
 * 转换规则报表中使用到的变量
 */
public interface CalReportConstants {

    String PAGE_WTTE_CALREPORTEX = "wtte_calreportex";

    String FILE_LABEL_INFO = "labelinfo";
    String FILE_LABEL_INFO_TAG = "labelinfo_tag";
    String LABEL_PROPERTIES = "id ,labelinfo_tag ,labelinfo";
    String FILE_JSON_TEXT_TAG = "jsontext_tag";
    String FILE_CUSTOM_ROLAP = "customrolap";
    String EVEN_CLICK = "click";
}
