/*
 * Bottom sheet that lets the user choose the system default, light or dark theme, saving the
 * choice in shared preferences and asking the host BaseActivity to apply it. The radio buttons are
 * first checked to match the saved flags. Each choice then updates is_theme_system_default and a
 * SYSTEMDEFAULT string that mirrors it, and calls applyTheme with the same preferences.
 */
package app.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.seltavik.ed.activity.BaseActivity;
import com.seltavik.ed.application.GlobalApplication;
import com.seltavik.ed.historic.landmarks.R;

public class ThemeSheet extends BottomSheetDialogFragment {
    private ThemeSheetListener listener;
    /**
     * The host activity, cast to BaseActivity; a host of any other type fails the cast at view
     * creation.
     */
    private BaseActivity activity;
    public ThemeSheet() {
    }

    // lista botones deseo cambiar tema
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_display_theme_layout,
                container,false);

        SharedPreferences prefs = getContext().getSharedPreferences("myPref",
                Context.MODE_PRIVATE);
        // One editor is shared by the initial sync and all three handlers.
        SharedPreferences.Editor editor =  prefs.edit();
        activity = (BaseActivity) getActivity();

        RadioGroup  themeRadioGroup= v.findViewById(R.id.theme_radio_group);
        RadioButton themeSystemDefault= v
                .findViewById(R.id.theme_system_default);
        RadioButton themeLite= v.findViewById(R.id.theme_lite);
        RadioButton themeDark= v.findViewById(R.id.theme_dark);

        //para comprobar cual es el tema seleccionado por el usuario
        if (prefs.getBoolean("is_theme_system_default", true)) {
            // The system-default flag wins over the dark flag, which is checked only when system
            // default is off.
            editor.putString("SYSTEMDEFAULT","SYSTEMDEFAULT");
            editor.apply();
            themeSystemDefault.setChecked(true);
        }else if(prefs.getBoolean("is_dark_mode_enabled", false)){
            editor.putString("SYSTEMDEFAULT","DARKMODE");
            editor.apply();
            themeDark.setChecked(true);
        }else{
            editor.putString("SYSTEMDEFAULT","LIGHTMODE");
            editor.apply();
            themeLite.setChecked(true);
        }


        // listeners para clickear el cambio de tema
        themeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Registered after the initial setChecked calls, so opening the sheet does not apply a
            // theme.
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                RadioButton radioBtn =radioGroup.findViewById(checkedId);
                // Clicking the newly checked button runs its click handler, so the theme is
                // applied whichever way the selection changed.
                radioBtn.performClick();
                System.out.println("Theme : CheckedId : " + checkedId );
            }
        });

        themeSystemDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //CAMBIA A THEME SYSTEM DEFAULT
                editor.putBoolean("is_theme_system_default", true);
                editor.putString("SYSTEMDEFAULT","SYSTEMDEFAULT");
                // apply updates the in-memory preferences at once, so applyTheme below already
                // reads the new values.
                editor.apply();
                activity.applyTheme(prefs);

            }
        });

        themeLite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //CAMBIA A THEME LIGHT

                editor.putBoolean("is_theme_system_default", false);
                editor.putString("SYSTEMDEFAULT","LIGHTMODE");
                editor.apply();
                // Light and dark also set the application's dark-mode flag before applying; system
                // default leaves that flag as it was.
                GlobalApplication.getInstance().setDarkMode(false);
                activity.applyTheme(prefs);

            }
        });


        themeDark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //CAMBIA A THEME DARK

                editor.putBoolean("is_theme_system_default", false);
                editor.putString("SYSTEMDEFAULT","DARKMODE");
                editor.apply();
                GlobalApplication.getInstance().setDarkMode(true);
                activity.applyTheme(prefs);

            }
        });

        return v;
    }

    // la activity que contiene esta hoja debe implementar esta interfaz
    public interface ThemeSheetListener{

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // Same attach rule as the share sheet: the host context must implement
            // ThemeSheetListener.
            listener = (ThemeSheetListener) context;
        } catch (ClassCastException e){
            throw new ClassCastException(context.toString()
                    + " must implement BottomSheetListener");
        }
    }

}
