// Host platform stand-in: told whether a sent message reached its receivers.
package kd.bos.message.api;

import java.util.Map;

public interface IMsgEventListener {

    void subSuccessMsgInfo(Long msgId, Map<String, Object> data);

    void subFailMsgInfo(Long msgId, Map<String, Object> data);
}
