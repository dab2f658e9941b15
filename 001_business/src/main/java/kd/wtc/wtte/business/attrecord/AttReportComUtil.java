/*
 * Shared helpers for report views: one replaces the standard F7 lookup on click with the selector
 * from AttFileF7Utils, and two build data-permission filters for the current user on F7 fields
 * over two entities.
 */
package kd.wtc.wtte.business.attrecord;

import java.util.Collections;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;

public class AttReportComUtil {
	/**
	 * Only a click is intercepted; any other source method returns at once and keeps the default
	 * lookup. The standard lookup is cancelled, and the selector is opened with the ids already
	 * chosen and callbackKey.
	 */
	public static void beforeF7Select(BeforeF7SelectEvent event, IReportView view, Class<?> aClass, String callbackKey) {
		String sourceMethod = event.getSourceMethod();
		if (!"click".equals(sourceMethod)) {
			return;
		}
		event.setCancel(true);
		MulBasedataDynamicObjectCollection haveSelectList = (MulBasedataDynamicObjectCollection) event.getOriginalValue();
		// Each selected row gives its "fbasedataid_id" as a long, collected into an Object array
		// of Long.
		Object[] selectIdArr = haveSelectList.stream().map(info -> info.getLong("fbasedataid_id")).toArray();
		AttFileF7Utils.openAttFileAuthCommon(Boolean.TRUE, view, aClass, null, selectIdArr, callbackKey, null, null, null);
	}

	/**
	 * 考勤记录F7弹出框权限控制
	 */
	public static QFilter getAttRecordF7ViewAuthQFilter(String propId) {
		return HRAuthService.getInstance().getDataRuleForBdProp(RequestContext.get().getCurrUserId(), "wtte", "wtdtd_attrecord",
			propId, "47150e89000000ac", Collections.emptyMap());
	}

	/**
	 * 考勤汇总弹出框权限控制
	 */
	public static QFilter getAttRecordTotalF7ViewAuthQFilter(String propId) {
		// Same rule lookup as the method above, for app "wtte", differing only in the entity
		// number.
		return HRAuthService.getInstance().getDataRuleForBdProp(RequestContext.get().getCurrUserId(), "wtte", "wtctd_attperiodtotal",
			propId, "47150e89000000ac", Collections.emptyMap());
	}
}
