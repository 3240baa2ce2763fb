/*
 * Builds a bottom action bar with left and right text buttons, a center image button and a
 * progress bar, all inflated from core_bottom_bar. XML attributes set up each action when the bar
 * is built. Callers then replace an action's title, icon and listener through overloads that take
 * either a View.OnClickListener or a lambda; the left and right ones share setAction. Loading mode
 * swaps the side buttons for the progress bar and fades the center icon's tint. Every method looks
 * its views up by id on each call instead of caching them.
 */
package de.meldalio.it.core.view

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.support.annotation.DrawableRes
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar

import de.meldalio.it.core.R

import timber.log.Timber

open class BottomBar : FrameLayout {

    @JvmOverloads
    constructor(context: Context,
                attrs: AttributeSet? = null,
                defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr) {

        // Using this as the root adds the layout's children directly to the bar, so the later
        // findViewById calls resolve.
        View.inflate(context, R.layout.core_bottom_bar, this)

        // The constructor's defStyleAttr is not passed here; zero style arguments mean only the
        // XML attributes and theme apply.
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.BottomBar, 0, 0
        ).apply {
            // An exception while reading or applying attributes is logged and swallowed, so the
            // bar may be only partly configured. The finally block still recycles the TypedArray.
            try {
                val actionLeftText = getString(R.styleable.BottomBar_actionLeftTitle)
                val actionLeftDescription = getString(R.styleable.BottomBar_actionLeftContentDescription)
                // A missing icon attribute falls back to core_blank, and a missing title or
                // description reads as null.
                val actionLeftIcon = getResourceId(R.styleable.BottomBar_actionLeftIcon, R.drawable.core_blank)
                // The empty lambda installs a click listener that does nothing until a caller
                // replaces it.
                setLeftAction(actionLeftText, actionLeftDescription, actionLeftIcon) {}

                val actionRightText = getString(R.styleable.BottomBar_actionRightTitle)
                val actionRightDescription = getString(R.styleable.BottomBar_actionRightContentDescription)
                val actionRightIcon = getResourceId(R.styleable.BottomBar_actionRightIcon, R.drawable.core_blank)
                setRightAction(actionRightText, actionRightDescription, actionRightIcon) {}

                val actionCenterDescription = getString(R.styleable.BottomBar_actionCenterContentDescription)
                val actionCenterIcon = getResourceId(R.styleable.BottomBar_actionCenterIcon, R.drawable.core_blank)
                setCenterAction(actionCenterDescription, actionCenterIcon) {}

                // Starts outside loading mode, with no animation or transition during
                // construction. Runs before the visibility attributes, which it would reset.
                setLoadingModeEnabled(false, false)

                // The ints map to View.VISIBLE, INVISIBLE or GONE, with VISIBLE as the default.
                setLeftActionVisibility(getInt(R.styleable.BottomBar_actionLeftVisibility, View.VISIBLE))
                setRightActionVisibility(getInt(R.styleable.BottomBar_actionRightVisibility, View.VISIBLE))
                setCenterActionVisibility(getInt(R.styleable.BottomBar_actionCenterVisibility, View.VISIBLE))
            } catch (e: Exception) {
                Timber.e(e)
            } finally {
                recycle()
            }
        }
    }

    fun setLeftAction(title: CharSequence?, contentDescription: CharSequence?, @DrawableRes icon: Int, listener: View.OnClickListener) {
        // Wraps the Java-style listener in a lambda so both overload families share setAction.
        setAction(findViewById(R.id.buttonActionLeft), title, contentDescription, icon) { v -> listener.onClick(v) }
    }

    fun setRightAction(title: CharSequence?, contentDescription: CharSequence?, @DrawableRes icon: Int, listener: View.OnClickListener) {
        setAction(findViewById(R.id.buttonActionRight), title, contentDescription, icon) { v -> listener.onClick(v) }
    }

    fun setLeftAction(title: CharSequence?, contentDescription: CharSequence?, @DrawableRes icon: Int, listener: (view: View) -> Unit) {
        setAction(findViewById(R.id.buttonActionLeft), title, contentDescription, icon, listener)
    }

    fun setRightAction(title: CharSequence?, contentDescription: CharSequence?, @DrawableRes icon: Int, listener: (view: View) -> Unit) {
        setAction(findViewById(R.id.buttonActionRight), title, contentDescription, icon, listener)
    }

    fun setCenterAction(contentDescription: CharSequence?, @DrawableRes icon: Int, listener: View.OnClickListener) {
        setCenterAction(contentDescription, icon) { v ->
            listener.onClick(v)
        }
    }

    fun setLeftActionHighlighted(highlighted: Boolean) {
        setButtonHighlighted(findViewById(R.id.buttonActionLeft), highlighted)
    }

    fun setRightActionHighlighted(highlighted: Boolean) {
        setButtonHighlighted(findViewById(R.id.buttonActionRight), highlighted)
    }

    /**
     * Tints the compound icon and reuses the same ColorStateList for the text, so both show the
     * primary color when highlighted and black otherwise.
     */
    private fun setButtonHighlighted(button: Button, highlighted: Boolean) {
        val color = if (highlighted) {
            context.getColor(R.color.core_colorPrimary)
        } else {
            Color.BLACK
        }
        button.compoundDrawableTintList = ColorStateList.valueOf(color)
        button.setTextColor(button.compoundDrawableTintList)
    }

    fun setLeftActionVisibility(visibility: Int) {
        findViewById<Button>(R.id.buttonActionLeft).visibility = visibility
    }

    fun setRightActionVisibility(visibility: Int) {
        findViewById<Button>(R.id.buttonActionRight).visibility = visibility
    }

    fun setCenterActionVisibility(visibility: Int) {
        findViewById<ImageButton>(R.id.buttonActionCenter).visibility = visibility
    }

    /**
     * The center action has no title, only an icon and a content description.
     */
    fun setCenterAction(contentDescription: CharSequence?, @DrawableRes icon: Int, listener: (View) -> Unit) {
        findViewById<ImageButton>(R.id.buttonActionCenter).contentDescription = contentDescription
        findViewById<ImageButton>(R.id.buttonActionCenter).setImageResource(icon)
        findViewById<ImageButton>(R.id.buttonActionCenter).setOnClickListener { view -> listener(view) }
    }

    fun getLeftActionButton(): Button? {
        return findViewById(R.id.buttonActionLeft)
    }

    fun getRightActionButton(): Button? {
        return findViewById(R.id.buttonActionRight)
    }

    fun getCenterActionButton(): ImageButton? {
        return findViewById(R.id.buttonActionCenter)
    }

    /**
     * With no arguments this enables loading with animation. layoutAnimated defaults to animated
     * but can be switched off to fade the tint without a layout transition.
     */
    fun setLoadingModeEnabled(enabled: Boolean = true, animated: Boolean = true, layoutAnimated: Boolean = animated) {
        if (layoutAnimated) {
            // This must run before the visibility changes so the transition can capture the start
            // and end states.
            TransitionManager.beginDelayedTransition(this)
        }
        findViewById<ImageButton>(R.id.buttonActionCenter).isClickable = !enabled
        findViewById<ProgressBar>(R.id.progressBar).visibility = if (enabled) { View.VISIBLE } else { View.GONE }
        // INVISIBLE hides the side buttons but keeps their layout space.
        setLeftActionVisibility(if (enabled) View.INVISIBLE else View.VISIBLE)
        // Right copies left, so leaving loading mode makes both VISIBLE, overriding any earlier
        // visibility.
        setRightActionVisibility(getLeftActionButton()!!.visibility)

        val colorTo = if (enabled) {
            Color.TRANSPARENT
        } else {
            Color.WHITE
        }
        // colorFrom is always the opposite of colorTo. Enabling fades white to transparent;
        // disabling fades transparent to white.
        val colorFrom = if (!enabled) {
            Color.TRANSPARENT
        } else {
            Color.WHITE
        }
        if (animated) {
            // The animator is not kept, so a second call during a fade runs alongside it and both
            // set the filter.
            ValueAnimator.ofArgb(colorFrom, colorTo).apply {
                addUpdateListener {
                    val color = it.animatedValue as Int
                    // SRC_IN replaces the icon's pixels with the color while keeping their alpha,
                    // so TRANSPARENT hides the icon.
                    findViewById<ImageButton>(R.id.buttonActionCenter).setColorFilter(color, PorterDuff.Mode.SRC_IN)
                }
            }.start()
        } else {
            findViewById<ImageButton>(R.id.buttonActionCenter).setColorFilter(colorTo, PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * A null listener clears the click handler. The icon goes in the top compound slot, where 0
     * means none.
     */
    private fun setAction(button: Button, title: CharSequence?, contentDescription: CharSequence?, @DrawableRes icon: Int, listener: ((view: View) -> Unit)?) {
        button.run {
            this.contentDescription = contentDescription
            text = title
            setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0)
            setOnClickListener(listener?.let { listener ->
                View.OnClickListener { view -> listener(view) }
            })
        }
    }

}
