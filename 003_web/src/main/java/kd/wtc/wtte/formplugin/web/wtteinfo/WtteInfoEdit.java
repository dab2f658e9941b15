/*
 * After data binding, clears any of the frozen, account, lock and storage "to" dates that fall
 * before the attendance file's "firstbsed" date. It looks up the file by the record's fileboid and
 * reads only the first result.
 */
package kd.wtc.wtte.formplugin.web.wtteinfo;

import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.IAttFileQueryService;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public class WtteInfoEdit extends HRDataBaseEdit {
	@Override
	public void afterBindData(EventObject eventObject) {
		super.afterBindData(eventObject);
		// The check runs only when the form was opened with a "personid" parameter, whose value is
		// otherwise unused; a parameter of another type fails this cast.
		Long personId = (Long) getView().getFormShowParameter().getCustomParam("personid");
		if(personId == null){
			return;
		}
		//按考勤档案boid查询档案
		long attFileBoid = this.getModel().getDataEntity().getLong("fileboid");
		AttFileQueryParam queryParam = new AttFileQueryParam();
		queryParam.setBoId(attFileBoid);
		IAttFileQueryService service = new AttFileQueryServiceImpl();
		List<DynamicObject> dynamicObjects = service.queryAttFiles(queryParam);
		// An empty query result leaves date null, so no field is cleared.
		Date date = CollectionUtils.isEmpty(dynamicObjects) ? null : dynamicObjects.get(0).getDate("firstbsed");
		//如果档案的基准起始时间存在，早于该时间的时间字段清空
		if(date != null){
			DynamicObject dataEntity = this.getModel().getDataEntity();
			Date frozenTo = dataEntity.getDate("frozento");
			// The comparison is strict, so a date equal to firstbsed is kept; a null field is left
			// untouched.
			if (frozenTo != null && frozenTo.before(date)){
				this.getModel().setValue("frozento",null);
			}
			Date accountTo = dataEntity.getDate("accountto");
			if (accountTo != null && accountTo.before(date)){
				this.getModel().setValue("accountto",null);
			}
			Date lockTo = dataEntity.getDate("lockto");
			if (lockTo != null && lockTo.before(date)){
				this.getModel().setValue("lockto",null);
			}
			Date storageTo = dataEntity.getDate("storageto");
			if (storageTo != null && storageTo.before(date)){
				this.getModel().setValue("storageto",null);
			}
		}
	}
}
