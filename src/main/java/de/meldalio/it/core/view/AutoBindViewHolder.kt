/*
 * Gives RecyclerView rows a view holder that inflates a layout resource into an item view. It
 * exposes that view as the LayoutContainer root, so synthetic view properties resolve against the
 * row.
 */
package de.meldalio.it.core.view

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.extensions.LayoutContainer

open class AutoBindViewHolder(parent: ViewGroup, @LayoutRes layout: Int) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)),
    LayoutContainer {
    override val containerView: View?
        get() = itemView
}
