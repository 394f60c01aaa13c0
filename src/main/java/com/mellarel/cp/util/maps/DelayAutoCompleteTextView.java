/*
 * Debounces typing in an autocomplete field. While suggestions are on, each text change cancels
 * the pending text message and posts a new one, so the listener receives the text only after input
 * has paused for the delay. Filtering shows an optional progress bar, and the filter result hides
 * it. setTextManually fills the field without notifying the listener by turning suggestions off; a
 * delayed handler message, a click or enableSuggestions turns them back on. All delayed work goes
 * through one handler, which cleanUp empties and drops.
 */
package com.mellarel.cp.util.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class DelayAutoCompleteTextView extends AutoCompleteTextView implements View.OnClickListener {

    /**
     * Delay in milliseconds, used for the input debounce and, plus 50, for re-enabling suggestions
     * after setTextManually.
     */
    private static final int DEFAULT_AUTOCOMPLETE_DELAY = 750;

    private static final int KEY_MESSAGE_TEXT_CHANGED = 100;

    private static final int KEY_ENABLED_SUGGESTIONS = 200;

    private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

    private ProgressBar mLoadingIndicator;

    private OnInputCompleteListener onInputCompleteListener;

    /**
     * A text message carries the typed text in obj for the listener, while a suggestions message
     * only sets the flag back to true.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == KEY_MESSAGE_TEXT_CHANGED) {
                if (onInputCompleteListener != null) {

                    onInputCompleteListener.onInputComplete(msg.obj.toString());
                }

            } else if (msg.what == KEY_ENABLED_SUGGESTIONS) {
                showSuggestions = true;
            }
        }
    };

    /**
     * Volatile flag that decides whether onTextChanged schedules a listener call at all.
     */
    private volatile boolean showSuggestions = true;

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setLoadingIndicator(ProgressBar progressBar) {
        mLoadingIndicator = progressBar;
    }

    public void setAutoCompleteDelay(int autoCompleteDelay) {
        mAutoCompleteDelay = autoCompleteDelay;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }
        // Removing first leaves at most one pending text message, so a burst of calls delivers
        // only the last text once the delay has passed.
        mHandler.removeMessages(KEY_MESSAGE_TEXT_CHANGED);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(KEY_MESSAGE_TEXT_CHANGED, text), mAutoCompleteDelay);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {

        // The handler is null while the superclass constructor runs and after cleanUp()
        if (mHandler != null && showSuggestions) {
            mHandler.removeMessages(KEY_MESSAGE_TEXT_CHANGED);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(KEY_MESSAGE_TEXT_CHANGED, text), mAutoCompleteDelay);
        }
    }

    @Override
    public void onFilterComplete(int count) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }

    public void setOnInputCompleteListener(OnInputCompleteListener onInputCompleteListener) {
        this.onInputCompleteListener = onInputCompleteListener;
    }

    @Override
    public void onClick(View v) {

        showSuggestions = true;
        // A cursor hidden by setTextManually comes back on click, with the caret moved after the
        // last character.
        if (!isCursorVisible()) {
            setCursorVisible(true);
            setSelection(getText().length());
        }
    }

    public void setTextManually(String s) {
        // The flag is cleared before setText, so the resulting onTextChanged posts no text message
        // and the listener hears nothing about this text.
        showSuggestions = false;
        setText(s);
        setCursorVisible(false);
        mHandler.removeMessages(KEY_ENABLED_SUGGESTIONS);
        // With the default delay the flag returns at 750 + 50 = 800 ms; any earlier re-enable
        // message is removed first, so repeated calls keep one.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(KEY_ENABLED_SUGGESTIONS), mAutoCompleteDelay + 50);

    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }

    @Override
    public boolean isSuggestionsEnabled() {
        return showSuggestions;
    }

    public void enableSuggestions() {
        showSuggestions = true;
    }

    public void cleanUp() {
        mHandler.removeCallbacksAndMessages(null);
        // With the handler null, onTextChanged stops scheduling messages.
        mHandler = null;
    }

    public interface OnInputCompleteListener {
        void onInputComplete(String s);
    }
}
