/*
 * Lets the user pick one of four app languages and applies the choice through MultiLanguages.
 * initData marks the current language, and selectLanguage keeps exactly one flag selected,
 * enabling Save only when that flag differs from the current language. saveLanguage then applies
 * the choice and restarts the app's activities.
 */
package com.selviro.ggpro.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.blankj.utilcode.util.ActivityUtils;
import com.hjq.language.MultiLanguages;
import com.selviro.ggpro.R;
import com.selviro.ggpro.app.AppActivity;
import com.selviro.ggpro.other.DialogUtils;

import java.util.Locale;

public final class LanguageActivity extends AppActivity {

    Button btn_save;
    ImageView iv_chinese;
    ImageView iv_english;
    ImageView iv_francais;
    ImageView iv_arab;

    View layout_chinese;
    View layout_english;
    View layout_francais;
    View layout_arab;

    /**
     * The index order (0 Chinese, 1 English, 2 French, 3 Arabic) must match getLanguageView,
     * getLanguageIndex and saveLanguage.
     */
    Locale[] mLocale = {Locale.CHINESE, Locale.ENGLISH, Locale.FRENCH, new Locale("ar")};
    /**
     * Index of the language that was active when the screen opened; the selection is compared
     * against it to decide whether Save is enabled.
     */
    int currentLanguage = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.language_activity;
    }

    @Override
    protected void initView() {
        btn_save = findViewById(R.id.btn_save);
        iv_chinese = findViewById(R.id.iv_chinese);
        iv_english = findViewById(R.id.iv_english);
        iv_francais = findViewById(R.id.iv_francais);
        iv_arab = findViewById(R.id.iv_arab);

        layout_chinese = findViewById(R.id.layout_chinese);
        layout_english = findViewById(R.id.layout_english);
        layout_francais = findViewById(R.id.layout_francais);
        layout_arab = findViewById(R.id.layout_arab);

        setOnClickListener(btn_save, iv_chinese, iv_english, iv_francais, iv_arab, layout_chinese, layout_english, layout_francais, layout_arab);
    }

    @Override
    protected void initData() {

        Locale currentLocale = MultiLanguages.getAppLanguage();
        // Only the language code is compared, so any region variant matches. If nothing matches,
        // the index stays 0 and Chinese is marked.
        for (int i = 0; i < mLocale.length; i++) {
            if (mLocale[i].getLanguage().equals(currentLocale.getLanguage())) {
                currentLanguage = i;
                break;
            }
        }
        selectLanguage(getLanguageView(currentLanguage));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                saveLanguage();
                break;
            case R.id.layout_chinese:
            case R.id.iv_chinese:
                selectLanguage(iv_chinese);
                break;
            case R.id.layout_english:
            case R.id.iv_english:
                selectLanguage(iv_english);
                break;
            case R.id.layout_francais:
            case R.id.iv_francais:
                selectLanguage(iv_francais);
                break;
            case R.id.layout_arab:
            case R.id.iv_arab:
                selectLanguage(iv_arab);
                break;
        }
    }


    private View getLanguageView(int index) {
        return index == 0 ? iv_chinese : index == 1 ? iv_english : index == 2 ? iv_francais : iv_arab;
    }

    private int getLanguageIndex(View view) {
        return view == iv_chinese ? 0 : view == iv_english ? 1 : view == iv_francais ? 2 : 3;
    }

    private void selectLanguage(View view) {
        iv_chinese.setSelected(false);
        iv_english.setSelected(false);
        iv_francais.setSelected(false);
        iv_arab.setSelected(false);
        view.setSelected(true);
        // Example: with English current (1), tapping French enables Save and tapping English again
        // disables it.
        btn_save.setEnabled(currentLanguage != getLanguageIndex(view));
    }

    private void saveLanguage() {
        int index = -1;
        if (iv_chinese.isSelected()) {
            index = 0;
        } else if (iv_english.isSelected()) {
            index = 1;
        } else if (iv_francais.isSelected()) {
            index = 2;
        } else if (iv_arab.isSelected()) {
            index = 3;
        }
        // Any change to or from Arabic first asks for confirmation, then finishes all activities
        // and exits the process after 300 ms, so the next launch starts in the new locale. Any
        // other change restarts directly at MainActivity.
        if (currentLanguage == 3 || index == 3) {
            // This copy is needed because the lambda can only capture an effectively final
            // variable.
            int finalIndex = index;
            DialogUtils.showConfirm(getContext(), R.string.switch_language_hint, R.string.continue_or_not, dialog -> {
                MultiLanguages.setAppLanguage(getContext(), mLocale[finalIndex]);
                ActivityUtils.finishAllActivities(false);
                postDelayed(() -> {
                    System.exit(0);
                }, 300);
            });
        } else {
            MultiLanguages.setAppLanguage(getContext(), mLocale[index]);
            ActivityUtils.finishAllActivities(true);
            startActivity(MainActivity.class);
        }
    }
}
