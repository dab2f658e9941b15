// Host platform stand-in: an operation that changes no data (the "donothing" kind): it only runs the forms' events.
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class Donothing extends FormOperate {

    public Donothing(String operateKey) {
        super(operateKey);
    }
}
