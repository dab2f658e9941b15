// Host platform stand-in: a page of a tab; keeps the title it shows.
package kd.bos.form.container;

import kd.bos.dataentity.entity.LocaleString;

public class TabPage extends Container {

    private LocaleString text;

    public TabPage(String key) {
        super(key);
    }

    public void setText(LocaleString text) {
        this.text = text;
    }

    public LocaleString getText() {
        return text;
    }
}
