// Host platform stand-in: the event where a form's model gets its entity type: the layout's, or another a plug-in gives.
package kd.bos.entity.datamodel.events;

import kd.bos.entity.MainEntityType;

public class GetEntityTypeEventArgs {

    private final MainEntityType originalEntityType;
    private MainEntityType newEntityType;

    public GetEntityTypeEventArgs(MainEntityType originalEntityType) {
        this.originalEntityType = originalEntityType;
    }

    public MainEntityType getOriginalEntityType() {
        return originalEntityType;
    }

    public void setNewEntityType(MainEntityType newEntityType) {
        this.newEntityType = newEntityType;
    }

    /** The type a plug-in gave, or null: then the original. */
    public MainEntityType getNewEntityType() {
        return newEntityType;
    }
}
