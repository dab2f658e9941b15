// Replacement of the outside module kd.wtc.wtbs: people's base information from the HR master data (hrpi_person).
package kd.wtc.wtbs.business.web.mservice;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class HRPIMServiceImpl {

    private static final HRPIMServiceImpl INSTANCE = new HRPIMServiceImpl();

    public static HRPIMServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * The fields of the person (hrpi_person row by id or personindexid; its current version first):
     * name, number, headsculpture, ...; empty when there is none.
     */
    public Map<String, Object> getPersonBaseInfo(long personId) {
        return Store.load("hrpi_person", new QFilter("id", "=", personId).or("personindexid", "=", personId)).stream()
                .max(Comparator.comparing((DynamicObject person) -> person.getBoolean("iscurrentversion")))
                .map(person -> (Map<String, Object>) new HashMap<>(person.getValues()))
                .orElseGet(HashMap::new);
    }
}
