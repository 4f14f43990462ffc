/*
 * Shows one page of a shared file inside a fragment. newInstance stores the model, page index and
 * orientation in the arguments, and onCreateView inflates the share-file layout. onViewCreated
 * reads the arguments back, builds a ShareFileBasePage for the inflated view and calls
 * setupContent on it. onDestroyView releases that page, so the page lasts only as long as the view
 * it was given.
 */
package com.zennoria.meeting.call.ui.share.file

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zennoria.meeting.call.MeetingResources
import com.zennoria.meeting.call.ui.MeetingViewModel
import com.zennoria.meeting.call.ui.file.ShareFileCtoModel

class ShareFileFragment : Fragment() {

    /**
     * Stays null when the arguments hold no ShareFileCtoModel, and release is then skipped.
     */
    private var presenter: ShareFileBasePage? = null

    companion object {

        /**
         * A null model is still stored, but onViewCreated then builds no page for it.
         */
        fun newInstance(
            model: ShareFileCtoModel?,
            index: Int,
            isPortrait: Boolean
        ): ShareFileFragment {
            return ShareFileFragment().apply {
                val bundle = Bundle()
                bundle.putSerializable("MODEL", model)
                bundle.putInt("INDEX", index)
                bundle.putBoolean("PORTRAIT", isPortrait)
                this.arguments = bundle
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(
            MeetingResources.LayoutRes.meeting_fra_share_file,
            container,
            false
        )
    }

    override fun onDestroyView() {
        // Released before the superclass tears the view down, because the page was built around
        // this view.
        presenter?.release()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            (it.getSerializable("MODEL") as? ShareFileCtoModel)?.let { model ->
                val index = it.getInt("INDEX", 0)
                val isPortrait = it.getBoolean("PORTRAIT", true)
                presenter = ShareFileBasePage.create(
                    MeetingViewModel.obtain(activity),
                    this,
                    view,
                    isPortrait,
                    model,
                    index
                )
                presenter?.setupContent()
            }
        }
    }
}
