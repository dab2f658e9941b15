// Host platform stand-in: a tab, its pages being its items: the page shown and who hears a page being selected.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Container {

    private final List<TabSelectListener> tabSelectListeners = new ArrayList<>();
    private String currentTab;

    public Tab(String key) {
        super(key);
    }

    public void addTabSelectListener(TabSelectListener listener) {
        tabSelectListeners.add(listener);
    }

    /** The listeners that the host calls when a page is selected, in the order added. */
    public List<TabSelectListener> getTabSelectListeners() {
        return tabSelectListeners;
    }

    /** Shows the page of that key. */
    public void activeTab(String tabKey) {
        this.currentTab = tabKey;
    }

    /** The key of the page shown: the one made active, else the first page. */
    public String getCurrentTab() {
        if (currentTab == null && !getItems().isEmpty()) {
            return getItems().get(0).getKey();
        }
        return currentTab;
    }
}
