/*
 * Takes over the paste action so that the first clipboard item goes in as plain text, without
 * styles, replacing the current selection. The other context-menu actions keep their normal
 * behaviour.
 */
package com.prirarix.whistle.common.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An edit text that pastes the clipboard as plain text, without the source's styles.
 */
public class CopyEditText extends EditText {

    public CopyEditText(Context context) {
        super(context);
    }

    public CopyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            // An empty clipboard pastes nothing, yet the action still counts as handled.
            if (clip != null && clip.getItemCount() > 0) {
                CharSequence text = clip.getItemAt(0).coerceToText(getContext());
                // The selection may have been made backwards, so min and max give the range in
                // order; toString drops any styling spans.
                getText().replace(Math.min(getSelectionStart(), getSelectionEnd()), Math.max(getSelectionStart(), getSelectionEnd()), text.toString());
            }
            // Returning true stops the default paste from also running.
            return true;
        }
        return super.onTextContextMenuItem(id);
    }
}
