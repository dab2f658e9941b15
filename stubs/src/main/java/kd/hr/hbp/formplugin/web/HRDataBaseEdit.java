// Replacement of the outside module kd.hr.hbp: the base of the HR basedata forms' plug-ins (an HR bill form's plug-in).
package kd.hr.hbp.formplugin.web;

public abstract class HRDataBaseEdit extends HRCoreBaseBillEdit {
}
