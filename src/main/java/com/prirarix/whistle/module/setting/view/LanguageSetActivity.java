/*
 * Builds a selectable list of the app's languages and saves the chosen one. Each language becomes
 * a radio button followed by a 1px divider in the same RadioGroup. The stored language index is
 * checked on open. The save button is enabled only while the selection differs from that index.
 * Saving stores the new index through LanguageUtils, brings MainActivity to the top with
 * CLEAR_TOP, broadcasts a language-changed action and posts an image-cache clear. The check
 * listener uses saveButton, so createRightView must have assigned it before the check in onCreate
 * fires.
 */
package com.prirarix.whistle.module.setting.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mikepenz.iconics.IconicsDrawable;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.util.DensityUtils;
import com.prirarix.baselib.util.LanguageUtils;
import com.prirarix.baselib.view.BasePresenter;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.module.mainpage.view.MainActivity;
import com.prirarix.whistle.module.setting.language.LanguageModel;
import com.prirarix.whistle.module.setting.presenter.SettingPresenter;

import java.util.List;

public class LanguageSetActivity extends SwipeBackActivity implements SettingView {

    /**
     * Language index stored when the screen opened; it is compared with selectedIndex to decide
     * whether saving is allowed.
     */
    int originalIndex;  //原选中语言Index
    int selectedIndex;  //被选中的语言Index
    RadioGroup radioGroup;
    View saveButton;
    @Override
    public BasePresenter initPresenter() {
        return new SettingPresenter<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIphoneTitle(R.string.core_setting_language_setting);
        setContentView(R.layout.activity_language_setting_layout);
        radioGroup = (RadioGroup)findViewById(R.id.radio_group);
        List<String> items = LanguageModel.getLanguages(this);
        for (int i = 0; i < items.size(); i++){
            String text = items.get(i);
            // Each row fills the width and is 44dp high.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 44.0F));
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(text);
            radioButton.setTextColor(getResources().getColor(R.color.text_color_50));
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // A white tick and a theme-coloured tick are combined into one state drawable, which
            // replaces the usual radio circle as the selection mark.
            IconicsDrawable icon1 = new IconicsDrawable(this);
            icon1.icon(WhistleIconFont.Icon.ico_check_gou).sizeDp(16).colorRes(R.color.WhiteColor);
            IconicsDrawable icon2 = new IconicsDrawable(this);
            icon2.icon(WhistleIconFont.Icon.ico_check_gou).sizeDp(16).colorRes(R.color.app_theme_color);
            Drawable drawable = DensityUtils.createStateDrawable(icon1, icon2);
            // Bounds must be set by hand because setCompoundDrawables, unlike its
            // WithIntrinsicBounds variant, draws nothing for a drawable without bounds.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            radioButton.setCompoundDrawables(null, null, drawable, null);
            // Removing the button drawable hides the default radio circle, so only the right-hand
            // tick marks the selection.
            radioButton.setButtonDrawable(null);
            radioButton.setPadding(DensityUtils.dpToPx(this, 16.0F), 0, DensityUtils.dpToPx(this, 16.0F), 0);
            radioButton.setLayoutParams(params);
            radioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        // Children alternate between button and divider, so language i sits at
                        // child 2i; for example, the third language is child 4, and 4 / 2 gives
                        // index 2.
                        selectedIndex = (radioGroup.indexOfChild(buttonView)) / 2;
                        // Choosing the original language again turns saving back off, so only a
                        // real change can be saved.
                        if (selectedIndex != originalIndex){
                            saveButton.setEnabled(true);
                        }else {
                            saveButton.setEnabled(false);
                        }
                    }
                }
            });
            radioGroup.addView(radioButton);
            // A 1px-high, full-width view serves as the divider after each row.
            RadioGroup.LayoutParams params2 = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, 1);
            View line = new View(this);
            line.setBackgroundColor(getResources().getColor(R.color.divider_color));
            line.setLayoutParams(params2);
            radioGroup.addView(line);
        }
        // LanguageUtils is initialised with this context before the stored index is read.
        LanguageUtils.init(this);
        originalIndex = LanguageUtils.getLanguageIndex();
        selectedIndex = originalIndex;
        // Multiplying by 2 skips the dividers to reach the button. RadioGroup gives a generated id
        // to radio buttons added without one, so getId is usable here. The check fires the
        // listener with the original index, which leaves saving disabled.
        radioGroup.check(radioGroup.getChildAt(originalIndex * 2).getId());
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        // Saving starts disabled until a different language is picked.
        saveButton = generateTextRightView(R.string.save);
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The button is disabled at once so that further taps cannot save again while the
                // app restarts its main screen.
                saveButton.setEnabled(false);  //点击保存后，保存按钮失能
                LanguageUtils.init(LanguageSetActivity.this);
                LanguageUtils.setLanguageIndex(selectedIndex);
                Context context = LanguageSetActivity.this;
                Intent intent = new Intent(context, MainActivity.class);
                // CLEAR_TOP finishes the activities above an existing MainActivity in the task,
                // this screen included.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_app_language_changed");
                // The cache clear is posted to the application's handler, so it runs after the
                // current click has been handled.
                application.getHandler().post(new Runnable() {
                    @Override
                    public final void run() {
                        ImageLoaderUtils.clearCache();
                    }
                });
            }
        });
        return saveButton;
    }
}
