/*
 * Reads a whole text asset and passes it to the matching view setter. Both privacy types go to the
 * privacy text and WorkingTime goes to the working-time text; other types are read but not shown.
 */
package de.meldalio.it.zeit.presenter;

import de.meldalio.it.zeit.views.ITimeInfoView;
import de.meldalio.it.zeit.views.TimeInfoFragment;

import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public class TimeInfoPresenter implements ITimeInfoPresenter {
    ITimeInfoView view;

    public TimeInfoPresenter(ITimeInfoView view) {
        this.view = view;
    }

    @Override
    public void loadAssetText(TimeInfoFragment.TimeInfoType type, InputStream inputStream){
        int size = 0;
        try {
            // The buffer is sized from available(), filled with one read and then decoded as
            // UTF-8.
            size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();

            String text = new String(buffer, "UTF-8");
            if (type == TimeInfoFragment.TimeInfoType.DataPrivacyGerman ||
                    type == TimeInfoFragment.TimeInfoType.DataPrivacyEnglish) {
                view.setDataprivacyText(text);
            } else if (type == TimeInfoFragment.TimeInfoType.WorkingTime) {
                view.setWorkingTimeText(text);
            }

        } catch (IOException e) {
            // On a read failure the error is logged and the view keeps its previous text.
            Timber.e(e);
        }
    }
}
