// Host platform stand-in: the event before a list creates what gives it its rows; a plug-in may give its own provider.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.mvc.list.ListDataProvider;

public class BeforeCreateListDataProviderArgs extends EventObject {

    private ListDataProvider listDataProvider;

    public BeforeCreateListDataProviderArgs(Object source) {
        super(source);
    }

    public void setListDataProvider(ListDataProvider listDataProvider) {
        this.listDataProvider = listDataProvider;
    }

    /** The provider a plug-in set, or null: then the list's own. */
    public ListDataProvider getListDataProvider() {
        return listDataProvider;
    }
}
