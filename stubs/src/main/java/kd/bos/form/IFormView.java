// Host platform stand-in: the view of an open form: its model, controls, page cache, and what it shows.
package kd.bos.form;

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
}
