/*
 * Calls a BackDetector on each delete-key press before the normal handling. Soft keyboards often
 * delete through deleteSurroundingText, which never reaches onKeyDown. The wrapped input
 * connection turns a single backward delete into a DEL down/up key pair. Both kinds of keyboard
 * then pass through onKeyDown, which calls the detector first.
 */
package com.mellarel.cp.util;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

// An EditText that reports the delete key
public class CustomEditText extends AppCompatEditText {

    public interface BackDetector {
        void onEditTextBackPressed();
    }

    /**
     * Null until setBackDetector is called. With no detector, DEL behaves as normal.
     */
    private BackDetector backDetector;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackDetector(BackDetector backDetector) {
        this.backDetector = backDetector;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new InputConnectionWrapper(super.onCreateInputConnection(outAttrs), true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // soft keyboards delete through here instead of sending the key
                if (beforeLength == 1 && afterLength == 0) {
                    // Returns true only when both events are accepted. The DEL key then deletes
                    // the character through normal key handling, so the text still changes.
                    return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                            && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                }
                // Other lengths, such as (2, 0) or (0, 1), go through unchanged and never reach
                // the detector.
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Called on each DEL press that arrives, whatever the field holds, and before super
        // handles the key.
        if (keyCode == KeyEvent.KEYCODE_DEL && backDetector != null) {
            backDetector.onEditTextBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }
}
