// Stand-in for the EaseUI chat-UI library's EaseChatInputMenu: the input area under a chat.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The input area of a chat: the input bar (the default one or a screen's own) and, below it, the
 * extend menu of registered items (pictures, files, ...) that the bar's "+" shows or hides.
 */
public class EaseChatInputMenu extends LinearLayout {
    private EaseChatPrimaryMenuBase primaryMenu;
    private final LinearLayout extendMenu;

    public EaseChatInputMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
        extendMenu = new LinearLayout(context);
        extendMenu.setVisibility(GONE);
    }

    /** Uses the screen's own input bar instead of the default one; call before {@link #init}. */
    public void setCustomPrimaryMenu(EaseChatPrimaryMenuBase menu) {
        primaryMenu = menu;
    }

    public void init() {
        if (primaryMenu == null) {
            primaryMenu = new EaseChatPrimaryMenu(getContext());
        }
        addView(primaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(extendMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EaseChatPrimaryMenuBase getPrimaryMenu() {
        return primaryMenu;
    }

    public void setChatInputMenuListener(EaseChatPrimaryMenuBase.EaseChatPrimaryMenuListener listener) {
        primaryMenu.setChatPrimaryMenuListener(listener);
    }

    /** Adds an item to the extend menu; a click hides the menu and calls the listener with itemId. */
    public void registerExtendMenuItem(String name, final int itemId, final EaseChatExtendMenuItemClickListener listener) {
        Button item = new Button(getContext());
        item.setText(name);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                extendMenu.setVisibility(GONE);
                listener.onClick(itemId, v);
            }
        });
        extendMenu.addView(item);
    }

    public void toggleExtendMenu() {
        extendMenu.setVisibility(extendMenu.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    public void showKeyboard() {
        EditText editText = primaryMenu.getEditText();
        editText.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Told of a click on an extend menu item. */
    public interface EaseChatExtendMenuItemClickListener {
        void onClick(int itemId, View view);
    }
}
