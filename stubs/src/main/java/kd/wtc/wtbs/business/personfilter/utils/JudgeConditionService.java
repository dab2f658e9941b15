// Replacement of the outside module kd.wtc.wtbs: rules that pick people (RuleConditionInfo as JSON): their check, and the query filter they make.
package kd.wtc.wtbs.business.personfilter.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.orm.query.QFilter;

/**
 * A rule's conditions compare a field (param, e.g. "attfile.wtp_attfilebase.org.number") with a
 * value (=, !=, <, <=, >, >=, in, not in, like, is null, is not null); its expression combines them
 * by id with AND, OR and brackets, e.g. "(1 AND 2) OR 3"; without one, all conditions must hold.
 */
public final class JudgeConditionService {

    private JudgeConditionService() {
    }

    /** {"isSucess": whether the rule reads and is well formed, "errorMsg": why not}. */
    public static Map<String, Object> checkConfigJson(String configJson) {
        Map<String, Object> result = new HashMap<>(4);
        String error = null;
        try {
            RuleConditionInfo rule = getRuleCondition(configJson);
            Map<String, QFilter> filters = new LinkedHashMap<>();
            for (ConditionInfo condition : rule.getConditionList()) {
                if (condition.getId() == null || condition.getParam() == null || condition.getOperators() == null) {
                    error = ResManager.loadKDString("条件缺少编号、字段或比较方式。", "JudgeConditionService_0", "wtc-wtbs-business");
                    break;
                }
                filters.put(condition.getId(), toFilter(condition, ""));
            }
            if (error == null && !rule.getConditionList().isEmpty()) {
                parseQFilter(filters, rule.getConditionExpressStr());
            }
        } catch (RuntimeException e) {
            error = ResManager.loadKDString("条件表达式有误：%s", "JudgeConditionService_1", "wtc-wtbs-business", e.getMessage());
        }
        result.put("isSucess", error == null);
        result.put("errorMsg", error);
        return result;
    }

    public static RuleConditionInfo getRuleCondition(String configJson) {
        RuleConditionInfo rule = JSON.parseObject(configJson, RuleConditionInfo.class);
        return rule == null ? new RuleConditionInfo() : rule;
    }

    /** The filter of each condition, by its id; a field under the prefix (prefix + ".") is read without it. */
    public static Map<String, QFilter> packageQFilter(RuleConditionInfo rule, String prefix) {
        Map<String, QFilter> filters = new LinkedHashMap<>();
        for (ConditionInfo condition : rule.getConditionList()) {
            filters.put(condition.getId(), toFilter(condition, prefix));
        }
        return filters;
    }

    /** The conditions' filters combined as the expression says (none: all of them must hold). */
    public static QFilter parseQFilter(Map<String, QFilter> filters, String expression) {
        if (expression == null || expression.trim().isEmpty()) {
            QFilter all = new QFilter("1", "=", 1);
            filters.values().forEach(all::and);
            return all;
        }
        Parser parser = new Parser(filters, expression);
        QFilter filter = parser.or();
        if (parser.position < parser.tokens.size()) {
            throw new IllegalArgumentException("unexpected " + parser.tokens.get(parser.position));
        }
        return filter;
    }

    private static QFilter toFilter(ConditionInfo condition, String prefix) {
        String field = condition.getParam();
        if (prefix != null && !prefix.isEmpty() && field.startsWith(prefix + ".")) {
            field = field.substring(prefix.length() + 1);
        }
        return new QFilter(field, condition.getOperators(), condition.getValue());
    }

    /** Reads "a AND b OR (c ...)": AND binds before OR. */
    private static final class Parser {

        private final Map<String, QFilter> filters;
        private final List<String> tokens = new ArrayList<>();
        private int position;

        private Parser(Map<String, QFilter> filters, String expression) {
            this.filters = filters;
            for (String token : expression.replace("(", " ( ").replace(")", " ) ").trim().split("\\s+")) {
                tokens.add(token);
            }
        }

        private QFilter or() {
            QFilter result = new QFilter("1", "=", 1).and(and());
            while (next("OR")) {
                result.or(and());
            }
            return result;
        }

        private QFilter and() {
            QFilter result = new QFilter("1", "=", 1).and(term());
            while (next("AND")) {
                result.and(term());
            }
            return result;
        }

        private QFilter term() {
            if (position >= tokens.size()) {
                throw new IllegalArgumentException("the expression ends too early");
            }
            String token = tokens.get(position++);
            if ("(".equals(token)) {
                QFilter inner = or();
                if (!next(")")) {
                    throw new IllegalArgumentException("a bracket is not closed");
                }
                return inner;
            }
            QFilter filter = filters.get(token);
            if (filter == null) {
                throw new IllegalArgumentException("no condition " + token);
            }
            return filter;
        }

        private boolean next(String token) {
            if (position < tokens.size() && tokens.get(position).equalsIgnoreCase(token)) {
                position++;
                return true;
            }
            return false;
        }
    }
}
