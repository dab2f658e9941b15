// Host platform stand-in: acknowledges a queue message to the queue it came from.
package kd.bos.mq;

public interface MessageAcker {

    /** The message was handled: the queue drops it and does not deliver it again. */
    void ack(String messageId);
}
