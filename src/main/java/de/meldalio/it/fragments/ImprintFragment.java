/*
 * Shows the imprint screen with the app version name read from PreferencesRepository. It clears
 * the options menu while visible and supplies the imprint string as the window title.
 */
package de.meldalio.it.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.meldalio.it.R;
import de.meldalio.it.core.fragments.WindowTitlingFragment;
import de.meldalio.it.core.persistence.PreferencesRepository;

public class ImprintFragment extends Fragment implements WindowTitlingFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turning on the options menu is what gets onPrepareOptionsMenu called, and that method
        // then empties the menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_imprint, container, false);
        TextView versionNumber = view.findViewById(R.id.imprint_current_versionnumber);

        // Without an attached activity, the version text stays as the layout defines it.
        if (getActivity() != null) {
            versionNumber.setText("Version: " + PreferencesRepository.getInstance(getContext()).getAppVersionName());
        }

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
    }

    @Nullable
    @Override
    public CharSequence proposeWindowTitle(@NonNull Context context) {
        return getString(R.string.impressum);
    }


}
