package alib.wordcommon.base;

import alib.wordcommon.activity.BaseActivity;

/** Base of the screens drawn as a dialog over the one before; contentController is what fills it. */
public class BaseDialogActivity extends BaseActivity {
    protected Object contentController;
}
