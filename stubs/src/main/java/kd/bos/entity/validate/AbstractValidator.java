// Host platform stand-in: a validator of an operation: checks the operation's data entities; its errors go into the operation's result and stop the operation.
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;

public abstract class AbstractValidator {

    private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private OperationResult operationResult = new OperationResult();

    public abstract void validate();

    /** The host runs the validator over the operation's data entities; true when it added no error (else the operation stops). */
    public boolean run(ExtendedDataEntity[] dataEntities, OperationResult operationResult) {
        this.dataEntities = dataEntities;
        this.operationResult = operationResult;
        int errors = operationResult.getAllErrorInfo().size();
        validate();
        return operationResult.getAllErrorInfo().size() == errors;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.FatalError);
    }

    private void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        OperateErrorInfo errorInfo = new OperateErrorInfo();
        errorInfo.setMessage(message);
        errorInfo.setErrorLevel(String.valueOf(level));
        errorInfo.setPkValue(dataEntity.getDataEntity().getPkValue());
        operationResult.getAllErrorInfo().add(errorInfo);
    }
}
