/*
 * Refreshes the signed-in user's profile on a background thread, then tells the owning activity
 * that data initialisation is done. doInBackground passes to initData, which fetches the profile
 * through RemoteManager only when a current user exists and the network is available. It stores
 * the returned JSON only when its "result" field is the string "1". onPostExecute runs on the main
 * thread and forwards to finishInit, which calls the activity back unless the activity is null or
 * finishing.
 */
package app.datainit;

import android.os.AsyncTask;
import android.util.Log;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.Main;

import org.json.JSONException;
import org.json.JSONObject;

import app.export.RemoteManager;

import app.model2.SessionHelper;

public class DataInitTask extends AsyncTask<String, Integer, Integer> {

    /**
     * Serves as the context for the session and network checks and receives the finished callback.
     */
    public final Main activity;

    public DataInitTask(Main activity) {
        this.activity = activity;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public Integer doInBackground(String... params) {
        return initData(params);
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        updateProgress(progress);
    }

    @Override
    public void onPostExecute(Integer result) {
        finishInit(result);
    }

    /**
     * Returns 0 on every path, and a null response, a missing or non-"1" result, or a
     * JSONException leaves the stored user data unchanged.
     */
    public Integer initData(String... params) {
        if(SessionHelper.hasCurrentUser(activity)) {
            if (JaSenseiApplication.isNetworkAvailable(activity)) {
                JSONObject result = RemoteManager.updateProfile(activity);
                if (result != null) {
                    try {
                        if (result instanceof JSONObject) {
                            if (result.has("result")) {
                                if (result.getString("result").equals("1")) {
                                    SessionHelper.storeUserJson(result, activity);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return 0;
    }

    public void updateProgress(Integer... progress) {
    }

    public void finishInit(Integer result) {
        Log.d("DataInit", "onPostExecute() check double task="+System.identityHashCode(this));
        if (activity != null && !activity.isFinishing()) {
            activity.onDataInitFinished();
        }
    }
}
