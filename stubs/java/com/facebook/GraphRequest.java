// Stand-in for the Facebook SDK (com.facebook.android:facebook-core 17): the Graph "me" request, answered from the signed-in user.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Graph API is not reachable here. A "me" request made with the current access token of the
 * signed-in user a test set (LoginManager.setSignedInUser) answers that user's id and name; any
 * other request answers no JSON object. The answer is posted to the main looper.
 */
public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public GraphRequestAsyncTask executeAsync() {
        // The requested fields are only logged, never used: the answer always holds just id and
        // name, while the Graph API returns the fields asked for.
        Log.i("GraphRequest", "GET /me fields=" + parameters.getString("fields"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                String[] user = LoginManager.signedInUser();
                AccessToken current = AccessToken.getCurrentAccessToken();
                if (user != null && accessToken != null && accessToken == current && !accessToken.isExpired()) {
                    try {
                        me = new JSONObject().put("id", user[0]).put("name", user[1]);
                    } catch (JSONException e) {
                        me = null;
                    }
                }
                if (callback != null) {
                    // On failure the SDK would also attach a FacebookRequestError to the response;
                    // here the caller gets only a null object.
                    callback.onCompleted(me, new GraphResponse(me));
                }
            }
        });
        return new GraphRequestAsyncTask();
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject obj, GraphResponse response);
    }
}
