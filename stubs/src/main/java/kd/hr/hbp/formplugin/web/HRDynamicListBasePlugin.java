// Replacement of the outside module kd.hr.hbp: the base of the HR dynamic lists' plug-ins (a list plug-in of the host).
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public abstract class HRDynamicListBasePlugin extends AbstractListPlugin {
}
