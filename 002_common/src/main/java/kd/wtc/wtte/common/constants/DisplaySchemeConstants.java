package kd.wtc.wtte.common.constants;

/**
 * 显示方案编辑页面的常量
 */
public interface DisplaySchemeConstants {
}
