/*
 * Stores and reads values for the person calculation page in a WTCPageCache, using the five fixed
 * key constants. These values are the ordered visible attendance-file ids, the current file id,
 * the current period id, the current person-period id and the list of person periods. Person
 * periods go into the cache as lists of string maps and are rebuilt into PerAttPeriod objects when
 * read back. Only the two list getters replace an absent entry with an empty list.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtte.common.model.atttask.PerAttPeriod;

public class PersonCalculateCacheHelper {
	public static final String CACHE_ASC_VISIBLE_ATT_FILE_BO_ID_LIST = "CACHE_ASC_VISIBLE_ATT_FILE_BO_ID_LIST";
	public static final String CACHE_CURRENT_ATT_FILE_BO_ID = "CACHE_CURRENT_ATT_FILE_BO_ID";
	public static final String CACHE_CURRENT_PERIOD_ID = "CACHE_CURRENT_PERIOD_ID";
	public static final String CACHE_PERSON_PERIOD_LIST = "CACHE_PERSON_PERIOD_LIST";
	public static final String CACHE_CURRENT_PERSON_PERIOD_ID = "CACHE_CURRENT_PERSON_PERIOD_ID";

	/**
	 * Rebuilds each entry from the four strings that cachePersonPeriodList writes: period id, key,
	 * start date and end date. The period id is parsed back to a long. The two dates are passed on
	 * as the strings that were stored. Each call returns new objects, so changing them does not
	 * change the cache.
	 */
	public static List<PerAttPeriod> getCachedPersonPeriodList(WTCPageCache cache) {
		List<Map<String, String>> list = cache.get(CACHE_PERSON_PERIOD_LIST, List.class);
		if (list == null) {
			return Collections.emptyList();
		}
		List<PerAttPeriod> result = new ArrayList<>(list.size());
		for (Map<String, String> map : list) {
			PerAttPeriod one = new PerAttPeriod();
			one.setPeriodId(Long.parseLong(map.get("periodId")));
			one.setKey(map.get("key"));
			one.setStartDate(map.get("startDate"));
			one.setEndDate(map.get("endDate"));
			result.add(one);
		}
		return result;
	}

	/**
	 * Each period is flattened into a map of strings, because the period id is converted with
	 * toString and both dates are taken from their string getters. A later put replaces the whole
	 * cached list.
	 */
	public static void cachePersonPeriodList(WTCPageCache cache, List<PerAttPeriod> personPeriodList) {
		List<Map<String, String>> list = new ArrayList<>(personPeriodList.size());
		for (PerAttPeriod perAttPeriod : personPeriodList) {
			Map<String, String> map = new HashMap<>(6);
			map.put("periodId", perAttPeriod.getPeriodId().toString());
			map.put("key", perAttPeriod.getKey());
			map.put("startDate", perAttPeriod.getStartDateStr());
			map.put("endDate", perAttPeriod.getEndDateStr());
			list.add(map);
		}
		cache.put(CACHE_PERSON_PERIOD_LIST, list);
	}

	public static void removeCachedCurrentPersonPeriodId(WTCPageCache cache) {
		cache.remove(CACHE_CURRENT_PERSON_PERIOD_ID);
	}

	public static String getCachedCurrentPersonPeriodId(WTCPageCache cache) {
		return cache.get(CACHE_CURRENT_PERSON_PERIOD_ID, String.class);
	}

	public static void cacheCurrentPersonPeriodId(WTCPageCache cache, String personPeriodId) {
		cache.put(CACHE_CURRENT_PERSON_PERIOD_ID, personPeriodId);
	}

	public static void removeCachedCurrentPeriodId(WTCPageCache cache) {
		cache.remove(CACHE_CURRENT_PERIOD_ID);
	}

	public static Long getCachedCurrentPeriodId(WTCPageCache cache) {
		return cache.get(CACHE_CURRENT_PERIOD_ID, Long.class);
	}

	public static void cacheCurrentPeriodId(WTCPageCache cache, Long periodId) {
		cache.put(CACHE_CURRENT_PERIOD_ID, periodId);
	}

	public static Long getCachedCurrentAttFileBoId(WTCPageCache cache) {
		return cache.get(CACHE_CURRENT_ATT_FILE_BO_ID, Long.class);
	}

	public static void cacheCurrentAttFileBoID(WTCPageCache cache, Long currentAttFileBoId) {
		cache.put(CACHE_CURRENT_ATT_FILE_BO_ID, currentAttFileBoId);
	}

	/**
	 * The cached list is returned as stored. When nothing is cached, an immutable empty list comes
	 * back, so callers must not add to the result.
	 */
	public static List<Long> getCachedAscVisibleAttFileBoIdList(WTCPageCache cache) {
		List<Long> list = cache.get(CACHE_ASC_VISIBLE_ATT_FILE_BO_ID_LIST, List.class);
		if (list == null) {
			return Collections.emptyList();
		}
		return list;
	}

	public static void cacheAscVisibleAttFileBoIdList(WTCPageCache cache, List<Long> ascVisibleAttFileBoId) {
		cache.put(CACHE_ASC_VISIBLE_ATT_FILE_BO_ID_LIST, ascVisibleAttFileBoId);
	}
}
