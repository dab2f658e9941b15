// Host platform stand-in: the current user's configuration of a form's grid (its columns), kept per user, form and grid.
package kd.bos.userconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.entity.operate.GridConfigurationRow;

public class GridConfigDAO {

    private static final Map<String, List<GridConfigurationRow>> CONFIGS = new ConcurrentHashMap<>();

    private static String key(String formId, String gridKey) {
        return RequestContext.get().getCurrUserId() + "/" + formId + "/" + gridKey;
    }

    /** The columns the user saved for the grid, or an empty list. */
    public List<GridConfigurationRow> getGridConfig(String formId, String gridKey) {
        return new ArrayList<>(CONFIGS.getOrDefault(key(formId, gridKey), new ArrayList<>()));
    }

    public void saveGridConfig(String formId, String gridKey, List<GridConfigurationRow> rows) {
        CONFIGS.put(key(formId, gridKey), new ArrayList<>(rows));
    }

    public void deleteGridConfig(String formId, String gridKey) {
        CONFIGS.remove(key(formId, gridKey));
    }
}
