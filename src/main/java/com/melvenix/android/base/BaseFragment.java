package com.melvenix.android.base;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.melvenix.android.ui.ActivityLifecycleListener;

/**
 * Base of the app's fragments: a fragment that is an {@link ActivityLifecycleListener} is told
 * when it is attached to and detached from its activity.
 */
public class BaseFragment extends Fragment {

    private Activity attachedActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            attachedActivity = (Activity) context;
            if (this instanceof ActivityLifecycleListener) {
                ((ActivityLifecycleListener) this).onActivityAttached(attachedActivity);
            }
        }
    }

    @Override
    public void onDetach() {
        Activity activity = attachedActivity;
        attachedActivity = null;
        super.onDetach();
        if (activity != null && this instanceof ActivityLifecycleListener) {
            ((ActivityLifecycleListener) this).onActivityDetached(activity);
        }
    }
}
