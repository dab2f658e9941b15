// Replacement of the outside module kd.wtc.wtbs: how many rows a batch of an entity's work takes.
package kd.wtc.wtbs.common.cloudnative;

public class IntelligentBatchSizeService {

    private static final IntelligentBatchSizeService INSTANCE = new IntelligentBatchSizeService();

    public static IntelligentBatchSizeService getInstance() {
        return INSTANCE;
    }

    /**
     * The rows a batch of the entity takes. Nothing here measures or tunes batches, so it is the
     * caller's size, at least 1.
     */
    public int getBatchSize(String entityNumber, int defaultSize) {
        return Math.max(1, defaultSize);
    }
}
