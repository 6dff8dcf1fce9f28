/*
 * Diagnostic screen that prints app and user identifiers and lists crash logs whose contents can
 * be expanded and copied. File work runs on a HandlerThread (EggshellActivity$2) through
 * workHandler, and every adapter change is posted back through mainHandler. $3 lists the files and
 * $4 installs them; a row tap posts $5 to read one file, and $6 stores its text. onDestroy quits
 * the worker looper, ending that thread.
 */
package com.prirarix.whistle.module.setting.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.utils.OSUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EggshellActivity extends IphoneTitleBarActivity {
    /**
     * Used only in onBindViewHolder on the main thread, to print each entry's modification time as
     * year-month-day hour:minute:second.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Created along with the activity, so it is bound to the main thread's Looper. Background jobs
     * post their UI work through it.
     */
    Handler mainHandler = new Handler();
    /**
     * Assigned from the worker thread by EggshellActivity$2, and null until that thread's Looper
     * is ready.
     */
    Handler workHandler;
    RecyclerView crashList;
    View crashEmptyView;
    /**
     * Its list stays null until EggshellActivity$4 sets it.
     */
    CrashLogAdapter adapter = new CrashLogAdapter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eggshell_layout);
        setIphoneTitle("切换学校");
        findViewById(R.id.btn_change_school).setOnClickListener(new EggshellActivity$1(this));

        ((TextView) findViewById(R.id.setting_info)).setText(("\n" + "version_code: " + " " + WhistleUtils.getAppVersionName(this) + "\n") +
                ("\n" + "user_id: " + " " + application.getMyUid() + "\n") +
                ("\n" + "student_number: " + " " + application.getCurrentUser().getStudent_number() + "\n") +
                ("\n" + "client_id: " + " " + application.getClientId() + "\n") +
                ("\n" + "push_id: " + " " + application.pushToken + "\n") +
                ("\n" + "package_name: " + " " + application.getPackageName() + "\n") +
                ("\n" + "os_type: " + " " + OSUtils.getRomType(application) + "\n") +
                ("\n" + "domain: " + " " + application.getDomain() + "\n"));
        crashEmptyView = findViewById(R.id.show_crash);
        crashList = ((RecyclerView) findViewById(R.id.rv_crash_list));
        crashList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        crashList.setAdapter(adapter);
        crashList.addItemDecoration(new ItemSpacingDecoration());
        crashList.setNestedScrollingEnabled(false);
        // 在后台线程中读取崩溃日志列表
        new EggshellActivity$2(this, "crash_log_read").start();
    }

    /**
     * One crash file. The title is the file name, and lastModified is read once at creation.
     * content stays null until the file is read, and the adapter shows that state as collapsed.
     */
    final class CrashLogEntry {
        File file;
        long lastModified;
        String title;
        String content;

        private CrashLogEntry(File crashFile, String name) {
            file = crashFile;
            lastModified = crashFile.lastModified();
            title = name;
            content = null;
        }

        /**
         * Package-visible constructor used by EggshellActivity$3; the byte argument is ignored.
         */
        CrashLogEntry(File crashFile, String name, byte b) {
            this(crashFile, name);
        }
    }

    final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adds one pixel of space below every row.
            outRect.set(0, 0, 0, 1);
        }
    }

    final class CrashLogAdapter extends RecyclerView.Adapter {
        /**
         * Assigned and read only on the main thread, through EggshellActivity$4 and $6.
         */
        List<CrashLogEntry> entries;

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
            LogViewHolder viewHolder = (LogViewHolder) holder;
            viewHolder.titleView.setTag(pos);
            CrashLogEntry entry = getEntry(pos);
            viewHolder.copyView.setTag(entry.content);
            viewHolder.titleView.setText(entry.title);
            viewHolder.timeView.setText(timeFormat.format(new Date(entry.lastModified)));
            if (entry.content == null) {
                viewHolder.contentView.setVisibility(View.GONE);
                viewHolder.copyView.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.contentView.setText(entry.content);
                viewHolder.contentView.setVisibility(View.VISIBLE);
                viewHolder.copyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        @NonNull
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // viewType is ignored, so every row uses the same holder and layout.
            return new LogViewHolder();
        }

        protected final CrashLogEntry getEntry(int index) {
            return entries.get(index);
        }

        @Override
        public final int getItemCount() {
            // Reports zero rows until the first list arrives, which lets the adapter be attached
            // in onCreate.
            return entries == null ? 0 : entries.size();
        }

        final class LogViewHolder extends RecyclerView.ViewHolder {
            /**
             * Field initializers run after the super constructor call, so itemView is already
             * inflated when these lookups happen.
             */
            TextView titleView = (TextView) itemView.findViewById(R.id.title);
            TextView timeView = (TextView) itemView.findViewById(R.id.time);
            TextView contentView = (TextView) itemView.findViewById(R.id.content);
            TextView copyView = (TextView) itemView.findViewById(R.id.copy);

            public LogViewHolder() {
                // Inflated against crashList for its layout parameters but not attached;
                // RecyclerView attaches it itself.
                super(LayoutInflater.from(EggshellActivity.this).inflate(R.layout.item_crash_log,
                        crashList, false));
                itemView.findViewById(R.id.container).setOnClickListener(
                        new ContinuousClickListener(233) {
                            @Override
                            public final void onContinuousClick(View v) {
                                // A tap toggles the row. With no content, the file read is posted
                                // to the worker thread; with content, the text is cleared, which
                                // collapses the row after the refresh. The index comes from the
                                // tag set in onBindViewHolder.
                                int index = (int) titleView.getTag();
                                CrashLogEntry entry = getEntry(index);
                                if (entry.content == null) {
                                    workHandler.post(new EggshellActivity$5(EggshellActivity.this, entry.file));
                                } else {
                                    entry.content = null;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                // Copies the content kept in this view's tag as plain text with no label, then
                // confirms with a toast.
                copyView.setOnClickListener(new ContinuousClickListener() {
                    @Override
                    public final void onContinuousClick(View v) {
                        String paste_str = (String) v.getTag();
                        ClipboardManager cm = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        assert cm != null;
                        cm.setPrimaryClip(ClipData.newPlainText(null , paste_str));
                        if (cm.hasPrimaryClip()) {
                            ClipData clipData = cm.getPrimaryClip();
                            ClipData.Item item = clipData.getItemAt(0);
                            CharSequence text = item.getText();
                        }
                        Toast.makeText(v.getContext(), "已经复制到粘贴板", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (workHandler != null) {
            // Quitting the looper ends the worker thread, and any queued job, such as a pending
            // file read, is discarded.
            workHandler.getLooper().quit();
        }
        super.onDestroy();
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }
}
