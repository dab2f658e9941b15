// Replacement of the outside module kd.wtc.wtbs: tasks of one category read back from the store.
package kd.wtc.wtbs.business.task.repository.std;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;

/** The tasks of a category (e.g. "wtte_tie") are the rows of the entity <category>task. */
public class WTCTaskRepositoryStd implements WTCTaskRepository {

    private final String category;

    public WTCTaskRepositoryStd(String category) {
        this.category = category;
    }

    @Override
    public WTCTaskEntity loadTaskByTaskId(long taskId, QFilter[] customConditions) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("id", "=", taskId));
        if (customConditions != null) {
            filters.addAll(Arrays.asList(customConditions));
        }
        List<DynamicObject> tasks = Store.load(category + "task", filters.toArray(new QFilter[0]));
        return tasks.isEmpty() ? null : new WTCTaskEntity(tasks.get(0));
    }
}
