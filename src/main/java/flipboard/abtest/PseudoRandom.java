package flipboard.abtest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Puts an install into one of an experiment's buckets, the same one each time, and a different spread for each
 * experiment.
 */
public class PseudoRandom {

    /** The bucket (1 to bucketCount) of the id in the experiment lies in [minBucket, maxBucket]. */
    public static boolean isInBucket(int experimentId, String id, int bucketCount, int minBucket, int maxBucket) {
        int bucket = bucket(experimentId, id, bucketCount);
        return bucket >= minBucket && bucket <= maxBucket;
    }

    static int bucket(int experimentId, String id, int bucketCount) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest((experimentId + ":" + id).getBytes(StandardCharsets.UTF_8));
            long value = 0;
            for (int i = 0; i < 8; i++) {
                value = value << 8 | (hash[i] & 0xff);
            }
            return (int) Math.floorMod(value, (long) bucketCount) + 1;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
