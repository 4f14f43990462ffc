/*
 * Builds and drives the bottom bar of a contact picker: a confirm button and a tappable area that
 * shows how many persons are selected. createBottomView has to run first, because it inflates the
 * layout, keeps its views in a holder and sends both clicks to the given listener. updateState
 * then copies the current selection into the bar's own list and sets the button text, its enabled
 * state and the count. openSelectedPage passes that copied list to PersonSelectedActivity.
 * updateState and clearSelected do nothing unless TeamPrefs.isNewContactSelectedStyle() returns
 * true.
 */
package com.galvonex.contact.personselected.bottom;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.personselected.selected.PersonSelectedActivity;

import java.util.ArrayList;
import java.util.List;

public class PersonSelectBottomBar {

    public interface BottomBarListener {
        void onConfirmClick();

        void onSelectedCountClick();
    }

    /**
     * Default confirm text; each updateState call replaces it, and an empty argument puts the
     * default back.
     */
    private String btnText = ResourceUtils.getString(R.string.personcontactselect_default_btnText);

    private BottomBarHolder bottomHolder;

    /**
     * The bar's own copy of the selection from the last updateState call; openSelectedPage passes
     * this list on.
     */
    private List<PersonDetail> selectedList = new ArrayList<>();

    public View createBottomView(final BottomBarListener listener) {
        LayoutInflater inflater = LayoutInflater.from(ResourceUtils.getContext());
        // Inflated with no parent, so the caller must attach the returned view itself.
        View bottomView = inflater.inflate(R.layout.contact_select_bottom_view, null);

        bottomHolder = new BottomBarHolder(bottomView);
        bottomHolder.confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener may be null, in which case the click is ignored.
                if (null != listener) {
                    listener.onConfirmClick();
                }
            }
        });
        bottomHolder.countRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onSelectedCountClick();
                }
            }
        });
        return bottomView;
    }

    /**
     * Example: with 3 persons and isClickable false, the button is enabled and shows btnText, and
     * the count reads "3". With null or empty pds the button is disabled, the count reads "0" and
     * the count area is disabled.
     */
    public void updateState(List<PersonDetail> pds, boolean isClickable, String btnText) {
        if (!TeamPrefs.isNewContactSelectedStyle()) {
            return;
        }
        // Returns early if createBottomView has not run yet, and the stored selection stays
        // unchanged.
        if (null == bottomHolder) {
            return;
        }
        this.btnText = TextUtils.isEmpty(btnText) ? ResourceUtils.getString(R.string.personcontactselect_default_btnText) : btnText;

        // Cleared before the copy so no person from an earlier call is left over.
        selectedList.clear();
        if (null != pds && pds.size() > 0) {
            selectedList.addAll(pds);

            bottomHolder.confirmBtn.setEnabled(true);
            bottomHolder.confirmBtn.setClickable(true);
            bottomHolder.confirmBtn.setText(this.btnText);

            bottomHolder.selectedCountTv.setText(pds.size() + "");
            bottomHolder.countRootLayout.setEnabled(true);
        } else {
            bottomHolder.confirmBtn.setEnabled(false);
            bottomHolder.confirmBtn.setClickable(false);
            bottomHolder.confirmBtn.setText(this.btnText);

            bottomHolder.selectedCountTv.setText("0");
            bottomHolder.countRootLayout.setEnabled(false);
        }
        // isClickable can only turn the button on; when it is false the state chosen above stays,
        // and the count area stays disabled for an empty selection.
        if (isClickable) {
            bottomHolder.confirmBtn.setEnabled(true);
            bottomHolder.confirmBtn.setClickable(true);
        }

    }

    public void openSelectedPage(Activity act) {
        // The caller's onActivityResult receives the edited list under request code 291.
        PersonSelectedActivity.start(act, selectedList, 291);
    }

    public void clearSelected() {
        // With the old style, the stored list is left as it is.
        if (!TeamPrefs.isNewContactSelectedStyle()) {
            return;
        }
        selectedList.clear();
    }

    class BottomBarHolder {
        public TextView confirmBtn;
        public TextView selectedCountTv;

        public RelativeLayout countRootLayout;

        public BottomBarHolder(View itemView) {
            this.confirmBtn = (TextView) itemView.findViewById(R.id.confirm_btn);
            this.selectedCountTv = (TextView) itemView.findViewById(R.id.contact_bottom_selected_tv_count);
            this.countRootLayout = (RelativeLayout) itemView.findViewById(R.id.contact_bottom_selected_count_root);
        }

    }
}
