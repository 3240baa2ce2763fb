/*
 * Writes or deletes a credentials file on a background thread, choosing by argument count. One
 * parameter (the file name) deletes the file; two (file name and plaintext) encrypt and store it.
 * Any other count does nothing, and the result is always an empty string.
 */
package de.meldalio.it.core.helpers;

import android.content.Context;
import android.os.AsyncTask;

public class CredentialsSaver extends AsyncTask<String, Integer, String> {
    public Context context;

    public CredentialsSaver(Context ctx) {
        context = ctx;
    }

    protected void onPreExecute() {

    }

    protected String doInBackground(String... params) {
        CredentialsManager cm = new CredentialsManager();

        if (params.length == 1) {
            cm.removeCredentials(params[0], context);
        } else if (params.length == 2) {
            cm.encodeCredentials(params[0], params[1], context);
        }

        return "";
    }

    protected void onProgressUpdate(Integer... values) {

    }

    protected void onPostExecute(String result) {

    }

    protected void onCancelled() {

    }


}
