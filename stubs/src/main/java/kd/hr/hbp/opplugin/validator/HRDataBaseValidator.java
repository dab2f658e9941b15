// Replacement of the outside module kd.hr.hbp: the base of the HR validators.
package kd.hr.hbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

public abstract class HRDataBaseValidator extends AbstractValidator {

    /** The base has no checks of its own; a validator adds its checks and may call this first. */
    @Override
    public void validate() {
    }
}
