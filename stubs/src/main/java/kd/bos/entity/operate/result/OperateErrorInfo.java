// Host platform stand-in: one error of an operation: title, message, level, the data entity it is about.
package kd.bos.entity.operate.result;

public class OperateErrorInfo {

    private String title;
    private String message;
    private String errorLevel;
    private Object pkValue;

    /** The primary key of the data entity the error is about. */
    public Object getPkValue() {
        return pkValue;
    }

    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrorLevel() {
        return errorLevel;
    }

    public void setErrorLevel(String errorLevel) {
        this.errorLevel = errorLevel;
    }
}
