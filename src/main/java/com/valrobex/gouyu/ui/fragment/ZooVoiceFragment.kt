/*
 * Shows every zoo animal sound in a three-column grid with a banner ad and an extra ad view passed
 * to the adapter. Tapping an item hands its bean to chooseAudioAction from ChooseAudioFragment.
 */
package com.valrobex.gouyu.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrobex.adlibrary.manager.AdController
import com.valrobex.adlibrary.util.AdConstants
import com.valrobex.gouyu.AnimalResources
import com.valrobex.gouyu.R
import com.valrobex.gouyu.adapter.ZooAdapter
import com.renlalio.baselibrary.utils.dLog

class ZooVoiceFragment : ChooseAudioFragment() {
    /**
     * Built when the fragment is constructed, before any view exists, from the zoo resource list.
     */
    private val zooAdapter = ZooAdapter(AnimalResources.zooResources.toList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.run {
            // Created only when the fragment is attached to an activity; otherwise it stays null
            // and onResume shows no ad.
            adController = AdController(
                this, AdConstants.zoo_page
            )
        }
    }

    private var adController: AdController? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_animal_voice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.zoomRecycler).layoutManager = GridLayoutManager(context, 3)
        view.findViewById<RecyclerView>(R.id.zoomRecycler).adapter = zooAdapter
        zooAdapter.itemClickListener = { _, bean ->
            dLog(bean.name)
            chooseAudioAction?.invoke(bean, 1)
        }

    }

    override fun onResume() {
        super.onResume()
        context?.run {
            // The controller and the banner container are both checked first, so a missing one
            // skips the ad instead of failing.
            val controller = adController ?: return@run
            val bannerAd = requireView().findViewById<FrameLayout>(R.id.bannerAd) ?: return@run
            controller.setBannerContainer(bannerAd)
                .setContainer(FrameLayout(this).apply {
                    zooAdapter.adView = this
                })
                .showAd()
        }
    }

}
