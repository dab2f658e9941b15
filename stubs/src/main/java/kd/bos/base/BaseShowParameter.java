// Host platform stand-in: opens a basedata form, on the row of a primary key.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
}
