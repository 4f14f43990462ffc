/*
 * Shows the meeting's shared files in a list and hands user actions to ShareFileListViewModel,
 * which decides what follows. New lists from the view model pass through FileDiffHelper; its
 * result replaces the backing list, the diff is sent to the adapter, and the empty state is
 * toggled. Other view-model streams open delete, stop-share, switch, error or apply dialogs, and
 * each right button calls back into the view model. Row taps go to handleShareClick, the more
 * button opens a bottom sheet, and the upload button asks the view model to select a file. The
 * helper is released in onDestroy.
 */
package com.zennoria.meeting.call.ui.file

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flyco.roundview.RoundTextView
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter
import com.galvonex.ui.dialog.MeetingDialogFragment
import com.galvonex.utils.ViewClickBinder
import com.zennoria.meeting.call.MeetingResources.ColorRes
import com.zennoria.meeting.call.MeetingResources.DimenRes
import com.zennoria.meeting.call.MeetingResources.IdRes
import com.zennoria.meeting.call.MeetingResources.LayoutRes
import com.zennoria.meeting.call.MeetingResources.MeetingStrings
import com.zennoria.meeting.call.ui.child.ChildMeetingActivity

class ShareFileListActivity : ChildMeetingActivity<ShareFileListViewModel>() {

    companion object Launcher{

        fun start(activity: Activity){
            activity.startActivity(Intent(activity,ShareFileListActivity::class.java))
        }
    }

    /**
     * Created lazily on the first submitList. Its listener refills shareFiles before dispatching
     * the diff, so the list already holds the new models when the updates reach the adapter.
     */
    private val diffHelper: FileDiffHelper by lazy {
        FileDiffHelper().apply {
            setResultListener { result ->
                shareFiles.clear()
                shareFiles.addAll(result.shareFileCtoModels)
                result.diffResult.dispatchUpdatesTo(adapter)
                // An empty result shows the empty-state group and hides the RecyclerView with
                // INVISIBLE, which keeps its layout space. Otherwise the reverse applies.
                if (shareFiles.isEmpty()) {
                    findViewById<Group>(IdRes.meeting_vs_file_list_empty)!!.visibility = View.VISIBLE
                    findViewById<RecyclerView>(IdRes.meeting_vs_file_list_rv)!!.visibility = View.INVISIBLE
                } else {
                    findViewById<Group>(IdRes.meeting_vs_file_list_empty)!!.visibility = View.INVISIBLE
                    findViewById<RecyclerView>(IdRes.meeting_vs_file_list_rv)!!.visibility = View.VISIBLE
                }
            }
        }
    }

    private val shareFiles: MutableList<ShareFileCtoModel> = mutableListOf()

    /**
     * The adapter is given the shareFiles instance. That is why the diff listener mutates the list
     * instead of replacing it.
     */
    private val adapter: ShareFileListAdapter by lazy {
        ShareFileListAdapter(this, shareFiles)
    }

    override fun getViewModelClass(): Class<ShareFileListViewModel> = ShareFileListViewModel::class.java

    override fun getTitleRes(): Int = MeetingStrings.meeting_file_title

    override fun getBackgroundColorRes(): Int = ColorRes.meeting_dialog_content_bg

    override fun getContentLayoutRes(): Int = LayoutRes.meeting_act_vs_file_list

    override fun initContent() {
        findViewById<RecyclerView>(IdRes.meeting_vs_file_list_rv)!!.layoutManager = LinearLayoutManager(this)
        // A divider is drawn under every row, including the last, using the 68dp and 0dp margin
        // resources.
        findViewById<RecyclerView>(IdRes.meeting_vs_file_list_rv)!!.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(this)
                        .colorResId(ColorRes.meeting_normal_item_divider)
                        .sizeResId(DimenRes.meeting_dp_divider)
                        .marginResId(DimenRes.meeting_dp_68, DimenRes.meeting_dp_0)
                        .showLastDivider()
                        .build()
        )
        findViewById<RecyclerView>(IdRes.meeting_vs_file_list_rv)!!.adapter = adapter

        // Each stream maps to exactly one screen action: a new list, a row refresh, or one of the
        // dialogs below.
        viewModel.sharedFiles.observeRawValue(this) {
            submitList(it)
        }

        viewModel.refreshRequired.observeRawValue(this) {
            refreshItems(it)
        }

        viewModel.selectedFile.observeRawValue(this) {
            showDeleteDialog(it)
        }

        viewModel.stopShareDialog.observeRawValue(this@ShareFileListActivity) {
            showConfirmDialog(it)
        }

        viewModel.shareConfirm.observeRawValue(this) {
            showSwitchDialog(it)
        }

        viewModel.shareTip.observeRawValue(this) {
            showShareError(it)
        }

        viewModel.waitForHost.observeRawValue(this) {
            showApplyDialog(it)
        }

