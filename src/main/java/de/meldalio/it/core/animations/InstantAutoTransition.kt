/*
 * Transition set that animates both bounds changes and fades with one shared decelerating
 * interpolator; TransitionSet plays its children together by default.
 */
package de.meldalio.it.core.animations

import android.transition.ChangeBounds
import android.transition.Fade
import android.transition.TransitionSet
import android.view.animation.DecelerateInterpolator

class InstantAutoTransition: TransitionSet() {
    init {
        val decelerate = DecelerateInterpolator()

        addTransition(ChangeBounds().apply {
            interpolator = decelerate
        })
        addTransition(Fade().apply {
            interpolator = decelerate
        })
    }
}
