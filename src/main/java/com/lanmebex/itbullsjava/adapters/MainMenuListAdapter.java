/*
 * Drives the main menu RecyclerView and what each row does when tapped. onBindViewHolder wires
 * each row to onItemClicked with its item's action. The three test kinds ask TestService for
 * questions; the reply goes either to onQuestionsFetched, which stores the raw JSON and opens the
 * test, or to onQuestionsFetchFailed, which hides the progress bar and shows an error toast. Every
 * page change goes through openFragment, which uses the host fragment's manager and does nothing
 * once that fragment is detached.
 */
package com.lanmebex.itbullsjava.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.fragments.MyQuestionsListFragment;
import com.lanmebex.itbullsjava.fragments.TestFragment;
import com.lanmebex.itbullsjava.models.ItemAction;
import com.lanmebex.itbullsjava.models.MainListItemData;
import com.lanmebex.itbullsjava.models.QuestionData;
import com.lanmebex.itbullsjava.services.GsonUtils;
import com.lanmebex.itbullsjava.services.TestService;
import com.lanmebex.itbullsjava.services.ToastNotifierService;
import com.lanmebex.itbullsjava.utils.Utils;

import java.util.List;

/**
 * The main menu. Test, practice and certification fetch their questions, store them under
 * "questionsForCurrentTest" and open {@link TestFragment}; earn points opens the user's questions;
 * about author shows a dialog.
 */
public class MainMenuListAdapter extends RecyclerView.Adapter<MainMenuListAdapter.ViewHolder> {
    private List<MainListItemData> items;
    private AppCompatActivity activity;
    /**
     * The host fragment; only its attached state and its fragment manager are used, to open the
     * next page.
     */
    private Fragment fragment;

    public MainMenuListAdapter(List<MainListItemData> items, AppCompatActivity activity, Fragment fragment) {
        this.items = items;
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_main_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MainListItemData item = items.get(position);
        holder.image.setImageResource(item.getImageResource());
        holder.title.setText(item.getTitle());
        // The listener is set again on every bind, so a recycled row runs the action of the item
        // now at its position.
        holder.itemView.setOnClickListener(v -> onItemClicked(item.getAction()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void onItemClicked(ItemAction action) {
        switch (action) {
            case TEST:
            case PRACTICE:
            case CERTIFICATION:
                // The view with id pBar is handed to the service, and it is hidden again in both
                // callbacks below.
                TestService.getInstance().fetchQuestionsForTest(action,
                        response -> onQuestionsFetched(action, response), this::onQuestionsFetchFailed,
                        activity.findViewById(R.id.pBar), activity);
                break;
            case EARN_POINTS:
                openFragment(new MyQuestionsListFragment());
                break;
            case ABOUT_AUTHOR:
                // A null listener on the positive button just closes the dialog.
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.about_author_menu)
                        .setMessage(R.string.about_author_text)
                        .setPositiveButton(R.string.ok_label, null)
                        .show();
                break;
            default:
                break;
        }
    }

    private void onQuestionsFetched(ItemAction action, String response) {
        List<QuestionData> questions = GsonUtils.getQuestionListFromJson(response);
        // A reply that does not parse to at least one question is treated like a network failure,
        // with a null error.
        if (questions == null || questions.isEmpty()) {
            onQuestionsFetchFailed(null);
            return;
        }
        activity.findViewById(R.id.pBar).setVisibility(View.GONE);
        SharedPreferences sp = activity.getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
        // commit writes synchronously, so the questions are in the preferences before the test
        // fragment is created; the raw response is stored, not the parsed list.
        sp.edit().putString("questionsForCurrentTest", response).commit();
        TestFragment testFragment = new TestFragment();
        Bundle arguments = new Bundle();
        // toString of the enum gives its constant name, such as "PRACTICE".
        arguments.putString("action", action.toString());
        testFragment.setArguments(arguments);
        openFragment(testFragment);
    }

    /**
     * The error is null when called from onQuestionsFetched, and it is not read here.
     */
    private void onQuestionsFetchFailed(VolleyError error) {
        activity.findViewById(R.id.pBar).setVisibility(View.GONE);
        new ToastNotifierService(activity).notifyUserWithMessage(activity.getString(R.string.error_msg));
    }

    private void openFragment(Fragment newFragment) {
        // The questions may arrive after the user has left the main page: then nothing opens.
        if (!fragment.isAdded()) {
            return;
        }
        Utils.openFragment(fragment.getFragmentManager(), newFragment);
    }

    /**
     * Holds the icon and title of a menu row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.menuItemImage);
            title = itemView.findViewById(R.id.menuItemTitle);
        }
    }
}
