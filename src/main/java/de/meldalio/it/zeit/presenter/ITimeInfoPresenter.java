/*
 * Lets a view ask for an asset's text to be loaded according to its info type.
 */
package de.meldalio.it.zeit.presenter;

import de.meldalio.it.zeit.views.TimeInfoFragment;

import java.io.InputStream;

public interface ITimeInfoPresenter {

    void loadAssetText(TimeInfoFragment.TimeInfoType type, InputStream inputStream);
}
