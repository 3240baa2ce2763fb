/*
 * Shuts the app down from any context: exitApplication starts this activity, and its onCreate at
 * once finishes and removes the task.
 */
package de.meldalio.it.core.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class ExitActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finishAndRemoveTask()
    }

    companion object {
        @JvmStatic
        fun exitApplication(context: Context) {
            val intent = Intent(context, ExitActivity::class.java)
            // CLEAR_TASK together with NEW_TASK clears the existing task, and EXCLUDE_FROM_RECENTS
            // keeps the emptied task out of the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                    Intent.FLAG_ACTIVITY_NO_ANIMATION or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK)

            context.startActivity(intent)
        }
    }

}
