// Replacement of the outside module kd.wtc.wtbs: queries of attendance file versions.
package kd.wtc.wtbs.business.web.file;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public interface IAttFileQueryService {

    List<DynamicObject> queryAttFiles(AttFileQueryParam param);

    DynamicObject queryOneAttFiles(AttFileQueryParam param);
}
