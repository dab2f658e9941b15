// Replacement of the outside module kd.hr.hbp: the base of the HR operation plug-ins.
package kd.hr.hbp.opplugin.web;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

/** Adds nothing to the host's operation plug-in: the events are the host's. */
public abstract class HRDataBaseOp extends AbstractOperationServicePlugIn {
}
