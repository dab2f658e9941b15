// Host platform stand-in: the result of an operation, its errors.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private final List<OperateErrorInfo> allErrorInfo = new ArrayList<>();

    /** The errors (live list). */
    public List<OperateErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    /** Whether the operation went through: no error stopped it. */
    public boolean isSuccess() {
        return allErrorInfo.isEmpty();
    }
}
