/*
 * Shows a shared screen inside a fragment. newInstance stores the ShareScreenModel and orientation
 * in the arguments, and onCreateView inflates the share-screen layout. onViewCreated builds a
 * ScreenSharePresenter for that view and calls initViews. onDestroyView releases the presenter
 * before the view goes away.
 */
package com.zennoria.meeting.call.ui.share.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zennoria.meeting.call.MeetingResources
import com.zennoria.meeting.call.request.ShareScreenModel
import com.zennoria.meeting.call.ui.MeetingViewModel

class ShareScreenFragment : Fragment() {

    /**
     * Stays null when the arguments hold no ShareScreenModel, so onDestroyView then has nothing to
     * release.
     */
    private var presenter: ScreenSharePresenter? = null

    companion object {
        fun newInstance(shareScreenModel: ShareScreenModel, isPortrait: Boolean): ShareScreenFragment {
            return ShareScreenFragment().apply {
                val bundle = Bundle()
                bundle.putSerializable("MODEL", shareScreenModel)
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
            MeetingResources.LayoutRes.meeting_fra_share_screen,
            container,
            false
        )
    }

    override fun onDestroyView() {
        // Released before the superclass destroys the view that the presenter was built around.
        presenter?.release()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            (it.getSerializable("MODEL") as? ShareScreenModel)?.let { model ->
                val isPortrait = it.getBoolean("PORTRAIT", true)
                presenter = ScreenSharePresenter(
                    MeetingViewModel.obtain(activity),
                    this,
                    view,
                    isPortrait,
                    model
                )
                presenter?.initViews()
            }
        }
    }
}
