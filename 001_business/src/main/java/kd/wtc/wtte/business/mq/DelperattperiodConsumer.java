package kd.wtc.wtte.business.mq;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class DelperattperiodConsumer implements MessageConsumer {
    private static final Log log = LogFactory.getLog(DelperattperiodConsumer.class);
    private static HRBaseServiceHelper attperiodtotalService = new HRBaseServiceHelper("wtctd_attperiodtotal");
    /**
     * Acts only on a non-empty List of period ids. It deletes the period totals that reference any
     * of them and logs how many rows were removed. Any other payload is only logged. The message
     * is acknowledged once handled, so the queue does not deliver it again.
     */
    public void onMessage(Object message, String messageId, boolean resend, MessageAcker acker) {
        log.info("mq getMessage: {}", message);
        if(message instanceof List && !((List) message).isEmpty()){
            int num = attperiodtotalService.deleteByFilter(new QFilter[]{new QFilter("perattperiodid","in",(List)message)});
            log.info("del attperiodtotal success: {}", num);
        }
        acker.ack(messageId);
    }

}
