/*
 * Shows a two-column grid of either cat or dog sounds, chosen by the enum name stored in the
 * fragment arguments, with a banner ad and an ad view handed to the adapter. Tapping an item
 * passes its bean to chooseAudioAction from ChooseAudioFragment. The animal value decides the
 * title, the sound list and the ad placement, so every lifecycle step reads the same lazily parsed
 * value.
 */
package com.valrobex.gouyu.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrobex.adlibrary.manager.AdController
import com.valrobex.adlibrary.util.AdConstants
import com.valrobex.gouyu.AnimalResources
import com.valrobex.gouyu.R
import com.valrobex.gouyu.adapter.CatDogAdapter
import com.renlalio.baselibrary.utils.dLog

class CatDogVoiceFragment : ChooseAudioFragment() {

    companion object {
        private const val ANIMAL_KEY = "animal_key"

        @JvmStatic
        fun newInstance(animal: Animal): CatDogVoiceFragment {
            val arguments = Bundle()
            val fragment = CatDogVoiceFragment()
            fragment.arguments = arguments
            // Only the enum name is stored, so the choice survives fragment recreation and is
            // parsed back by the animal property.
            arguments.putString(ANIMAL_KEY, animal.name)
            return fragment
        }
    }

    private var adController: AdController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.run {
            adController = AdController(
                this, when (animal) {
                    Animal.cat -> AdConstants.cat_page
                    Animal.dog -> AdConstants.dog_page
                }
            )
        }
    }

    private val animal by lazy {
        try {
            // A missing argument defaults to cat, and an unknown name makes valueOf throw, which
            // the catch also turns into cat.
            Animal.valueOf(arguments?.getString(ANIMAL_KEY) ?: Animal.cat.name)
        } catch (e: Exception) {
            Animal.cat
        }
    }


    private val catDogAdapter by lazy {

        CatDogAdapter(
            when (animal) {
                Animal.cat -> AnimalResources.catResources
                Animal.dog -> AnimalResources.dogResources
            }.toList()
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_cat_dog_voice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.animalTitle).text = animal.title
        view.findViewById<RecyclerView>(R.id.animalRecycler).layoutManager = GridLayoutManager(context, 2)
        view.findViewById<RecyclerView>(R.id.animalRecycler).adapter = catDogAdapter
        catDogAdapter.itemClickListener = { _, bean ->
            dLog(bean.name)
            chooseAudioAction?.invoke(bean, 1)
        }

    }

    override fun onResume() {
        super.onResume()
        context?.run {
            // Each resume builds a fresh FrameLayout and sets it as the adapter's adView. The safe
            // calls skip all of this when no AdController was created because activity was null in
            // onCreate.
            adController?.setBannerContainer(
                requireView().findViewById(
                    R.id.bannerAd
                )
            )?.setContainer(FrameLayout(this).apply {
                catDogAdapter.adView = this
            })
                ?.showAd()
        }
    }
}
