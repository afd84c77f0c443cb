/*
 * Shows a dialog for picking the app language from a looping, swipeable carousel of six flag
 * items, starting at the language currently in use. newInstance and setContext write the context
 * into a static field that every instance shares, and newInstance creates the shared preferences
 * handle once. onCreateDialog builds the view and remembers whichever item is centred. Accept
 * stores that item's language code, applies it through the language service and rebuilds the
 * activity. Both buttons then cancel and dismiss.
 */
package com.lanmebex.itbullsjava.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.adapters.LanguageAdapter;
import com.lanmebex.itbullsjava.models.LanguageData;
import com.lanmebex.itbullsjava.services.LanguageService;
import com.lanmebex.itbullsjava.widgets.AdvancedRecyclerView;
import com.lanmebex.itbullsjava.widgets.InfiniteScrollAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectLanguageDialog extends DialogFragment {
    private LanguageService languageService;
    private static Context context;
    private View currentItem;
    private static SharedPreferences sp;

    public static SelectLanguageDialog newInstance(int num, float aspectRatio, Context context) {
        SelectLanguageDialog dialog = new SelectLanguageDialog();
        // The static context is overwritten on every call, while sp is created only from the first
        // context passed in and reused after that.
        SelectLanguageDialog.context = context;
        if(sp == null) {
            sp = SelectLanguageDialog.context.getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
        }
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After a rotation the system recreates this dialog without the setters' calls, so it
        // takes the new activity.
        if (languageService == null) {
            context = getActivity();
            languageService = new LanguageService(getActivity(), sp);
        }
        // The dialog is built on the static context, so it is the newest one set through
        // newInstance, setContext or the rotation branch above.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_select_language);
        dialog.setCanceledOnTouchOutside(true);
        final AdvancedRecyclerView recyclerView = dialog.findViewById(R.id.arvLanguages);
        recyclerView.setAlphaTransformer(true, 1.0f, 0.1f);
        recyclerView.setSlideOnFling(true);
        // currentItem is set only here, and the accept handler reads its tag, so accept uses
        // whatever item the carousel last reported as current.
        recyclerView.addOnItemChangedListener(new AdvancedRecyclerView.OnItemChangedListener<RecyclerView.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
                currentItem = viewHolder.itemView;
            }
        });

        // List order defines the index i used in the loop below, and each code is compared with
        // the language service's current language.
        final List<LanguageData> languageData = new ArrayList<LanguageData>(Arrays.asList(
                new LanguageData("en", R.drawable.uk, getString(R.string.english_display_name)),
                new LanguageData("ru", R.drawable.russia, getString(R.string.russian_display_name)),
                new LanguageData("es", R.drawable.spain, getString(R.string.spanish_display_name)),
                new LanguageData("fr", R.drawable.france, getString(R.string.french_display_name)),
                new LanguageData("de", R.drawable.germany, getString(R.string.germanish_display_name)),
                new LanguageData("it", R.drawable.italy, getString(R.string.italian_display_name))));
        // The infinite-scroll wrapper repeats the list, so a list index must be converted with
        // getClosestPosition before scrolling.
        final InfiniteScrollAdapter adapter = InfiniteScrollAdapter.wrap(new LanguageAdapter(languageData));
        recyclerView.setAdapter(adapter);

        // For example, if the current language is "fr" the loop stops at i = 3 and scrolls there.
        // If no code matches, no scroll is made.
        int i = 0;
        for (LanguageData ldata : languageData) {
            if (ldata.getLanguageCode().equals(languageService.getCurrentLanguage())) {
                recyclerView.scrollToPosition(adapter.getClosestPosition(i));
                break;
            }
            i++;
        }

        dialog.findViewById(R.id.btnAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectedLanguage = currentItem.getTag().toString();
				
				// If the choice equals the stored value, nothing is written and the dialog just
				// closes.
				if (!sp.getString("savedLanguage", "").equals(selectedLanguage)) {
					// commit writes synchronously, so the new value is already stored when
					// setSavedLocale runs.
					sp.edit().putString("savedLanguage", selectedLanguage).commit();
					languageService.setSavedLocale();
					Toast.makeText(context, context.getString(R.string.language_changed), Toast.LENGTH_LONG).show();
					// Only an AppCompatActivity context gets its whole back stack popped (null
					// name with the inclusive flag) and is then recreated, so its screens reload
					// under the new locale.
					if(context instanceof AppCompatActivity){
						((AppCompatActivity) context).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
						((AppCompatActivity) context).recreate();
					}
					// The flag is written whatever the context type, for readers of these
					// preferences.
					sp.edit().putBoolean("isNeedtoRecreateMainActivity", true).commit();
				}
                // Runs the fragment's cancel callback before dismissing, the same as the cancel
                // button does.
                onCancel(getDialog());
                dismiss();
            }
        });

        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancel(getDialog());
                dismiss();
            }
        });

        // A transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public void setContext(Context context) {
        SelectLanguageDialog.context = context;
    }

    public void setLanguageService(LanguageService languageService) {
        this.languageService = languageService;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Repeats the outside-touch setting from onCreateDialog on the dialog returned by
        // getDialog.
        getDialog().setCanceledOnTouchOutside(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);
        super.onActivityCreated(savedInstanceState);
    }
}