        ViewClickBinder.bindThrottledClick(findViewById<RoundTextView>(IdRes.meeting_vs_file_list_upload)!!) {
            onUploadClick()
        }

        // The more button on a row opens a bottom sheet for that row's model.
        adapter.listener = FileMoreListener { model ->
            showMoreDialog(model)
        }

        adapter.setOnItemClickListener(object : MultiItemTypeAdapter.SimpleOnItemClickListener() {
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, pos: Int) {
                super.onItemClick(view, holder, pos)
                // pos indexes shareFiles directly. This only lines up with adapter positions
                // because the diff is dispatched right after the list is replaced.
                viewModel.handleShareClick(shareFiles[pos])
            }
        })

        // Called last, after every observer and listener is attached, so the list it produces has
        // a receiver.
        viewModel.refreshSharedFiles()
    }

    private fun onUploadClick() {
        viewModel.selectFileToShare(this)
    }

    private fun showDeleteDialog(shareFileCtoModel: ShareFileCtoModel) {
        val builder = MeetingDialogFragment.Builder()
                .setTitle(MeetingStrings.meeting_file_delete_dialog_title)
                .setTip(MeetingStrings.meeting_file_delete_dialog_tip)
                .setOnRightClickListener {
                    // Deletion happens only through the right button; the other button does not
                    // call the view model.
                    viewModel.deleteFile(shareFileCtoModel)
                }
        builder.create()
                .show(this.supportFragmentManager, MeetingDialogFragment.TAG)
    }

    private fun showConfirmDialog(pair: Pair<ShareFileCtoModel, String>) {
        // pair.second is used as the ready-made title and pair.first is the file to stop sharing;
        // no tip text is set.
        val builder = MeetingDialogFragment.Builder()
                .setTitle(pair.second)
                .setOnRightClickListener {
                    viewModel.stopShare(pair.first)
                }
        builder.create()
                .show(this.supportFragmentManager, MeetingDialogFragment.TAG)
    }

    private fun showApplyDialog(shareFileCtoModel: ShareFileCtoModel) {
        val builder = MeetingDialogFragment.Builder()
                .setTitle(if (viewModel.meetingModel.isLiveMeeting) {
                    MeetingStrings.meeting_dialog_apply_title_live
                } else {
                    MeetingStrings.meeting_dialog_apply_title
                })
                .setTip(if (viewModel.meetingModel.isLiveMeeting) {
                    MeetingStrings.meeting_dialog_apply_msg_live
                } else {
                    MeetingStrings.meeting_dialog_apply_msg
                })
                .setRight(MeetingStrings.meeting_dialog_apply_right)
                .setOnRightClickListener {
                    viewModel.confirmShareFile(shareFileCtoModel)
                }
        builder.create()
                .show(this.supportFragmentManager, MeetingDialogFragment.TAG)
    }

    private fun showSwitchDialog(shareFileCtoModel: ShareFileCtoModel) {
        val builder = MeetingDialogFragment.Builder()
                .setTitle(MeetingStrings.meeting_file_switch_dialog_title)
                .setTip(MeetingStrings.meeting_file_switch_dialog_tip)
                .setOnRightClickListener {
                    // Confirming the switch starts sharing this file; the left button only gets a
                    // custom label.
                    viewModel.startShareFile(shareFileCtoModel)
                }
                .setLeft(MeetingStrings.meeting_file_switch_dialog_left)
        builder.create()
                .show(this.supportFragmentManager, MeetingDialogFragment.TAG)
    }

    private fun showShareError(msg:String) {
        // A single-button dialog shows msg as the tip and attaches no action.
        val builder = MeetingDialogFragment.Builder()
                .setTitle(MeetingStrings.meeting_dialog_share_file_error)
                .setTip(msg)
                .setSure(MeetingStrings.meeting_dialog_i_known)
                .setProcessType(MeetingDialogFragment.ProcessType.SINGLE)
        builder.create()
                .show(this.supportFragmentManager, MeetingDialogFragment.TAG)
    }


    private fun submitList(list: List<ShareFileCtoModel>) {
        diffHelper.submitModels(list)
    }

    // rebinds every row with a partial-update payload instead of a full rebind
    private fun refreshItems(all:Boolean) {
        // Skipped when the list is empty. Otherwise every row gets the sharing payload; for
        // example, 5 files notify positions 0 through 4.
        if (shareFiles.size > 0) {
            adapter.notifyItemRangeChanged(0, shareFiles.size, ShareFileListAdapter.createSharingPayload())
        }
    }

    private fun showMoreDialog(model: ShareFileCtoModel) {
        FileMoreBottomDialog.newInstance(model).show(supportFragmentManager, "FileMoreBottomDialog")
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs after super.onDestroy(). Because diffHelper is lazy, touching it here creates
        // it if no list was ever submitted.
        diffHelper.release()
    }

}
