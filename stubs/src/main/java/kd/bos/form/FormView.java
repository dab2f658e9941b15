// Host platform stand-in: a form's view that keeps what it shows (notifications, messages, opened forms, ...) for a caller to read.
package kd.bos.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.mvc.form.ClientViewProxy;

public class FormView implements IFormView {

    private static final Map<String, IFormView> VIEWS = new ConcurrentHashMap<>();

    private final FormShowParameter formShowParameter;
    private final IDataModel model;
    private final IFormView parentView;
    private final IPageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new ConcurrentHashMap<>();
    private final List<String> tipNotifications = new ArrayList<>();
    private final List<String> errorNotifications = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> downloads = new ArrayList<>();
    private final List<String> updatedKeys = new ArrayList<>();
    private final List<String> invokedOperations = new ArrayList<>();
    private final List<String> successNotifications = new ArrayList<>();
    private final List<MessageBox> messageBoxes = new ArrayList<>();
    private final Map<String, Boolean> visible = new ConcurrentHashMap<>();
    private final Map<String, Boolean> enable = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new LinkedHashMap<>();
    private final ClientViewProxy clientViewProxy = new ClientViewProxy();
    private int viewUpdates;
    private Object returnData;
    private boolean closed;
    private kd.bos.host.FormHost host;

    /** Opens a view of the form that the parameter names (its page id given, or a new one) over a model. */
    public FormView(FormShowParameter formShowParameter, IDataModel model, IFormView parentView) {
        this.formShowParameter = formShowParameter;
        this.model = model;
        this.parentView = parentView;
        if (formShowParameter.getPageId() == null) {
            formShowParameter.setPageId(UUID.randomUUID().toString().replace("-", ""));
        }
        VIEWS.put(formShowParameter.getPageId(), this);
    }

    /** The form host that runs this view's child forms, operations and callbacks (none: the view only keeps what it is asked). */
    public void setHost(kd.bos.host.FormHost host) {
        this.host = host;
    }

    public kd.bos.host.FormHost getHost() {
        return host;
    }

    /** Adds a control, as the form's layout has it. */
    public void addControl(Control control) {
        control.setView(this);
        controls.put(control.getKey(), control);
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public String getEntityId() {
        DynamicObject data = model == null ? null : model.getDataEntity();
        return data == null || data.getDataEntityType() == null ? formShowParameter.getFormId() : data.getDataEntityType().getName();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public <T> T getService(Class<T> type) {
        for (Object service : new Object[]{pageCache, model, clientViewProxy, this}) {
            if (type.isInstance(service)) {
                return type.cast(service);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public IFormView getView(String pageId) {
        return pageId == null ? null : VIEWS.get(pageId);
    }

    @Override
    public void showTipNotification(String message) {
        // Unlike the platform's view, which shows the tip to the user, this stub only adds the
        // message to a list for a caller to read.
        tipNotifications.add(message);
    }

    @Override
    public void showErrorNotification(String message) {
        errorNotifications.add(message);
    }

    @Override
    public void showMessage(String message) {
        messages.add(message);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        // Unlike the platform, which opens the form, this stub records the parameter and hands it
        // on only when a host has been set; without a host, no form opens.
        shownForms.add(parameter);
        if (host != null) {
            host.showForm(parameter);
        }
    }

    @Override
    public void download(String url) {
        downloads.add(url);
    }

    @Override
    public void updateView(String key) {
        updatedKeys.add(key);
    }

    @Override
    public void invokeOperation(String operateKey) {
        invokedOperations.add(operateKey);
        if (host != null) {
            host.invokeOperation(operateKey);
        }
    }

    /** The stand-in's views keep what they show themselves: nothing waits to be sent. */
    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    @Override
    public void close() {
        closed = true;
        VIEWS.remove(getPageId());
        if (host != null) {
            host.closed();
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            // Unlike the platform's view, which changes the controls on the client, this stub only
            // records the flag for each key.
            this.visible.put(key, Boolean.TRUE.equals(visible));
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            this.enable.put(key, Boolean.TRUE.equals(enable));
        }
    }

    @Override
    public void setStatus(OperationStatus status) {
        formShowParameter.setStatus(status);
    }

    @Override
    public void updateView() {
        // Unlike the platform's view, which sends the refreshed view to the client, this stub only
        // counts the call.
        viewUpdates++;
    }

    @Override
    public void showSuccessNotification(String message) {
        successNotifications.add(message);
    }

    @Override
    public void showTipNotification(String message, int milliseconds) {
        // The platform shows the tip for the given milliseconds, but this stub ignores the
        // duration and only records the message, as the one-argument overload does.
        tipNotifications.add(message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options) {
        messageBoxes.add(new MessageBox(message, options, new ArrayList<>(), MessageTypes.Default, null));
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        messageBoxes.add(new MessageBox(message, options, new ArrayList<>(), MessageTypes.Default, listener));
    }

    @Override
    public void showMessage(String message, List<MessageBoxLink> links, MessageTypes type, ConfirmCallBackListener listener) {
        messageBoxes.add(new MessageBox(message, MessageBoxOptions.OK, links, type, listener));
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.put(key, metadata);
    }

    @Override
    public void createControlIndex(List<Control> controls) {
        for (Control control : controls) {
            addControl(control);
            if (control instanceof Container) {
                createControlIndex(((Container) control).getItems());
            }
        }
    }

    /** Whether the control of that key is shown (a control not hidden is). */
    public boolean isVisible(String key) {
        return visible.getOrDefault(key, Boolean.TRUE);
    }

    /** Whether the control of that key may be edited, where a plug-in said so (else null: as the layout has it). */
    public Boolean isEnable(String key) {
        return enable.get(key);
    }

    public List<String> getSuccessNotifications() {
        return successNotifications;
    }

    /** The message boxes shown, in order. */
    public List<MessageBox> getMessageBoxes() {
        return messageBoxes;
    }

    /** The metadata of a control as a plug-in last replaced it, or null. */
    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key);
    }

    public ClientViewProxy getClientViewProxy() {
        return clientViewProxy;
    }

    /** How many times the whole view was shown again. */
    public int getViewUpdates() {
        return viewUpdates;
    }

    public List<String> getTipNotifications() {
        return tipNotifications;
    }

    public List<String> getErrorNotifications() {
        return errorNotifications;
    }

    public List<String> getMessages() {
        return messages;
    }

    /** The forms it was asked to open, in order. */
    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getDownloads() {
        return downloads;
    }

    public List<String> getUpdatedKeys() {
        return updatedKeys;
    }

    public List<String> getInvokedOperations() {
        return invokedOperations;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    /** A message box shown: its text, buttons, links, kind, and whom its answer goes to. */
    public static class MessageBox {

        private final String message;
        private final MessageBoxOptions options;
        private final List<MessageBoxLink> links;
        private final MessageTypes type;
        private final ConfirmCallBackListener listener;

        public MessageBox(String message, MessageBoxOptions options, List<MessageBoxLink> links, MessageTypes type,
                ConfirmCallBackListener listener) {
            this.message = message;
            this.options = options;
            this.links = links;
            this.type = type;
            this.listener = listener;
        }

        public String getMessage() {
            return message;
        }

        public MessageBoxOptions getOptions() {
            return options;
        }

        public List<MessageBoxLink> getLinks() {
            return links;
        }

        public MessageTypes getType() {
            return type;
        }

        public ConfirmCallBackListener getListener() {
            return listener;
        }
    }
}
