/*
 * EditText that reports pastes made through its text context menu to an optional PasteListener.
 * The listener receives the field's whole text after the paste.
 */
package com.jalmero.vdpfiles.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MonitoringEditText extends EditText {

    private final Context context;
    /**
     * Public and may be null; in that case pastes are not reported.
     */
    public PasteListener listener;

    public MonitoringEditText(Context context) {
        super(context);
        this.context = context;
    }

    public MonitoringEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MonitoringEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context  = context;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The super call runs first so that the pasted text is already in the field when the
        // listener reads it; the value it returns is passed back unchanged.
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.paste:
                onTextPaste();
                break;
        }
        return consumed;
    }

    public void onTextPaste() {
        if (listener != null)
            listener.onTextPasted(this.getText().toString());
    }

    public interface PasteListener {
        void onTextPasted(String text);
    }

}
