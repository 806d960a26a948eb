package alib.wordcommon.codec;

import java.nio.charset.StandardCharsets;

/**
 * Decoder for the stored word fields (key, display, content_data) and for search responses.
 * The app's own encoding scheme is not part of this tree: this decoder hands plain text through
 * unchanged, as its bytes in UTF-8, and the shipped word data is plain.
 */
public class ContentDecoder {

    public byte[] decode(String data) throws Exception {
        return data.getBytes(StandardCharsets.UTF_8);
    }
}
