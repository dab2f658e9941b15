// Replacement of the outside module kd.hr.hbp: the data helper of one entity, reading and writing the host's store.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Metadata;
import kd.bos.host.Store;
import kd.bos.host.Values;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        // A form whose layout names another data entity (a bill form over a shared entity) reads that entity's rows.
        String dataEntity = kd.bos.host.Metadata.layout(entityName).getString("entity");
        this.entityName = dataEntity == null ? entityName : dataEntity;
    }

    // ---- whole rows (references read as rows): query, queryOne, load*

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = Store.load(entityName, filters);
        rows.sort(Store.order(orderBy));
        return rows.toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    public DynamicObject[] query(QFilter[] filters, String orderBy) {
        return query(null, filters, orderBy);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query(null, filters, null);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters, String orderBy) {
        DynamicObject[] rows = query(selectFields, filters, orderBy);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return queryOne(selectFields, filters, null);
    }

    public DynamicObject queryOne(String selectFields, QFilter filter) {
        return queryOne(selectFields, new QFilter[]{filter}, null);
    }

    /** The row with this id, or null. */
    public DynamicObject queryOne(String selectFields, Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject queryOne(Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject loadSingle(Object pk) {
        DynamicObject row = Store.find(entityName, pk);
        return row == null ? null : Values.copy(row);
    }

    public DynamicObject loadDynamicObject(QFilter... filters) {
        return queryOne(null, filters, null);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter... filters) {
        return query(null, filters, null);
    }

    public boolean isExists(QFilter... filters) {
        return !Store.load(entityName, filters).isEmpty();
    }

    public int count(String entityName, QFilter[] filters) {
        return Store.load(entityName, filters).size();
    }

    /** A new, empty row of the entity. */
    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(Metadata.type(entityName));
    }

    // ---- plain rows (the selected fields by name, references as ids): queryOriginal*

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return QueryServiceHelper.query(entityName, selectFields, filters);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter filter) {
        DynamicObjectCollection rows = Store.select(entityName, selectFields, new QFilter[]{filter}, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The plain row with this id, or null. */
    public DynamicObject queryOriginalOne(String selectFields, Object pk) {
        return queryOriginalOne(selectFields, new QFilter("id", "=", pk));
    }

    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.queryDataSet(algoKey, entityName, selectFields, filters, orderBy);
    }

    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters) {
        return queryDataSet(algoKey, selectFields, filters, null);
    }

    // ---- writes: each row is inserted or replaced by its id (new rows get ids)

    public DynamicObject[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            Store.save(entityName, row);
        }
        return rows;
    }

    public Object saveOne(DynamicObject row) {
        return Store.save(entityName, row);
    }

    public void update(DynamicObject[] rows) {
        save(rows);
    }

    public void updateOne(DynamicObject row) {
        Store.save(entityName, row);
    }

    public int deleteByFilter(QFilter[] filters) {
        return Store.delete(entityName, filters);
    }
}
