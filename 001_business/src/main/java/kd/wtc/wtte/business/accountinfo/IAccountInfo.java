package kd.wtc.wtte.business.accountinfo;

/**
 * @Description 核算区间与考勤管理的数据接口
 */
public interface IAccountInfo extends IAccountFileAdapter {

}
