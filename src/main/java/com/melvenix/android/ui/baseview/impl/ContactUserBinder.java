/*
 * Binds a company contact user's avatar and name to a row through one shared binder that
 * getInstance rebinds to each view, so bindUser must follow getInstance for the same view.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.CompanyContactUser;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.baseview.ViewHolderBinder;

public class ContactUserBinder extends ViewHolderBinder<CompanyContactUser, UserHolder> {

    private static ContactUserBinder instance;

    public static ContactUserBinder getInstance(View view) {
        if (instance == null) {
            instance = new ContactUserBinder();
        }
        instance.bind(view);
        return instance;
    }

    @Override
    public UserHolder createHolder(View view) {
        return createUserHolder(view);
    }

    public UserHolder createUserHolder(View view) {
        return new UserHolder(view);
    }

    /**
     * contactUser must be non-null; the photo goes through the default-people image loader with
     * the application context.
     */
    public void bindUser(final int position, final CompanyContactUser contactUser) {
        ImageLoaderUtils.displayDefaultPeopleImage(MelvenixApplication.getContext(), contactUser.photoUrl, holder.avatar);
        holder.nameView.setText(contactUser.name);
    }

}
