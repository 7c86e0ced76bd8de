package com.cytetra.mcpe.craftmaster.screen.libs.items

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.BaseFragment
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils.hide
import app.contextutil.createAlertDialog
import app.glide.ImageLoader
import app.contextutil.navigateWithInterstitialAd
import app.contextutil.ViewUtils.show
import screen.libs.items.LibItemViewModel
import screen.libs.items.ModItemAdapter
import app.norvatra.FirebaseTracker
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import java.util.Locale

class LibraryItemFragment: BaseFragment(), ItemClickListener, View.OnClickListener {

    private val viewModel: LibItemViewModel by viewModels()

    /**
     * Built once per fragment and kept across view recreation. It holds this fragment as its click
     * listener, which is why onDestroyView detaches it.
     */
    private val itemAdapter: ModItemAdapter by lazy {
        ModItemAdapter(
            ImageLoader.with(this@LibraryItemFragment),
            this@LibraryItemFragment
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Nạp dữ liệu lần đầu khi Fragment sẵn sàng hiển thị
        // Kiểm tra View có tồn tại không
        if (view?.findViewById<RecyclerView>(R.id.list_item) != null) {
            // Refreshes only when the ViewModel holds no items. A view recreated with the list
            // still in the ViewModel keeps it instead of reloading.
            if (viewModel.itemsLive.value.isNullOrEmpty()) {
                viewModel.refresh()
            }
        }
    }

    override fun onViewsCreated() {
        selectedIndex = 2
    }

    override fun bindViews() {
        // 1. Nạp dữ liệu lần đầu (Chỉ khi list rỗng)
        if (view?.findViewById<RecyclerView?>(R.id.list_item) != null) {
            if (viewModel.itemsLive.value.isNullOrEmpty()) {
                // The spinner is turned on before the request and only turned off in
                // onItemsLoaded, so it stays visible until the first list arrives.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
                    true
                viewModel.refresh()
            }
        }

        // 2. Lắng nghe danh sách Item
        viewModel.itemsLive.observe(viewLifecycleOwner) { items ->
            onItemsLoaded(items)
        }

        // 3. Lắng nghe trạng thái Selection (Để bật/tắt thanh Action Bar Delete)
        viewModel.hasSelection.observe(viewLifecycleOwner) { hasSelection ->
            onSelectionModeChanged(hasSelection)
        }
    }

    override fun setupListeners() {

        requireView().findViewById<RecyclerView>(R.id.list_item).apply {
            layoutManager = LinearLayoutManager(this@LibraryItemFragment.context)
            setupAdapter(this, itemAdapter)
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            .setOnRefreshListener(this::onRefresh)

        /* Xử lý sự kiện Click cho Toolbar (Delete Mode) */
        requireView().findViewById<ImageView>(R.id.image_view_back).setOnClickListener(this)

        // Đóng chế độ chọn
        requireView().findViewById<ImageView>(R.id.image_view_close_selected)
            .setOnClickListener(this)

        // Xóa item đã chọn
        requireView().findViewById<ImageView>(R.id.image_view_delete_selected)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.text_no_lib_item).apply {
            text = getString(R.string.label_no_lib_item)
        }
        requireView().findViewById<TextView>(R.id.text_desc_no_item).apply {
            text = getString(R.string.desc_no_lib_item)
        }
        requireView().findViewById<TextView>(R.id.text_title).apply {
            text = getString(R.string.libs_menu_your_items)
        }

    }

    override fun onDestroyView() {
        // Clears the refresh listener and adapter so the destroyed view no longer holds references
        // back to this fragment. The lazy adapter is attached again by setupListeners on the next
        // view.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            ?.setOnRefreshListener(null)
        view?.findViewById<RecyclerView>(R.id.list_item)?.adapter = null
        super.onDestroyView()
    }

    private fun setEmptyVisible(isVisible: Boolean) {
        if (!isVisible) {
            requireView().findViewById<LinearLayout>(R.id.layout_empty).hide()
        } else {
            requireView().findViewById<LinearLayout>(R.id.layout_empty).show()
        }
    }


    /* Cập nhật số lượng item đã chọn lên Toolbar */
    fun updateSelectionCount() {
        val count = viewModel.countSelectedItems()
        requireView().findViewById<TextView>(R.id.text_title_selected).text =
            String.format(Locale.getDefault(), getString(R.string.title_selected_count), count)

        // Ẩn nút xóa khi chưa chọn item nào
        if (count <= 0) {
            // With nothing selected the delete button is hidden, so the confirm dialog can't open
            // for zero items.
            requireView().findViewById<ImageView>(R.id.image_view_delete_selected).hide()
        } else {
            requireView().findViewById<ImageView>(R.id.image_view_delete_selected).show()
        }
    }

    /* Đóng chế độ chọn (Hủy bỏ Selection) */
    private fun closeSelection() {
        FirebaseTracker.logItemEvent("lib_delete_item_close")
        // Selection mode closes through the hasSelection observer, which hides the selection bar.
        viewModel.deselectAll()
    }

    // --- CÁC HÀM XỬ LÝ DỮ LIỆU ---

    /* Hiển thị dialog xác nhận xóa */
    private fun showDeleteDialog() {
        FirebaseTracker.logItemEvent("lib_delete_item_pr")
        val numSelected = viewModel.countSelectedItems()
        // Only more than one selected item uses the plural message. A count of 1 or 0 uses the
        // singular one. For example, 3 selected items are formatted into the plural string as 3.
        val message = if (numSelected > 1) {
            getString(R.string.message_alert_delete_items)
        } else {
            getString(R.string.message_alert_delete_item)
        }

        val formattedMessage = String.format(Locale.getDefault(), message, numSelected)

        alertDialog = createAlertDialog(requireContext())
            .setTitle(getString(R.string.title_alert_delete_item))
            .setMessage(formattedMessage)
            .setNegativeButton(getString(R.string.alert_no)) { dialog, which ->
                onDeleteCancel(dialog, which)
            }
            .setPositiveButton(getString(R.string.alert_yes)) { dialog, which ->
                onDeleteConfirm(dialog, which)
            }
            .setCancelable(false)
            .create()

        alertDialog?.show()
    }

    private fun onDeleteCancel(dialog: DialogInterface?, which: Int) {
        FirebaseTracker.logItemEvent("lib_delete_item_cancel")
        // Không cần làm gì cả, Dialog tự đóng
    }

    /* Xử lý khi nhấn Yes -> Gọi ViewModel xóa các item đã chọn */
    private fun onDeleteConfirm(dialog: DialogInterface?, which: Int) {
        FirebaseTracker.logItemEvent("lib_delete_item_confirm")
        viewModel.deleteSelectedItem()
    }

    /* Nhận dữ liệu từ ViewModel */
    private fun onItemsLoaded(items: List<Any>) {
        // Cập nhật danh sách vào Adapter
        itemAdapter.setItems(items)

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
            false

        // After a new list is set, the current selection mode and count are applied again so the
        // toolbar count matches the delivered list. This is skipped while hasSelection has no
        // value yet.
        viewModel.hasSelection.value?.let {
            itemAdapter.setSelectionEnabled(it)
            updateSelectionCount()
        }

        // Hiện thông báo nếu list rỗng
        setEmptyVisible(items.isEmpty())
    }

    /* Theo dõi thay đổi chế độ Selection */
    private fun onSelectionModeChanged(hasSelection: Boolean) {
        itemAdapter.setSelectionEnabled(hasSelection)
        if (hasSelection) {
            requireView().findViewById<RelativeLayout>(R.id.layout_selection).show()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.layout_selection).hide()
        }
    }

