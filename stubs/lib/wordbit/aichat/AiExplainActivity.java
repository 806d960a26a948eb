package lib.wordbit.aichat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import lib.wordbit.R;

/**
 * Stand-in for the AI explanation history screen. The AI explanation service can't be had here
 * and this app keeps no explanations, so the screen shows its title and that the history is empty.
 */
public class AiExplainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.str_ai_history_title);
        TextView empty = new TextView(this);
        empty.setText(R.string.str_ai_history_empty);
        empty.setPadding(48, 48, 48, 48);
        setContentView(empty);
    }
}
