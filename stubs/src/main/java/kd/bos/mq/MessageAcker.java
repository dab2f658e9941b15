// Host platform stand-in: acknowledges a queue message to the queue it came from.
package kd.bos.mq;

public interface MessageAcker {
}
