// Replacement of the outside module kd.hr.hbp: the base of the HR basedata lists' plug-ins (an HR bill list's plug-in).
package kd.hr.hbp.formplugin.web;

public abstract class HRDataBaseList extends HRCoreBaseBillList {
}
