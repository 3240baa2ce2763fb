/*
 * Reads a JSON stream into a String, parses it with Gson into SupportViewContent, keeps the result
 * in content and pushes it to the view. The click callbacks read their values from that stored
 * content, so a load must have succeeded before they run.
 */
package de.meldalio.it.core.activities.support;

import com.google.gson.Gson;

import de.meldalio.it.core.models.SupportViewContent;

import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

class SupportPresenter implements ISupportPresenter {
    protected final ISupportView view;
    protected SupportViewContent content;

    public SupportPresenter(ISupportView view) {
        this.view = view;
    }

    @Override
    public void loadJsonFromInputStream(InputStream is) {
        try {
            // Sizes the buffer from available() and fills it with a single read before decoding it
            // as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            parseAndDisplaySupportJson(json);
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    @Override
    public void onEmailClicked() {
        view.sendMail(content.emailAddress, content.emailSubject);
    }

    @Override
    public void onHotlineClicked() {
        // Only dial the part before the first letter (e.g. trailing notes)
        String[] split = content.hotlineNumber.split("[A-Za-z]", 2);
        view.callNumber(split[0]);
    }

    private void parseAndDisplaySupportJson(String json) {
        Gson gson = new Gson();
        // Each load replaces the previously stored content.
        content = gson.fromJson(json, SupportViewContent.class);
        view.display(content);
    }
}
