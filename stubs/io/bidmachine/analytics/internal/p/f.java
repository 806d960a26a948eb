package io.bidmachine.analytics.internal.p;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for a class of BidMachine's analytics (an ad SDK, not served): the source of the
 * resource files that the reader {@link b} reads. It opens the file at the given path names under
 * its folder, and closes the file it opened last.
 */
public class f {
    private final File folder;
    private InputStream opened;

    public f(File folder) {
        this.folder = folder;
    }

    /** The file at these path names under the folder, or null when there is none. */
    public InputStream a(java.util.List<String> names) throws IOException {
        File file = new File(folder, String.join(File.separator, names));
        opened = file.isFile() ? new FileInputStream(file) : null;
        return opened;
    }

    /** Closes the file opened last. */
    public void a() throws IOException {
        if (opened != null) {
            opened.close();
            opened = null;
        }
    }
}
