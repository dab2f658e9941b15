// Replacement of the outside module kd.hr.hbp: the base of the HR bill forms' plug-ins (a form plug-in of the host).
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class HRCoreBaseBillEdit extends AbstractFormPlugin {
}
