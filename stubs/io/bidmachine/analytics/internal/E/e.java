package io.bidmachine.analytics.internal.E;

/**
 * Stand-in for a class of BidMachine's analytics (an ad SDK, not served) that gives the
 * space-separated path names of a resource file from its name. Its scheme is not part of this
 * tree, so it hands the name through unchanged.
 */
public class e {

    public static String b(String name) {
        return name;
    }
}
