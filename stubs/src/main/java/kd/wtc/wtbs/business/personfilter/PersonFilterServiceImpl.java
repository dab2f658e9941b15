// Replacement of the outside module kd.wtc.wtbs: which persons a rule's person range takes in.
package kd.wtc.wtbs.business.personfilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

/**
 * A rule's person range is its collection "personrange" of attendance persons (ids or rows); a
 * rule without one, or with an empty one, takes in every person.
 */
public class PersonFilterServiceImpl {

    private static final PersonFilterServiceImpl INSTANCE = new PersonFilterServiceImpl();

    public static PersonFilterServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The persons of the set that the range of the rule (a row of the entity given) takes in; none when there is no such rule. */
    public List<Long> filterByPersonIds(Long ruleId, String ruleEntity, Set<Long> personIds) {
        List<DynamicObject> rules = Store.load(ruleEntity, new QFilter("id", "=", ruleId));
        if (rules.isEmpty()) {
            return new ArrayList<>();
        }
        Set<Long> range = rules.get(0).getDynamicObjectCollection("personrange").stream().map(person -> person.getLong("id")).collect(Collectors.toSet());
        return personIds.stream().filter(id -> range.isEmpty() || range.contains(id)).collect(Collectors.toList());
    }
}
