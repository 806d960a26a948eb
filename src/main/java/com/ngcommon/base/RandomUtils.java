package com.ngcommon.base;

import java.util.Random;

/**
 * Random numbers from one shared java.util.Random.
 */
public final class RandomUtils {
    private static final Random RANDOM = new Random();

    private RandomUtils() {
    }

    /**
     * A random int in [0, bound). bound must be positive.
     */
    public static int nextInt(int bound) {
        return RANDOM.nextInt(bound);
    }

    /**
     * A random index into a list of size items, in [0, size). size must be positive.
     */
    public static int nextIndex(int size) {
        return RANDOM.nextInt(size);
    }
}
