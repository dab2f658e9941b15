/*
 * Identifies the task page and its detail data, and lists the field paths read by the export task
 * query. As interface members they are implicitly public static final, even though they are named
 * in lower camel case.
 */
package kd.wtc.wtte.common.constants;

/**
 * 导出任务信息查询页面常量
 *
 *
 */
public interface ExportTaskConstants {

    /**
     * 页面标识
     */
    String pageTask = "wtte_tietask";

    /**
     * 数据标识
     */
    String taskDetail = "wtte_tietaskdetail";

    /**
     * 本地导出详情
     */
    String operate = "operate";

    /**
     * 表头信息 + 普通人员信息
     */
    String name = "attperson.name";

    /**
     * Dotted names reach a property through a reference field; for example, attperson.number is
     * number on attperson. Undotted ones such as accountto are used as they stand.
     */
    String number  = "attperson.number";

    String attFileNumber = "attfile.number";

    String positionName = "position.name";

    String jobName = "job.name";

    String managingScopeName = "managingscope.name";

    String companyName = "company.name";

    String adminOrgName = "adminorg.name";

    String agreedLocationName = "agreedlocation.name";

    String orgName = "org.name";

    String affAdminOrgName = "affiliateadminorg.name";

    String empGroupName = "empgroup.name";

    String dependencyName = "dependency.name";

    String dependencytypeName = "dependencytype.name";

    String workplaceName = "workplace.name";

    String accountTo = "accountto";

    String lockTo = "lockto";

    /**
     * Both of these keys are read through attfile.
     */
    String bSed = "attfile.bsed";

    String bSled = "attfile.bsled";

    String attendStatus = "atttag.attendstatus";

    String tieStatus = "tiestatus";

    String realCalStartDate = "realcalstartdate";

    String realCalEndDate = "realcalenddate";

    String exInfo = "exinfo";

    /**
     * A path three levels deep: attfile, then wtteinfo, then its id.
     */
    String attFileWtteInfoId = "attfile.wtteinfo.id";




}
