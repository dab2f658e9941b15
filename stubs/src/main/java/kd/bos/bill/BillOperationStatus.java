// Host platform stand-in: the status a bill form opens its row in.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW,
    EDIT,
    VIEW
}
