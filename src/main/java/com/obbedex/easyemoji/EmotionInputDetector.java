/*
 * Coordinates the chat input's keyboard and emoji panel. It is set up by chaining from
 * with(activity): the edit text, emoji view and smile checkbox must all be bound before the user
 * touches the input or the box, since the listeners use each of them. hideEmotionLayout is the one
 * way back from the panel, used by the touch listener, the checkbox and the back-key check.
 */
package com.obbedex.easyemoji;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

/**
 * Swaps the soft keyboard and the emoji panel under the chat input: checking the smile box hides
 * the keyboard and shows the panel; unchecking it, or touching the input, brings the keyboard back.
 */
public class EmotionInputDetector {
    private InputMethodManager mInputManager;
    private View mEmotionLayout;
    private EditText mEditText;
    private View mContentView;
    private Button mSendButton;
    private CheckBox mEmotionButton;

    public static EmotionInputDetector with(Activity activity) {
        EmotionInputDetector detector = new EmotionInputDetector();
        detector.mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return detector;
    }

    public EmotionInputDetector bindSendButton(Button sendButton) {
        mSendButton = sendButton;
        return this;
    }

    public EmotionInputDetector bindToEditText(EditText editText) {
        mEditText = editText;
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on ACTION_UP while the panel is on screen, so ordinary taps pass
                // untouched.
                if (event.getAction() == MotionEvent.ACTION_UP && mEmotionLayout.isShown()) {
                    hideEmotionLayout(true);
                }
                // Returning false leaves the touch to the EditText, which still focuses and places
                // the cursor.
                return false;
            }
        });
        return this;
    }

    public EmotionInputDetector setEmotionView(View emotionView) {
        mEmotionLayout = emotionView;
        return this;
    }

    /** The view above the input bar. */
    public EmotionInputDetector bindToContent(View contentView) {
        mContentView = contentView;
        return this;
    }

    public EmotionInputDetector bindToEmotionButton(CheckBox emotionButton) {
        mEmotionButton = emotionButton;
        mEmotionButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The keyboard is hidden first so the panel does not appear under it.
                    mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                    mEmotionLayout.setVisibility(View.VISIBLE);
                } else if (mEmotionLayout.getVisibility() == View.VISIBLE) {
                    hideEmotionLayout(true);
                }
            }
        });
        return this;
    }

    public void setMyContext(Context context) {
        // Replaces the input manager taken in with().
        mInputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void hideEmotionLayout(boolean showSoftInput) {
        // The panel is hidden before the box is unchecked, so the checkbox listener then finds it
        // gone and does not call back in here.
        mEmotionLayout.setVisibility(View.GONE);
        mEmotionButton.setChecked(false);
        if (showSoftInput) {
            mEditText.requestFocus();
            mInputManager.showSoftInput(mEditText, 0);
        }
    }

    /** Closes an open emoji panel and answers true; answers false when none is open. */
    public boolean interceptBackPress() {
        // isShown is false also when the panel or any parent is hidden or detached.
        if (mEmotionLayout.isShown()) {
            hideEmotionLayout(false);
            return true;
        }
        return false;
    }
}
