package de.meldalio.it.core.persistence

import android.database.DataSetObserver

/**
 * Observer of PreferencesRepository: onChanged is called after each setter that notifies (see
 * the setters there).
 */
abstract class PreferenceDataSetObserver : DataSetObserver()
