/*
 * Builds the server requests for questions and results and passes the replies to listeners that
 * the caller supplies. Most calls go through VolleyUtils.postForm, which shows the progress bar
 * and posts a form, while saveQuestion posts the question as a JSON body instead. saveTestResults
 * works through shared preferences: it reads the stored user and the pending result JSON. On
 * success it replaces the stored user with the one the server returns, and any failure sets the
 * retry flag.
 */
package com.lanmebex.itbullsjava.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.dao.UserDao;
import com.lanmebex.itbullsjava.models.ItemAction;
import com.lanmebex.itbullsjava.models.QuestionData;
import com.lanmebex.itbullsjava.models.UserData;
import com.lanmebex.itbullsjava.utils.VolleyUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the server about questions and test results.
 */
public class TestService {
    public static final int QUESTIONS_PER_TEST = 10;
    public static final int QUESTIONS_PER_CERTIFICATION = 20;
    /**
     * These two are preference keys: the first holds the JSON of the result still to be saved, and
     * the second the flag that a save is pending.
     */
    public static final String RESULT_DATA_JSON = "resultDataJson";
    public static final String IS_SAVING_REQUIRED = "isSavingIsRequired";

    private static TestService instance;

    private TestService() {
    }

    public static TestService getInstance() {
        if (instance == null) {
            instance = new TestService();
        }
        return instance;
    }

    /**
     * Fetches random questions for a run: a certification takes more of them than a test or a
     * practice.
     */
    public void fetchQuestionsForTest(ItemAction action, Response.Listener<String> listener,
                                      Response.ErrorListener errorListener, View pBar, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action.toString());
        // Example: CERTIFICATION asks for 20 questions; any other action asks for 10.
        params.put("amount", Integer.toString(action == ItemAction.CERTIFICATION
                ? QUESTIONS_PER_CERTIFICATION : QUESTIONS_PER_TEST));
        VolleyUtils.postForm(context, "getQuestionsForTest.php", params, listener, errorListener, pBar);
    }

    /**
     * Fetches a page of the user's own questions, starting at the given offset.
     */
    public void fetchQuestionsForCurrentAuthor(UserData author, int offset, int pageSize,
                                               Response.Listener<String> listener,
                                               Response.ErrorListener errorListener, View pBar, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("authorId", Integer.toString(author.getId()));
        // All three values are sent as decimal strings.
        params.put("offset", Integer.toString(offset));
        params.put("limit", Integer.toString(pageSize));
        VolleyUtils.postForm(context, "getQuestionsForAuthor.php", params, listener, errorListener, pBar);
    }

    public void saveQuestion(QuestionData question, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener, View pBar, Context context) {
        JSONObject body;
        try {
            // Gson writes every non-null field, the selected answer and shuffled options included,
            // and the text is then parsed into a JSONObject because JsonObjectRequest needs one.
            body = new JSONObject(GsonUtils.getJsonFromQuestion(question));
        } catch (JSONException e) {
            // The exception is rethrown unchecked, so it ends the call with a crash and never
            // reaches errorListener.
            throw new IllegalStateException(e);
        }
        // This path does not go through postForm, which would otherwise show the bar, so it is
        // shown here.
        pBar.setVisibility(View.VISIBLE);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                VolleyUtils.REST_API_URL + "saveQuestion.php", body, listener, errorListener);
        // As in postForm, each call creates a new request queue.
        VolleyUtils.sendRequest(request, Volley.newRequestQueue(context), context, pBar);
    }

    /**
     * Fetches the user's saved results, newest first.
     */
    public void fetchTestResults(UserData user, Response.Listener<String> listener,
                                 Response.ErrorListener errorListener, View pBar, Context context) {
        // The form holds only the user's credentials, as UserDao builds them.
        VolleyUtils.postForm(context, "getTestResults.php", UserDao.credentials(user), listener, errorListener, pBar);
    }

    /**
     * Saves the result stored under {@link #RESULT_DATA_JSON}. When the save fails,
     * {@link #IS_SAVING_REQUIRED} is set, so that the main screen saves it again later.
     */
    public void saveTestResults(SharedPreferences sp, View pBar, AppCompatActivity activity, Fragment fragment) {
        UserData user = GsonUtils.getUserFromJson(sp.getString(LoginService.CURRENT_USER_KEY, ""));
        Map<String, String> params = UserDao.credentials(user);
        // The result goes to the server as the exact JSON string stored under RESULT_DATA_JSON,
        // without being parsed on the device.
        params.put("result", sp.getString(RESULT_DATA_JSON, ""));
        VolleyUtils.postForm(activity, "saveTestResult.php", params, response -> {
            pBar.setVisibility(View.GONE);
            UserData updatedUser = GsonUtils.getUserFromJson(response);
            // The server answers with text whether or not the save worked, so a reply that does
            // not parse as a user is treated as a failed save.
            if (updatedUser == null) {
                // commit writes synchronously, so the flag is on disk before the message is shown.
                sp.edit().putBoolean(IS_SAVING_REQUIRED, true).commit();
                showMessage(fragment, R.string.results_not_saved_msg);
                return;
            }
            // The returned user replaces the stored one, so counts such as tests passed come from
            // the server's answer.
            sp.edit().putString(LoginService.CURRENT_USER_KEY, GsonUtils.getJsonFromUser(updatedUser)).commit();
            showMessage(fragment, R.string.results_saved_msg);
        }, error -> {
            // Any Volley error, including the offline NoConnectionError, takes the same path as a
            // failed save: the flag is set and the same message is shown.
            pBar.setVisibility(View.GONE);
            sp.edit().putBoolean(IS_SAVING_REQUIRED, true).commit();
            showMessage(fragment, R.string.results_not_saved_msg);
        }, pBar);
    }

    private void showMessage(Fragment fragment, int messageId) {
        // The user may have left the screen while the request ran.
        if (fragment.getView() != null) {
            SnackBarService.getInstance().showSnackBarWithMessage(fragment.getView(), messageId);
        }
    }
}
