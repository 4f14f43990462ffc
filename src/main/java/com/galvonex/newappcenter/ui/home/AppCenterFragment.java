/*
 * Inflates the Apps tab, shows the view model's sorted apps in a category list and opens an app on
 * tap. The search icon and the more icon's drop-down menu start other screens. The list follows
 * the view model's LiveData under the view's lifecycle, and every view creation also starts a user
 * apps request whose outcome is ignored here.
 */
package com.galvonex.newappcenter.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.appcenter.ui.AppMarketActivity;
import com.galvonex.appcenter.R;
import com.galvonex.newappcenter.adapter.AppCategoryAdapter;
import com.galvonex.newappcenter.ui.edit.AppCenterEditActivity;
import com.galvonex.newappcenter.ui.manage.AppManageActivity;
import com.galvonex.newappcenter.ui.search.AppSearchActivity;
import com.galvonex.newappcenter.util.AppLauncher;
import com.galvonex.newappcenter.util.UserAppsSyncer;
import com.melvenix.android.ui.KDBaseFragment;

import kotlin.Unit;

/**
 * The Apps tab: the user's apps by category, with search and the manage / market / custom menu.
 */
public class AppCenterFragment extends KDBaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // False because the fragment attaches the returned view to the container itself.
        return inflater.inflate(R.layout.m_appcenter_fag_appcenter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.rv_app_category);
        // the categories' rows come without a parent: full width, as on the edit screen, so their grids have room
        list.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });
        AppCategoryAdapter adapter = new AppCategoryAdapter(false);
        adapter.setOnAppClickListener(app -> {
            // The listener is a Kotlin function type, so the Java lambda must return
            // Unit.INSTANCE.
            AppLauncher.launchApp(requireActivity(), app);
            return Unit.INSTANCE;
        });
        list.setAdapter(adapter);
        // The model is scoped to this fragment and outlives view recreation. Observing with the
        // view's lifecycle owner rather than the fragment drops the old observer when the view is
        // destroyed, so a recreated view doesn't stack a second one.
        new ViewModelProvider(this).get(AppCenterViewModel.class).getSortedApps()
                .observe(getViewLifecycleOwner(), adapter::setData);
        view.findViewById(R.id.iv_search).setOnClickListener(v -> AppSearchActivity.AppSearchLauncher.start(requireActivity()));
        view.findViewById(R.id.iv_more).setOnClickListener(this::showMenu);
        // The callback discards the success flag, so this line only starts the request.
        UserAppsSyncer.INSTANCE.requestUserApps(success -> Unit.INSTANCE);
    }

    private void showMenu(View anchor) {
        // A new popup is built for each tap on the more icon.
        AppCenterMenuPopUpWindow menu = new AppCenterMenuPopUpWindow(requireContext());
        menu.setListener(new AppCenterMenuPopUpWindow.MenuListener() {
            @Override
            public void onManageClick() {
                AppManageActivity.Companion.start(requireActivity());
            }

            @Override
            public void onMarketClick() {
                AppMarketActivity.start(requireActivity());
            }

            @Override
            public void onCustomClick() {
                AppCenterEditActivity.Launcher.start(requireActivity());
            }
        });
        // Shown just below the tapped icon.
        menu.showAsDropDown(anchor);
    }

    /** Back on the home tab sends the task to the background, as the home screen does. */
    public void handleBackPressed() {
        // True lets the task move back even when this activity isn't its root; the activity keeps
        // running.
        requireActivity().moveTaskToBack(true);
    }
}
