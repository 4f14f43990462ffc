package com.melvenix.android.ui.viewmodel;

/**
 * A screen's view model, told of the screen's lifecycle steps; each step does nothing unless the
 * view model overrides it.
 */
public interface LifecycleViewModel {
    default void onAttach() {
    }

    default void onCreate() {
    }

    default void onViewCreated() {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroyView() {
    }

    default void onDestroy() {
    }

    default void onDetach() {
    }
}
