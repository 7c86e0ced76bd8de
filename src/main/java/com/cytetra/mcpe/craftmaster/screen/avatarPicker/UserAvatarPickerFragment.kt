/*
 * Shows skin heads in a four-column grid and passes the tapped one back to the previous screen.
 * The list comes from UserAvatarPickerViewModel.itemsLive, and every emission goes to HeadAdapter
 * whole. The fragment is also the SelectionState passed to ViewUtils.attachLoadMore. For that role
 * it answers from the view model's loading flags and list size, and clearSelection asks the view
 * model for the next page.
 */
package com.cytetra.mcpe.craftmaster.screen.avatarPicker

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.base.BaseListAdapter
import app.callbacks.ItemClickListener
import app.callbacks.SelectionState
import app.constants.LoadState
import app.contextutil.ViewUtils
import app.glide.ImageLoader
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import com.cytetra.mcpe.craftmaster.repository.model.BelbeNexModel
import screen.avatarPicker.UserAvatarPickerViewModel
import wellanix.ThumbnailViewHolder
import java.io.File

/**
 * The avatar picker of the profile editor (action_open_avatar_picker): the skin editor's heads in a
 * grid. A tap hands the head's file name back to the editor as "avatar".
 */
class UserAvatarPickerFragment : BaseFragment(), ItemClickListener, SelectionState {

    private val viewModel: UserAvatarPickerViewModel by viewModels()
    private val adapter by lazy { HeadAdapter(ImageLoader.with(this), this) }

    override fun getLayoutId(): Int = R.layout.fragment_user_avatar_picker

    override fun setupListeners() {
        requireView().findViewById<View>(R.id.image_view_back).setOnClickListener { findNavController().navigateUp() }
        val list = requireView().findViewById<RecyclerView>(R.id.item_list)
        list.layoutManager = GridLayoutManager(context, 4)
        list.adapter = adapter
        ViewUtils.attachLoadMore(list, this)
    }

    override fun bindViews() {
        viewModel.itemsLive.observe(viewLifecycleOwner) { adapter.updateItems(it, true, false) }
    }

    override fun onItemClick(viewType: Any?, position: Int?, item: Any?, payload: Int) {
        val head = item as? BelbeNexModel ?: return
        // Only the file name of the thumb path is returned: a thumb of heads/a.png yields "a.png".
        // Without a previous back stack entry nothing is stored, but the picker still closes.
        findNavController().previousBackStackEntry?.savedStateHandle?.set("avatar", File(head.thumb).name)
        findNavController().navigateUp()
    }

    /**
     * True while the view model is loading anything other than a further page.
     */
    override fun isSelected(): Boolean = viewModel.loading && viewModel.state.value != LoadState.LOADING_MORE

    override fun getSelectedCount(): Int = viewModel.itemsLive.value?.size ?: 0

    /**
     * Requests the next page instead of clearing anything.
     */
    override fun clearSelection() {
        viewModel.loadMore()
    }

    private class HeadAdapter(val glideRequests: GlideRequests, val listener: ItemClickListener) : BaseListAdapter() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            ThumbnailViewHolder.create(parent, glideRequests, listener)

        /**
         * Holders other than ThumbnailViewHolder are left unbound.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as? ThumbnailViewHolder)?.bind(items[position] as BelbeNexModel)
        }
    }
}
