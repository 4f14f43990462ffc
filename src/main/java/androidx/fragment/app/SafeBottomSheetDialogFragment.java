package androidx.fragment.app;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * A bottom sheet dialog fragment that can be shown after its host saved its state: the show
 * transaction is committed allowing state loss instead of throwing.
 */
public class SafeBottomSheetDialogFragment extends BottomSheetDialogFragment {

    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager.isStateSaved()) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        } else {
            super.show(manager, tag);
        }
    }
}
