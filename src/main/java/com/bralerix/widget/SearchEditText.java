/*
 * An EditText that supplies its own EditorInfo describing a search field, and, when an input
 * connection is created, attaches a touch listener that starts composing on a single tap through
 * the shared InputLogic. The EditorInfo is built lazily once and reused by both getEditInfo and
 * onCreateInputConnection, so its selection and hint reflect the moment of first creation.
 */
package com.bralerix.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.bralerix.inputmethod.keyboard.input.InputLogic;

public class SearchEditText extends AppCompatEditText {

    /**
     * Built on first use and shared between getEditInfo and onCreateInputConnection.
     */
    private EditorInfo editorInfo;

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private EditorInfo createEditorInfo() {
        EditorInfo ei = new EditorInfo();
        ei.imeOptions = EditorInfo.IME_ACTION_SEARCH;
        ei.actionId = EditorInfo.IME_ACTION_SEARCH;
        ei.fieldId = getId();
        ei.fieldName = SearchEditText.class.getName();
        // Search action, plain text with the URI variation, sentence caps and no suggestions.
        ei.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        ei.packageName = getContext().getPackageName();
        ei.hintText = getHint();
        // Captured once; later calls reuse the cached object without refreshing the selection.
        ei.initialSelStart = getSelectionStart();
        ei.initialSelEnd = getSelectionEnd();
        return ei;
    }

    public EditorInfo getEditInfo() {
        if(editorInfo == null) {
            editorInfo = createEditorInfo();
        }
        // inputType is reassigned on every call, so a caller's change to the returned object's
        // inputType is reset here.
        editorInfo.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        return editorInfo;
    }
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        if(editorInfo == null) {
            editorInfo = createEditorInfo();
        }

        // onDown returns true so the detector keeps receiving the gesture; otherwise
        // onSingleTapConfirmed would not fire.
        final GestureDetector gesture = new GestureDetector(
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        InputLogic.getInstance().getConnection().startComposing(0, true);
                        return super.onSingleTapConfirmed(e);
                    }

                });

        // Installed each time an input connection is created, replacing any earlier touch
        // listener; when the detector reports an event handled, the EditText's own onTouchEvent is
        // skipped for it.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

        // super fills in the cached EditorInfo instead of the outAttrs object passed in.
        return super.onCreateInputConnection(editorInfo);
    }
}
