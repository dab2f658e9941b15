// Host platform stand-in: the event where an operation's plug-in adds its validators.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.AbstractValidator;

public class AddValidatorsEventArgs {

    private final List<AbstractValidator> validators = new ArrayList<>();

    public void addValidator(AbstractValidator validator) {
        validators.add(validator);
    }

    /** The validators that the host runs, in the order added. */
    public List<AbstractValidator> getValidators() {
        return validators;
    }
}
