package androidx.fragment.app;

/**
 * The app's base for dialog fragments; its dialogs take their look from the subclasses.
 */
public class KingdeeDialogFragment extends DialogFragment {
}
