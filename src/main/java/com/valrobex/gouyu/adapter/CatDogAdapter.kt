/*
 * Cat and dog rows: builds the ad holder from getAdView for AD_TYPE and otherwise inflates
 * item_cat_dog_voice. It then binds each bean's image and name.
 */
package com.valrobex.gouyu.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.valrobex.gouyu.R
import com.valrobex.gouyu.bean.AnimalBean
import com.renlalio.baselibrary.adapter.BaseViewHolder

class CatDogAdapter(list: List<AnimalBean>) : AnimalAdapter(list) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if (viewType == AD_TYPE) {
            return BaseViewHolder(getAdView(parent))
        }
        return BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_cat_dog_voice, parent, false)
        )
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The trailing ad position has no bean, so binding stops before listData is indexed.
        if (position >= listData.size) {
            return
        }
        super.onBindViewHolder(holder, position)
        listData[position].apply {
            holder.setImage(R.id.voiceImage, img)
            holder.setText(R.id.voiceName, name)

        }
    }
}
