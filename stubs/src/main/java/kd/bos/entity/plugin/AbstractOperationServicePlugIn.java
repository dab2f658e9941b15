// Host platform stand-in: an operation's plug-in; the host calls onPreparePropertys, onAddValidators, (the validators), beginOperationTransaction, (the save or delete), in that order.
package kd.bos.entity.plugin;

import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/** Each event does nothing unless a plug-in overrides it. */
public abstract class AbstractOperationServicePlugIn {

    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }
}
