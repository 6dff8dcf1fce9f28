// Stand-in for Tencent X5's TbsReaderView (the TBS file reader): shows a file's text, or says that it
// cannot preview a binary file. Only the members that the app calls.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A file reader view. This stand-in has no document engine: a file whose first bytes hold no NUL
 * byte is shown as UTF-8 text (at most 256 KB); any other file gets a plain "cannot preview" text.
 */
public class TbsReaderView extends FrameLayout {
    private static final int MAX_BYTES = 256 * 1024;

    /** Told about reader events; this stand-in sends none. */
    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
    }

    /** Whether the reader can open files of this type; the stand-in opens every file it can read. */
    public boolean preOpen(String fileType, boolean download) {
        return true;
    }

    /** Shows the file named by the "filePath" entry ("tempPath" is not needed here). */
    public void openFile(Bundle bundle) {
        File file = new File(bundle.getString("filePath", ""));
        byte[] data = new byte[(int) Math.min(file.length(), MAX_BYTES)];
        int read = 0;
        try (InputStream in = new FileInputStream(file)) {
            for (int n; read < data.length && (n = in.read(data, read, data.length - read)) > 0; ) {
                read += n;
            }
        } catch (IOException e) {
            read = -1;
        }
        TextView text = new TextView(getContext());
        text.setPadding(32, 32, 32, 32);
        removeAllViews();
        if (read >= 0 && !contains(data, read, (byte) 0)) {
            text.setText(new String(Arrays.copyOf(data, read), StandardCharsets.UTF_8));
            ScrollView scroll = new ScrollView(getContext());
            scroll.addView(text);
            addView(scroll, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {
            text.setText("无法预览此文件：" + file.getName());
            text.setGravity(Gravity.CENTER);
            addView(text, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    private static boolean contains(byte[] data, int length, byte b) {
        for (int i = 0; i < Math.min(length, 8192); i++) {
            if (data[i] == b) {
                return true;
            }
        }
        return false;
    }

    /** Releases the reader; the stand-in holds nothing. */
    public void onStop() {
    }
}
