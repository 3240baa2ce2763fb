/*
 * Size limits and a priority threshold shared by the logging code.
 */
package de.meldalio.it.log

import android.util.Log

const val MAX_MESSAGE_LENGTH = 400
const val MAX_TAG_LENGTH = 20
const val MAX_LOG_BUFFER_SIZE = 150
const val LOG_LEVEL_THRESHOLD = Log.INFO
