// Host platform stand-in: the form host: opens a form by its id from its layout, builds its model, view, controls and plug-ins, fires the host's events in the host's order, and runs operations.
package kd.bos.host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.ListFilterParameter;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportListModel;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.ReportView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.ListView;

public final class FormHost {

    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.field.", "kd.bos.form.container.",
            "kd.bos.form.chart.", "kd.bos.list.", "kd.bos.report.", "kd.bos.ext.form.control.", "kd.bos.ext.hr.ruleengine.controls."};

    private final JSONObject layout;
    private final String entity;
    private final FormView view;
    private final List<Object> plugins = new ArrayList<>();
    private DynamicObjectCollection listRows = new DynamicObjectCollection();
    private List<IListColumn> listColumns = new ArrayList<>();
    private List<AbstractReportColumn> reportColumns = new ArrayList<>();

    private FormHost(JSONObject layout, String entity, FormView view) {
        this.layout = layout;
        this.entity = entity;
        this.view = view;
    }

    /** Opens a form as the host does: a list where the parameter is a list's, the row of its pk where it has one, else new data. */
    public static IFormView open(FormShowParameter parameter) {
        return open(parameter, null);
    }

    /** Opens the form of that id on new data. */
    public static IFormView open(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return open(parameter);
    }

    /** The host of an open view. */
    public static FormHost of(IFormView view) {
        return ((FormView) view).getHost();
    }

    private static IFormView open(FormShowParameter parameter, FormView parent) {
        passThroughJson(parameter);
        if (parent != null) {
            parameter.setParentFormId(parent.getFormShowParameter().getFormId());
        }
        if (parameter.getStatus() == null) {
            // As the host: a form opens new data as ADDNEW, a bill's row as EDIT, unless the caller says otherwise.
            parameter.setStatus(parameter instanceof BillShowParameter && ((BillShowParameter) parameter).getPkId() != null
                    ? kd.bos.bill.OperationStatus.EDIT : kd.bos.bill.OperationStatus.ADDNEW);
        }
        boolean list = parameter instanceof ListShowParameter;
        String formId = list ? ((ListShowParameter) parameter).getBillFormId() : parameter.getFormId();
        JSONObject layout = Metadata.layout(formId);
        String entity = layout.getString("entity") == null ? formId : layout.getString("entity");
        AbstractFormDataModel model = new FormDataModel(data(parameter, entity));
        JSONObject defaults = layout.getJSONObject("defaults");
        if (defaults != null && !(parameter instanceof BillShowParameter && ((BillShowParameter) parameter).getPkId() != null)) {
            // New data gets the default values of the form's fields (layout "defaults" {field: value}).
            defaults.forEach(model.getDataEntity()::set);
        }
        String app = layout.getString("appparam");
        if (app != null) {
            // An app's parameter form (layout "appparam": the app) opens on the app's parameters for the current org.
            AppParam appParam = new AppParam(AppMetadataCache.getAppInfo(app).getId(), RequestContext.get().getOrgId());
            for (String key : layout.getJSONObject("fields").keySet()) {
                Object value = SystemParamServiceHelper.loadAppParameterFromCache(appParam, key);
                if (value != null) {
                    model.getDataEntity().set(key, value);
                }
            }
        }
        if (parameter instanceof ReportShowParameter && ((ReportShowParameter) parameter).getQueryParam() != null) {
            // A report opened with a filter (a drill-down) starts with the filter's values in its fields.
            for (FilterItemInfo item : ((ReportShowParameter) parameter).getQueryParam().getFilter().getFilterItems()) {
                model.getDataEntity().set(item.getPropName(), linkRow(layout, item.getPropName(), item.getValue()));
            }
        }
        model.beginInit();
        FormView view = list ? new ListView((ListShowParameter) parameter, model, parent)
                : parameter instanceof ReportShowParameter ? new ReportView(parameter, model, parent)
                : new kd.bos.mvc.form.FormView(parameter, model, parent);
        FormHost host = new FormHost(layout, entity, view);
        view.setHost(host);
        JSONObject controls = layout.getJSONObject("controls");
        if (controls != null) {
            controls.forEach((key, type) -> view.addControl(control(key, type)));
        }
        List<Object> pluginNames = layout.getJSONArray(list ? "listplugins" : "plugins");
        for (Object name : pluginNames == null ? new ArrayList<>() : pluginNames) {
            Object plugin = create(String.valueOf(name));
            call(plugin, "setView", view);
            host.plugins.add(plugin);
        }
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(host, parameter);
        host.fire("preOpenForm", preOpen);
        host.fire("initialize");
        host.fire("registerListener", new EventObject(view));
        host.fire(parameter instanceof BillShowParameter && ((BillShowParameter) parameter).getPkId() != null
                ? "afterLoadData" : "afterCreateNewData", new EventObject(model));
        model.endInit();
        model.setValueListener(host::propertyChanged);
        host.fire("beforeBindData", new EventObject(view));
        host.fire("afterBindData", new EventObject(view));
        if (list) {
            host.loadList();
        }
        return view;
    }

    /** A multi-basedata field (layout type "mulbasedata") given one id holds it as its link row (fbasedataid); other values stay. */
    private static Object linkRow(JSONObject layout, String key, Object value) {
        Object spec = layout.getJSONObject("fields") == null ? null : layout.getJSONObject("fields").get(key);
        if (!(spec instanceof JSONObject) || !"mulbasedata".equals(((JSONObject) spec).getString("type")) || value instanceof DynamicObjectCollection) {
            return value;
        }
        DynamicObjectType type = new DynamicObjectType(key);
        type.addProperty(new BasedataProp("fbasedataid", ((JSONObject) spec).getString("entity")));
        DynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(type, null);
        DynamicObject row = rows.addNew();
        row.set("fbasedataid", value);
        row.set("fbasedataid_id", value);
        return rows;
    }

    /** Custom parameters reach the opened form as the host passes them, through JSON. */
    private static void passThroughJson(FormShowParameter parameter) {
        Map<String, Object> params = JSON.parseObject(JSON.toJSONString(parameter.getCustomParams()));
        parameter.getCustomParams().clear();
        parameter.getCustomParams().putAll(params);
    }

    private static DynamicObject data(FormShowParameter parameter, String entity) {
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        DynamicObject stored = pk == null ? null : Store.find(entity, pk);
        return stored == null ? new DynamicObject(Metadata.type(entity)) : Values.copy(stored);
    }

    /** A control of the layout: its type's simple name, or {"type": ..., "items": {key: type}} for a container and its items. */
    private static Control control(String key, Object spec) {
        if (!(spec instanceof JSONObject)) {
            return control(key, String.valueOf(spec));
        }
        Control control = control(key, ((JSONObject) spec).getString("type"));
        JSONObject items = ((JSONObject) spec).getJSONObject("items");
        if (items != null) {
            items.forEach((itemKey, itemSpec) -> ((kd.bos.form.container.Container) control).getItems().add(control(itemKey, itemSpec)));
        }
        return control;
    }

    private static Control control(String key, String type) {
        for (String pkg : CONTROL_PACKAGES) {
            try {
                return (Control) Class.forName(pkg + type).getConstructor(String.class).newInstance(key);
            } catch (ClassNotFoundException e) {
                continue;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(type, e);
            }
        }
        throw new IllegalStateException("no control type " + type);
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className, e);
        }
    }

    /** Calls a plug-in's event method of that name that takes the arguments, where it has one. */
    private static Object call(Object target, String name, Object... args) {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && accepts(method, args)) {
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException) {
                        throw (RuntimeException) e.getCause();
                    }
                    throw new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    private static boolean accepts(Method method, Object[] args) {
        Class<?>[] types = method.getParameterTypes();
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /** Fires an event on every plug-in of the form, in the order of the layout. */
    public void fire(String event, Object... args) {
        for (Object plugin : new ArrayList<>(plugins)) {
            call(plugin, event, args);
        }
    }

    public FormView getView() {
        return view;
    }

    public List<Object> getPlugins() {
        return plugins;
    }

    private void propertyChanged(String key, Object oldValue, Object newValue, int rowIndex) {
        DynamicObject data = view.getModel().getDataEntity();
        Object property = data.getDataEntityType().getProperty(key);
        if (property == null) {
            property = new kd.bos.dataentity.metadata.dynamicobject.DynamicProperty(key);
        }
        fire("propertyChanged", new PropertyChangedArgs((kd.bos.dataentity.metadata.IDataEntityProperty) property,
                new ChangeData(data, rowIndex, texts(key, oldValue), texts(key, newValue))));
    }

    /** A multi-language field (layout kind "multilang") is heard as its texts: a row a language, "localeid" and the field's text. */
    private Object texts(String key, Object value) {
        boolean multilang = "multilang".equals(layout.getJSONObject("fields") == null ? null : layout.getJSONObject("fields").get(key));
        JSONObject entries = layout.getJSONObject("entries");
        for (String entry : entries == null ? new java.util.HashSet<String>() : entries.keySet()) {
            multilang |= "multilang".equals(entries.getJSONObject(entry).getJSONObject("fields").get(key));
        }
        if (!multilang) {
            return value;
        }
        kd.bos.dataentity.entity.LocaleDynamicObjectCollection texts = new kd.bos.dataentity.entity.LocaleDynamicObjectCollection();
        if (value != null && !String.valueOf(value).isEmpty()) {
            DynamicObject text = new DynamicObject(new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(key));
            text.set("localeid", kd.bos.context.RequestContext.get().getLang().getLocale().toString());
            text.set(key, String.valueOf(value));
            texts.add(text);
        }
        return texts;
    }

    /** The user selects a page of a tab (or the client shows the page made active): the tab's select listeners hear it. */
    public void selectTab(String tabKey, String pageKey) {
        kd.bos.form.container.Tab tab = view.getControl(tabKey);
        tab.activeTab(pageKey);
        for (kd.bos.form.control.events.TabSelectListener listener : new ArrayList<>(tab.getTabSelectListeners())) {
            listener.tabSelected(new kd.bos.form.control.events.TabSelectEvent(tab, pageKey));
        }
    }

    /** The user clicks a control: beforeClick, then the click listeners that plug-ins registered on it. */
    public void click(String key) {
        Control control = view.getControl(key);
        BeforeClickEvent before = new BeforeClickEvent(control);
        List<ClickListener> listeners = new ArrayList<>(control.getClickListeners());
        for (ClickListener listener : listeners) {
            listener.beforeClick(before);
        }
        if (before.isCancel()) {
            return;
        }
        for (ClickListener listener : listeners) {
            listener.click(new EventObject(control));
        }
        String operation = operationOf(key);
        if (operation != null) {
            view.invokeOperation(operation);
        }
    }

    /** The user clicks an item of a toolbar: its listeners' beforeItemClick (a cancel stops it) and itemClick, then the item's operation. */
    public void itemClick(String toolbarKey, String itemKey) {
        String operation = operationOf(itemKey);
        Toolbar toolbar = view.getControl(toolbarKey);
        BeforeItemClickEvent before = new BeforeItemClickEvent(toolbar, itemKey, operation);
        List<ItemClickListener> listeners = new ArrayList<>(toolbar.getItemClickListeners());
        for (ItemClickListener listener : listeners) {
            listener.beforeItemClick(before);
        }
        if (before.isCancel()) {
            return;
        }
        // An entry operation (deleteentry, moveentryup, moveentrydown) changes the grid's rows before itemClick is heard.
        boolean entryOperation = operation != null && entryOperation(operation) != null;
        if (entryOperation) {
            view.invokeOperation(operation);
        }
        for (ItemClickListener listener : listeners) {
            listener.itemClick(new ItemClickEvent(toolbar, itemKey, operation));
        }
        if (operation != null && !entryOperation) {
            view.invokeOperation(operation);
        }
    }

    /** The entry (the layout's "entry") of an operation of type deleteentry, moveentryup or moveentrydown, else null. */
    private String entryOperation(String key) {
        JSONObject operation = layout.getJSONObject("operations").getJSONObject(key);
        return operation.getString("type") != null && operation.getString("type").matches("deleteentry|moveentryup|moveentrydown")
                ? operation.getString("entry") : null;
    }

    /** Deletes the entry grid's selected rows, or moves each one row up or down (the selection follows the rows). */
    private void runEntryOperation(String type, String entryKey) {
        kd.bos.form.control.EntryGrid grid = view.getControl(entryKey);
        int[] rows = grid.getSelectRows();
        if ("deleteentry".equals(type)) {
            view.getModel().deleteEntryRows(entryKey, rows);
            grid.selectRows();
            return;
        }
        DynamicObjectCollection entry = view.getModel().getEntryEntity(entryKey);
        int step = "moveentryup".equals(type) ? -1 : 1;
        int[] original = rows.clone();
        java.util.Arrays.sort(original);
        int[] sorted = original.clone();
        for (int i = 0; i < sorted.length; i++) {
            int at = step < 0 ? i : sorted.length - 1 - i;
            int to = sorted[at] + step;
            if (to >= 0 && to < entry.size() && (at + step < 0 || at + step >= sorted.length || sorted[at + step] != to)) {
                java.util.Collections.swap(entry, sorted[at], to);
                sorted[at] = to;
            }
        }
        int[] moved = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
            moved[i] = sorted[java.util.Arrays.binarySearch(original, rows[i])];
        }
        grid.selectRows(moved);
    }

    private String operationOf(String key) {
        // A button whose metadata a plug-in replaced (updateControlMetadata) runs the operation named there.
        Map<String, Object> metadata = view.getControlMetadata(key);
        if (metadata != null && metadata.get("operationKey") != null) {
            return String.valueOf(metadata.get("operationKey"));
        }
        JSONObject operations = layout.getJSONObject("operations");
        return operations != null && operations.containsKey(key) ? key : null;
    }

    /** The user clicks a row of a list: it becomes the selection, and the list's plug-ins hear the click (listRowClick). */
    public void clickRow(Object primaryKeyValue) {
        selectRows(primaryKeyValue);
        fire("listRowClick", new kd.bos.list.events.ListRowClickEvent(view, new ListSelectedRow(primaryKeyValue)));
    }

    /** The user selects rows of a list. */
    public void selectRows(Object... primaryKeyValues) {
        ((BillList) view.getControl("billlistap")).selectRows(primaryKeyValues);
    }

    /**
     * The user opens a basedata field's selection list (row: its entry row; 0 for a header field):
     * the field's beforeF7Select listeners (a cancel keeps it shut: null), then the list of the
     * field's entity with the filters they set; gives the list's view.
     */
    public IFormView f7(String fieldKey, int row) {
        DynamicObject data = view.getModel().getDataEntity();
        kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type = data.getDataEntityType();
        String refEntity = Metadata.refEntity(type, fieldKey);
        Object value = refEntity != null ? data.get(fieldKey) : null;
        for (Object property : refEntity != null ? new ArrayList<>() : new ArrayList<>(type.getProperties())) {
            if (refEntity == null && property instanceof kd.bos.entity.property.EntryProp
                    && Metadata.refEntity(((kd.bos.entity.property.EntryProp) property).getDynamicCollectionItemPropertyType(), fieldKey) != null) {
                refEntity = Metadata.refEntity(((kd.bos.entity.property.EntryProp) property).getDynamicCollectionItemPropertyType(), fieldKey);
                value = view.getModel().getValue(fieldKey, row);
            }
        }
        Object spec = layout.getJSONObject("fields") == null ? null : layout.getJSONObject("fields").get(fieldKey);
        if (spec instanceof JSONObject && "mulbasedata".equals(((JSONObject) spec).getString("type"))) {
            // A multi-basedata field: its value is the rows chosen so far (none: an empty collection).
            refEntity = ((JSONObject) spec).getString("entity");
            value = data.get(fieldKey) instanceof MulBasedataDynamicObjectCollection ? data.get(fieldKey)
                    : new MulBasedataDynamicObjectCollection();
        }
        ListShowParameter list = new ListShowParameter();
        list.setFormId("bos_listf7");
        list.setBillFormId(refEntity);
        kd.bos.form.field.events.BeforeF7SelectEvent event = new kd.bos.form.field.events.BeforeF7SelectEvent(view.getControl(fieldKey),
                new kd.bos.dataentity.metadata.dynamicobject.DynamicProperty(fieldKey), row, "click", value, list);
        for (kd.bos.form.field.events.BeforeF7SelectListener listener
                : new ArrayList<>(((kd.bos.form.field.BasedataEdit) view.getControl(fieldKey)).getBeforeF7SelectListeners())) {
            listener.beforeF7Select(event);
        }
        if (event.isCancel()) {
            return null;
        }
        List<QFilter> filters = new ArrayList<>(list.getListFilterParameter().getQFilters());
        filters.addAll(event.getCustomQFilters());
        list.getListFilterParameter().setQFilters(filters);
        view.showForm(list);
        return view.getView(list.getPageId());
    }

    /** The user answers a message box: its listener's plug-in gets the answer. */
    public void answer(FormView.MessageBox box, MessageBoxResult result) {
        ConfirmCallBackListener listener = box.getListener();
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(view, listener.getCallBackId(), result);
        if (listener.getPlugin() != null) {
            call(listener.getPlugin(), "confirmCallBack", event);
        } else {
            fire("confirmCallBack", event);
        }
    }

    /**
     * Runs an operation as the host does: beforeDoOperation (a cancel stops it), the operation's
     * plug-ins and validators (a data entity with an error is left out; none left stops it), the
     * save or delete in the store, then afterDoOperation.
     */
    public OperationResult invokeOperation(String key) {
        JSONObject declared = layout.getJSONObject("operations") == null ? null : layout.getJSONObject("operations").getJSONObject(key);
        // A "donothing" operation reaches the plug-ins as the host's Donothing kind.
        FormOperate operate = declared != null && "donothing".equals(declared.getString("type"))
                ? new kd.bos.entity.operate.Donothing(key) : new FormOperate(key);
        ListSelectedRowCollection selected = view instanceof ListView ? ((ListView) view).getSelectedRows() : new ListSelectedRowCollection();
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, selected);
        fire("beforeDoOperation", before);
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            return result;
        }
        JSONObject operation = layout.getJSONObject("operations") == null ? null : layout.getJSONObject("operations").getJSONObject(key);
        String type = operation == null || operation.getString("type") == null ? key : operation.getString("type");
        if ("close".equals(type)) {
            // The host's close operation closes the form.
            view.close();
            return result;
        }
        if (operation != null && entryOperation(key) != null) {
            runEntryOperation(type, entryOperation(key));
            fire("afterDoOperation", new AfterDoOperationEventArgs(operate, result));
            return result;
        }
        List<DynamicObject> data = new ArrayList<>();
        if (view instanceof ListView) {
            for (ListSelectedRow row : selected) {
                DynamicObject stored = Store.find(entity, row.getPrimaryKeyValue());
                if (stored != null) {
                    data.add(Values.copy(stored));
                }
            }
        } else {
            data.add(view.getModel().getDataEntity());
        }
        try {
            run(key, type, operation, data, result);
        } catch (KDBizException e) {
            OperateErrorInfo error = new OperateErrorInfo();
            error.setMessage(e.getMessage());
            result.getAllErrorInfo().add(error);
        }
        for (OperateErrorInfo error : result.getAllErrorInfo()) {
            view.showErrorNotification(error.getMessage());
        }
        fire("afterDoOperation", new AfterDoOperationEventArgs(operate, result));
        return result;
    }

    private void run(String key, String type, JSONObject operation, List<DynamicObject> data, OperationResult result) {
        List<Object> opPlugins = new ArrayList<>();
        List<Object> names = operation == null || operation.getJSONArray("plugins") == null ? new ArrayList<>() : operation.getJSONArray("plugins");
        for (Object name : names) {
            opPlugins.add(create(String.valueOf(name)));
        }
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        for (Object plugin : opPlugins) {
            call(plugin, "onPreparePropertys", prepare);
            call(plugin, "onAddValidators", validators);
        }
        Map<Object, DynamicObject> passed = new LinkedHashMap<>();
        data.forEach(row -> passed.put(row.getPkValue(), row));
        for (AbstractValidator validator : validators.getValidators()) {
            ExtendedDataEntity[] entities = passed.values().stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
            if (entities.length == 0) {
                break;
            }
            validator.run(entities, result);
            for (OperateErrorInfo error : result.getAllErrorInfo()) {
                passed.remove(error.getPkValue());
            }
        }
        if (passed.isEmpty() && !data.isEmpty()) {
            return;
        }
        DynamicObject[] entities = passed.values().toArray(new DynamicObject[0]);
        for (DynamicObject row : entities) {
            // A new bill that the operation stores gets its id first, as the host's save does: op plug-ins read it.
            if (!"delete".equals(type) && !"donothing".equals(type) && (row.getPkValue() == null || Values.same(row.getPkValue(), 0L))) {
                row.set("id", Store.nextId());
            }
        }
        BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(key, entities);
        for (Object plugin : opPlugins) {
            call(plugin, "beginOperationTransaction", begin);
        }
        // As the host: submit marks the bill submitted ("B"), submiteffect and audit make it audited, effective ("C").
        String status = "submit".equals(type) ? "B" : "submiteffect".equals(type) || "audit".equals(type) ? "C" : null;
        for (DynamicObject row : entities) {
            if (status != null) {
                row.set("status", status);
            }
            if ("delete".equals(type)) {
                Store.delete(entity, new QFilter("id", "=", row.getPkValue()));
            } else if ("save".equals(type) && layout.getString("appparam") != null) {
                saveAppParameters(row);
            } else if (!"donothing".equals(type)) {
                Store.save(entity, row);
            }
        }
        for (Object plugin : opPlugins) {
            call(plugin, "endOperationTransaction", begin);
            call(plugin, "afterExecuteOperationTransaction", begin);
        }
    }

    /** A parameter form's save writes the form's fields into the app's parameters for the current org (its row, made where it has none). */
    private void saveAppParameters(DynamicObject data) {
        String appId = AppMetadataCache.getAppInfo(layout.getString("appparam")).getId();
        long org = RequestContext.get().getOrgId();
        List<DynamicObject> rows = Store.load(SystemParamServiceHelper.ENTITY, new QFilter("appid", "=", appId), new QFilter("org", "=", org));
        DynamicObject parameters = rows.isEmpty() ? new DynamicObject(Metadata.type(SystemParamServiceHelper.ENTITY)) : rows.get(0);
        parameters.set("appid", appId);
        parameters.set("org", org);
        layout.getJSONObject("fields").keySet().forEach(key -> parameters.set(key, data.get(key)));
        Store.save(SystemParamServiceHelper.ENTITY, parameters);
    }

    /**
     * A list's rows as the host gets them: its columns (the layout's "listcolumns") through
     * beforeCreateListColumns, its filters and order through setFilter, then the data provider
     * (a plug-in's, from beforeCreateListDataProvider, or the host's own).
     */
    public void loadList() {
        List<IListColumn> columns = new ArrayList<>();
        List<Object> keys = layout.getJSONArray("listcolumns") == null ? new ArrayList<>() : layout.getJSONArray("listcolumns");
        keys.forEach(key -> columns.add(new ListColumn(String.valueOf(key))));
        BeforeCreateListColumnsArgs columnsArgs = new BeforeCreateListColumnsArgs(view, columns);
        fire("beforeCreateListColumns", columnsArgs);
        listColumns = columnsArgs.getListColumns();
        // As the host: the list's data provider is made when the list is, before its filters are asked for.
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(view);
        fire("beforeCreateListDataProvider", providerArgs);
        ListFilterParameter filterParameter = ((ListShowParameter) view.getFormShowParameter()).getListFilterParameter();
        List<QFilter> filters = new ArrayList<>(filterParameter.getQFilters());
        if (filterParameter.getFilter() != null) {
            filters.add(filterParameter.getFilter());
        }
        SetFilterEvent filterEvent = new SetFilterEvent(view, filters,
                filterParameter.getOrderBy() == null ? layout.getString("orderby") : filterParameter.getOrderBy());
        fire("setFilter", filterEvent);
        ListDataProvider provider = providerArgs.getListDataProvider() == null ? new ListDataProvider() : providerArgs.getListDataProvider();
        provider.setEntityId(entity);
        provider.setQFilters(filterEvent.getMergeQFilters());
        provider.setOrderBy(filterEvent.getOrderBy());
        listRows = provider.getData(0, 0);
    }

    /** The rows the list shows. */
    public DynamicObjectCollection getListRows() {
        return listRows;
    }

    /** The columns the list shows, as its plug-ins left them. */
    public List<IListColumn> getListColumns() {
        return listColumns;
    }

    /** The user clicks a hyperlink of a list's row: the row gets the focus. */
    public void listHyperLinkClick(String fieldName, int rowIndex) {
        DynamicObject row = listRows.get(rowIndex);
        ((ListView) view).getBillList().focus(row.getPkValue());
        BillListHyperLinkClickEvent event = new BillListHyperLinkClickEvent(view, fieldName, rowIndex, row,
                new ListSelectedRow(row.getPkValue()));
        HyperLinkClickArgs args = new HyperLinkClickArgs(view, event);
        fire("billListHyperLinkClick", args);
        if (!args.isCancel()) {
            // Unless cancelled, the list opens the row's bill form: beforeShowBill may change its parameter.
            BillShowParameter bill = new BillShowParameter();
            bill.setFormId(((ListShowParameter) view.getFormShowParameter()).getBillFormId());
            bill.setPkId(row.getPkValue());
            fire("beforeShowBill", new kd.bos.list.events.BeforeShowBillFormEvent(view, bill));
            view.showForm(bill);
        }
    }

    /**
     * A report's query as the host runs it: the filter from the form's values, verifyQuery (false
     * stops it) and beforeQuery on the form's plug-ins, then the layout's "query" plug-in, batch by
     * batch where it asks for batches (queryBatchBy), its rows into the report list, its columns, then afterQuery.
     */
    public void query() throws Throwable {
        ReportQueryParam param = ((ReportView) view).getQueryParam();
        FilterInfo filter = new FilterInfo();
        DynamicObject values = view.getModel().getDataEntity();
        values.getValues().keySet().forEach(key -> filter.addFilterItem(key, chosen(values.get(key))));
        param.setFilter(filter);
        for (Object plugin : plugins) {
            if (Boolean.FALSE.equals(call(plugin, "verifyQuery", param))) {
                return;
            }
        }
        fire("beforeQuery", param);
        AbstractReportListDataPlugin query = (AbstractReportListDataPlugin) create(layout.getString("query"));
        query.setQueryParam(param);
        ReportListModel rows = reportList().getReportModel();
        rows.clear();
        rows.setRowType(new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(view.getFormShowParameter().getFormId()));
        DataSet batches = query.queryBatchBy(param);
        if (batches == null) {
            rows.addData(query.query(param, null));
        } else {
            int size = Math.max(1, param.byBatchInfo().getCountPerBatch());
            List<Row> batch = new ArrayList<>();
            int index = 0;
            for (Row row : batches) {
                batch.add(row);
                if (batch.size() == size) {
                    param.byBatchInfo().setCurrentBatch(index++, batch);
                    rows.addData(query.query(param, null));
                    batch = new ArrayList<>();
                }
            }
            if (!batch.isEmpty() || index == 0) {
                param.byBatchInfo().setCurrentBatch(index, batch);
                rows.addData(query.query(param, null));
            }
        }
        // The columns after the data, as the host asks for them: the query plug-in builds them from what its query read.
        reportColumns = query.getColumns(designedColumns());
        fire("afterQuery", param);
    }

    /** A multi-basedata field's value reaches a report's filter as the rows chosen, not as its link rows. */
    private static Object chosen(Object value) {
        if (!(value instanceof MulBasedataDynamicObjectCollection)) {
            return value;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        ((DynamicObjectCollection) value).forEach(link -> rows.add(link.getDynamicObject("fbasedataid")));
        return rows;
    }

    /**
     * The user clicks a hyperlink in a row of a report list (its rows numbered as the host shows them, from 1)
     * or an entry grid (from 0): the control's hyperlink listeners hear it.
     */
    @SuppressWarnings("unchecked")
    public void hyperLinkClick(String controlKey, String fieldName, int rowIndex) {
        Control control = view.getControl(controlKey);
        DynamicObject row = control instanceof ReportList ? ((ReportList) control).getReportModel().getRowData(rowIndex - 1)
                : view.getModel().getEntryEntity(controlKey).get(rowIndex);
        HyperLinkClickEvent event = new HyperLinkClickEvent(control, fieldName, rowIndex, row);
        for (HyperLinkClickListener listener : new ArrayList<>((List<HyperLinkClickListener>) call(control, "getHyperClickListeners"))) {
            listener.hyperLinkClick(event);
        }
    }

    /** The report list's columns as the layout designs them, in order ("reportcolumns": [{"key": k, "type": "ReportOperationColumn"}, {"key": k2}, ...]). */
    private List<AbstractReportColumn> designedColumns() {
        List<AbstractReportColumn> columns = new ArrayList<>();
        com.alibaba.fastjson.JSONArray designed = layout.getJSONArray("reportcolumns");
        for (int i = 0; designed != null && i < designed.size(); i++) {
            JSONObject one = designed.getJSONObject(i);
            AbstractReportColumn column = "ReportOperationColumn".equals(one.getString("type"))
                    ? new kd.bos.report.ReportOperationColumn() : new kd.bos.entity.report.ReportColumn();
            column.setFieldKey(one.getString("key"));
            columns.add(column);
        }
        return columns;
    }

    /** The columns the report's query plug-in gave. */
    public List<AbstractReportColumn> getReportColumns() {
        return reportColumns;
    }

    private ReportList reportList() {
        JSONObject controls = layout.getJSONObject("controls");
        for (String key : controls.keySet()) {
            if (view.getControl(key) instanceof ReportList) {
                return view.getControl(key);
            }
        }
        throw new IllegalStateException("the report has no ReportList");
    }

    /** A form opened from this one. */
    public IFormView showForm(FormShowParameter parameter) {
        return open(parameter, view);
    }

    /**
     * The user closes the form: beforeClosed (a cancel keeps it open); where the user changed a value
     * (skipNoField: only in a field shown by a control, an entry's by its grid) the host asks first
     * and the form stays open; else it closes.
     */
    public void userClose() {
        kd.bos.form.events.BeforeClosedEvent event = new kd.bos.form.events.BeforeClosedEvent(view);
        fire("beforeClosed", event);
        if (event.isCancel()) {
            return;
        }
        if (changed(view.getModel().getDataEntity(), null, event.isSkipNoField())) {
            view.showConfirm("检测到您有更改内容，是否不保存直接退出？", kd.bos.form.MessageBoxOptions.YesNo);
            return;
        }
        view.close();
    }

    private boolean changed(DynamicObject row, String entry, boolean skipNoField) {
        for (kd.bos.dataentity.metadata.IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            if (property instanceof kd.bos.entity.property.EntryProp) {
                for (DynamicObject one : row.getDynamicObjectCollection(property.getName())) {
                    if (changed(one, property.getName(), skipNoField)) {
                        return true;
                    }
                }
            } else if (row.getDataEntityState().isBizChanged(property.getOrdinal())
                    && (!skipNoField || view.getControl(entry == null ? property.getName() : entry) != null)) {
                return true;
            }
        }
        return false;
    }

    /** This form closed: the parent's plug-in named by the close callback gets the returned data. */
    public void closed() {
        FormView parent = (FormView) view.getParentView();
        CloseCallBack callBack = view.getFormShowParameter().getCloseCallBack();
        if (parent == null || callBack == null) {
            return;
        }
        ClosedCallBackEvent event = new ClosedCallBackEvent(parent, callBack.getActionId(), view.getReturnData());
        FormHost parentHost = parent.getHost();
        for (Object plugin : parentHost.plugins) {
            if (plugin == callBack.getPlugin() || plugin.getClass().getName().equals(callBack.getClassName())) {
                call(plugin, "closedCallBack", event);
            }
        }
    }
}