    /* Người dùng kéo để refresh */
    private fun onRefresh() {
        viewModel.refresh()
    }

    // --- XỬ LÝ SỰ KIỆN UI ---

    /* Xử lý click vào Item trong danh sách */
    override fun onItemClick(view: Any?, position: Int?, item: Any?, action: Int) {
        // Ép kiểu item về ModItemModel
        val mItem = item as? ModItemModel ?: return

        when (action) {
            // Click vào item
            2 -> {
                // Nếu đang ở chế độ chọn -> Click để chọn/bỏ chọn
                if (viewModel.hasSelection.value == true) {
                    FirebaseTracker.logItemEvent(
                        "lib_delete_item_selected",
                        itemPosition = position,
                        itemName = mItem.name,
                        itemId = mItem.id.toString()
                    )
                    // In selection mode a tap toggles the item just as a long press does, so
                    // leaving the last selected item unselected can end selection mode through
                    // hasSelection.
                    viewModel.toggleItemSelection(mItem)
                } else {
                    // Nếu không -> Mở chi tiết Mod
                    FirebaseTracker.logItemEvent(
                        "select_item",
                        itemPosition = position,
                        itemName = mItem.name,
                        itemId = mItem.id.toString()
                    )
                    navigateWithInterstitialAd(
                        R.id.action_open_mod_detail,
                        bundleOf("mod_item" to item)
                    )
                }
            }
            // Nhấn giữ -> Chọn/bỏ chọn item này
            4 -> {
                FirebaseTracker.logItemEvent(
                    "lib_delete_item_selected",
                    itemPosition = position,
                    itemName = mItem.name,
                    itemId = mItem.id.toString()
                )
                viewModel.toggleItemSelection(mItem)
            }
        }
    }

    // Xử lý Click cho các nút bấm trên UI
    override fun onClick(v: View?) {
        // A null view or an unknown id matches no branch and does nothing.
        when (v?.id) {
            R.id.image_view_back -> findNavController().navigateUp() // Nút Back
            R.id.image_view_close_selected -> closeSelection() // Nút X (Hủy chọn)
            R.id.image_view_delete_selected -> showDeleteDialog() // Nút Thùng rác (Xóa)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_libs_item
    }

    companion object
}
