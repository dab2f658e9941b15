// Host platform stand-in: the view of an open form: its model, controls, page cache, and what it shows.
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    /** The entity of the form's data. */
    String getEntityId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    /** A service of the view (its page cache, its model), or null. */
    <T> T getService(Class<T> type);

    <T extends Control> T getControl(String key);

    /** The form that opened this one. */
    IFormView getParentView();

    /** An open form, by its page id. */
    IFormView getView(String pageId);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showMessage(String message);

    void showForm(FormShowParameter parameter);

    void download(String url);

    void updateView(String key);

    void invokeOperation(String operateKey);

    /** Sends the actions that another view has pending to the client. */
    void sendFormAction(IFormView view);

    void returnDataToParent(Object data);

    void close();

    /** Shows or hides the controls of those keys. */
    void setVisible(Boolean visible, String... keys);

    /** Lets the user edit the controls of those keys, or not. */
    void setEnable(Boolean enable, String... keys);

    /** The status the form shows its data in (that of its show parameter). */
    void setStatus(OperationStatus status);

    /** Shows the whole view again (model and controls). */
    void updateView();

    void showSuccessNotification(String message);

    /** A tip shown for that many milliseconds. */
    void showTipNotification(String message, int milliseconds);

    /** A message box with those buttons; its answer goes to no one. */
    void showConfirm(String message, MessageBoxOptions options);

    /** A message box with those buttons; its answer goes to the listener's confirmCallBack. */
    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    /** A message with links in its text; a link clicked, or the box closed, goes to the listener's confirmCallBack. */
    void showMessage(String message, List<MessageBoxLink> links, MessageTypes type, ConfirmCallBackListener listener);

    /** Replaces the metadata of a control (ControlAp.createControl) that the client shows. */
    void updateControlMetadata(String key, Map<String, Object> metadata);

    /** Makes the view find those controls (and those inside them) by their keys. */
    void createControlIndex(List<Control> controls);
}
