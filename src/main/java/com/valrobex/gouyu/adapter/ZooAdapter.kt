/*
 * Zoo rows: inflates item_zoo_voice, then binds each bean's image and name after the base class
 * sets the click listener.
 */
package com.valrobex.gouyu.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.valrobex.gouyu.R
import com.valrobex.gouyu.bean.AnimalBean
import com.renlalio.baselibrary.adapter.BaseViewHolder

class ZooAdapter(list: List<AnimalBean>) : AnimalAdapter(list) {

    /**
     * The view type is not checked here, so the ad slot gets the same row layout as an animal.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_zoo_voice, parent, false)
        )
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        listData[position].apply {
            holder.setImage(R.id.voiceImage, img)
            holder.setText(R.id.voiceName, name)

        }
    }
}
