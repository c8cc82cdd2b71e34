/*
 * A title bar view that inflates its own layout and reads a title and an end icon from XML
 * attributes. Inside an Activity it also switches the status bar to dark font and makes the back
 * icon finish that Activity.
 */
package com.renlalio.baselibrary.feedback

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.renlalio.baselibrary.R

class ActionBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.item_action_bar, this, true)
        fitsSystemWindows = true
        // With any non-Activity context the back icon gets no click listener and the status bar is
        // left unchanged.
        if (context is Activity) {
            ImmersionBar.with(context).statusBarDarkFont(true).init()
            findViewById<ImageView>(R.id.goBack).setOnClickListener {
                context.finish()
            }
        }
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ActionBar)
        val title = findViewById<TextView>(R.id.titleText)
        title.text = typedArray.getString(R.styleable.ActionBar_title)

        findViewById<ImageView>(R.id.actionMenu).setImageDrawable(typedArray.getDrawable(R.styleable.ActionBar_endIcon))
        // Recycling happens only after both attributes are read. A missing title gives null text,
        // and a missing icon leaves the image empty.
        typedArray.recycle()

    }

    fun setTitle(text: CharSequence) {
        findViewById<TextView>(R.id.titleText).text = text
    }

    fun setEndIconOnClickListener(action: () -> Unit) {
        findViewById<ImageView>(R.id.actionMenu).setOnClickListener {
            action()
        }
    }

}
