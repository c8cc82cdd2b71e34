/*
 * A base RecyclerView adapter that shows a copied list of AnimalBean rows, followed by at most one
 * trailing ad slot. Positions past the data report AD_TYPE, are counted only when adView is set,
 * skip binding and take the full row width in a GridLayoutManager. Subclasses inflate and fill the
 * rows and call through to get the click handling.
 */
package com.valrobex.gouyu.adapter

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrobex.gouyu.bean.AnimalBean
import com.renlalio.baselibrary.adapter.BaseViewHolder

abstract class AnimalAdapter(list: List<AnimalBean>) : RecyclerView.Adapter<BaseViewHolder>() {
    companion object {
        const val AD_TYPE = -1
    }

    protected var listData = arrayListOf<AnimalBean>()
    var adView: ViewGroup? = null

    init {
        listData.addAll(list)
    }

    override fun getItemViewType(position: Int): Int {
        // Any position at or past the data size is the ad slot; with 6 items, that is position 6.
        if (position >= listData.size) {
            return AD_TYPE
        }
        return super.getItemViewType(position)
    }

    var itemClickListener: ((View, AnimalBean) -> Unit)? = null
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (position >= listData.size) {
            return
        }
        holder.itemView.setOnClickListener { itemClickListener?.invoke(it, listData[position]) }
    }

    override fun getItemCount(): Int {
        // For example, 6 items plus a set adView gives 7.
        return listData.size + if (adView == null) 0 else 1
    }

    /**
     * With no adView this returns an empty View. Otherwise it wraps adView, centred, in a
     * FrameLayout that fills the width.
     */
    protected fun getAdView(parent: ViewGroup): View {
        if (adView == null) {
            return View(parent.context)
        } else {
            return FrameLayout(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                addView(adView!!.apply {
                    (this.parent as? ViewGroup)?.removeAllViews()
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.CENTER
                    }
                })
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val lm = recyclerView.layoutManager
        if (lm is GridLayoutManager) {
            // In a grid the ad row spans all spanCount columns (for example 3), while each animal
            // takes 1.
            lm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (getItemViewType(position) == AD_TYPE) lm.spanCount else 1
                }
            }
        }
    }
}
