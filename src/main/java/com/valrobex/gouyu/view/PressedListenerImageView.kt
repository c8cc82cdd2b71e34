/*
 * Image view that reports each press-state change to an optional callback, passing itself and the
 * new state.
 */
package com.valrobex.gouyu.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

class PressedListenerImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    AppCompatImageView(context, attrs, defStyleAttr) {
    var onPressedListener: ((View, Boolean) -> Unit)? = null
    init{
        // no-op listener only makes the view clickable so press changes are reported
        setOnClickListener {

        }
    }
    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // Runs after the superclass updates state, on every setPressed call even when the state is
        // unchanged.
        onPressedListener?.invoke(this,pressed)
    }

}
