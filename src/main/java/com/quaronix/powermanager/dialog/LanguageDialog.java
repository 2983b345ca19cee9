/*
 * Lets the user pick between Vietnamese and English. On open it checks the radio button for the
 * saved language. On apply it compares the selection with that saved value and, if they differ,
 * switches the resource locale, recreates the host activity and saves the new choice. The dialog
 * must be created with a MainActivity as its context, since applying casts the context to that
 * type. Closing, or applying without a change, only dismisses.
 */
package com.quaronix.powermanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.MainActivity;
import com.quaronix.powermanager.util.AppUtils;
import com.quaronix.powermanager.prefs.AppSettings;

import java.util.Locale;

public class LanguageDialog extends Dialog {

    private Button applyButton;
    private ImageView closeButton;
    private Context context;
    private RadioGroup languageGroup;
    /**
     * The language code read when the dialog was built, used as the baseline by
     * hasLanguageChanged.
     */
    private String currentLanguage;

    public LanguageDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        this.context = context;
        setContentView(R.layout.dialog_choose_language);
        initViews();
        setListeners();
    }

    private void initViews() {
        applyButton = (Button) findViewById(R.id.bt_apply_language);
        closeButton = (ImageView) findViewById(R.id.img_close_dialog);
        languageGroup = (RadioGroup) findViewById(R.id.rgChooseLanguage);
        loadCurrentLanguage();
    }

    private void setListeners() {
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(hasLanguageChanged()) {
                    applyLanguage(getSelectedLanguage());
                }
                dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void applyLanguage(String language){

        Locale locale = new Locale(language);
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        // Writing the locale into the shared Resources configuration makes resource lookups use
        // the new language once the activity is recreated and reloads its strings.
        conf.locale = locale;
        resources.updateConfiguration(conf, dm);
        ((MainActivity) context).recreate();
        ((MainActivity) context).checkDefaultNavItem();
        AppSettings.setLanguage(context,language);
    }

    private void loadCurrentLanguage() {
        currentLanguage = AppSettings.getLanguage();
        AppUtils.logDebug("language : " + currentLanguage);
        // Codes other than "vi" and "en" leave no button checked.
        switch (currentLanguage) {
            case "vi":
                ((RadioButton) languageGroup.findViewById(R.id.rd_vietnamese)).setChecked(true);
                break;
            case "en":
                ((RadioButton) languageGroup.findViewById(R.id.rd_english)).setChecked(true);
                break;
        }

    }

    private String getSelectedLanguage() {
        String result;

        switch (languageGroup.getCheckedRadioButtonId()) {

            case R.id.rd_vietnamese:
                result = "vi";
                break;
            case R.id.rd_english:
                result = "en";
                break;
            // With nothing checked the id is -1 and this default gives "en", so an unknown saved
            // code counts as changed when compared.
            default:
                result = "en";
        }
        return result;
    }
    private boolean hasLanguageChanged() {
        // The comparison ignores case. With "vi" saved and English selected, it compares "en" with
        // "vi", so the new language is applied.
        return !(getSelectedLanguage().equalsIgnoreCase(currentLanguage));
    }


}
