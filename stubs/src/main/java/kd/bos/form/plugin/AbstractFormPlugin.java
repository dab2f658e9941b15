// Host platform stand-in: the base of a form's plug-ins: the view and model the host gives it, and the host's events (each does nothing unless a plug-in overrides it).
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;

public abstract class AbstractFormPlugin implements IFormPlugin, ClickListener, ItemClickListener {

    private IFormView view;

    /** The host gives the plug-in its form's view. */
    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    /** The page cache of the plug-in's form. */
    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    /** The control of that key of the plug-in's form. */
    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    /** The plug-in hears clicks on the controls of those keys (click, beforeClick). */
    public void addClickListeners(String... keys) {
        for (String key : keys) {
            Control control = view.getControl(key);
            if (control != null) {
                control.addClickListener(this);
            }
        }
    }

    /** The plug-in hears clicks on the items of the toolbars of those keys (itemClick, beforeItemClick). */
    public void addItemClickListeners(String... keys) {
        for (String key : keys) {
            Control control = view.getControl(key);
            if (control instanceof Toolbar) {
                ((Toolbar) control).addItemClickListener(this);
            }
        }
    }

    /** When the form's metadata is read: a plug-in may add controls' metadata. */
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
    }

    /** When the model is built: a plug-in may give another entity type for it. */
    public void getEntityType(GetEntityTypeEventArgs e) {
    }

    /** When the view does not know a control's key: a plug-in may give the control. */
    public void onGetControl(OnGetControlArgs e) {
    }

    public void initialize() {
    }

    /** Before the form opens; the view does not exist yet. */
    public void preOpenForm(PreOpenFormEventArgs e) {
    }

    public void registerListener(EventObject e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    /** After the form's data was loaded from the store (a form opened on a row). */
    public void afterLoadData(EventObject e) {
    }

    /** After the form's data was copied from another row. */
    public void afterCopyData(EventObject e) {
    }

    public void beforeBindData(EventObject e) {
    }

    public void afterBindData(EventObject e) {
    }

    /** After a value of the model was set. */
    public void propertyChanged(PropertyChangedArgs e) {
    }

    /** Before an operation runs; cancelling the event stops it. */
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
    }

    public void afterDoOperation(AfterDoOperationEventArgs e) {
    }

    @Override
    public void beforeClick(BeforeClickEvent e) {
    }

    @Override
    public void click(EventObject e) {
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent e) {
    }

    @Override
    public void itemClick(ItemClickEvent e) {
    }

    public void closedCallBack(ClosedCallBackEvent e) {
    }

    /** After a message box closed: the callback id and the user's answer. */
    public void confirmCallBack(MessageBoxClosedEvent e) {
    }

    /** An event that a custom control sent. */
    public void customEvent(CustomEventArgs e) {
    }

    /** Before the form closes; cancelling the event keeps it open. */
    public void beforeClosed(BeforeClosedEvent e) {
    }
}
