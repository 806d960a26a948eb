package io.bidmachine.analytics.internal.p;

/**
 * Stand-in for a class of BidMachine's analytics (an ad SDK, not served): the consumer that takes
 * each line the reader {@link b} reads from a resource file.
 */
public interface e {

    void a(String fileName, String line);
}
