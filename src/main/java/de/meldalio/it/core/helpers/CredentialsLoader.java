/*
 * Decrypts a stored credentials file off the main thread. The file name goes in as the first
 * execute parameter, and doInBackground returns CredentialsManager.decodeCredentials' result. The
 * callbacks are empty, so the result is only reachable through get() or a subclass.
 */
package de.meldalio.it.core.helpers;

import android.content.Context;
import android.os.AsyncTask;

public class CredentialsLoader extends AsyncTask<String, Integer, String> {

    private final Context context;

    public CredentialsLoader(Context ctx) {
        context = ctx;
    }

    protected void onPreExecute() {

    }

    protected String doInBackground(String... params) {
        CredentialsManager cm = new CredentialsManager();
        return cm.decodeCredentials(params[0], context);
    }

    protected void onProgressUpdate(Integer... values) {

    }

    protected void onPostExecute(String result) {

    }

    protected void onCancelled() {

    }
}
