package com.valrobex.gouyu.ui.fragment

import androidx.fragment.app.Fragment
import com.valrobex.gouyu.bean.AnimalBean

/**
 * A home page that picks sounds; the activity hands in what a pick does (the sound and how many
 * times it plays).
 */
abstract class ChooseAudioFragment : Fragment() {
    protected var chooseAudioAction: ((AnimalBean, Int) -> Unit)? = null
        private set

    fun setChooseAudioAction(action: (AnimalBean, Int) -> Unit) {
        chooseAudioAction = action
    }
}
