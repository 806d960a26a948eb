package alib.common.tts;

import android.net.Uri;

import lib.core.app.BaseApplication;

/** The address at which the web TTS server speaks a word in the British accent. */
public class UkTtsUrl {

    public static String build(String word) {
        return BaseApplication.getInstance().getString(alib.wordcommon.R.string.web_tts_base_url) + "?accent=uk&word=" + Uri.encode(word);
    }
}
