/*
 * Callbacks a search screen gets when a person is checked or unchecked, an intent is chosen, or a
 * page result returns.
 */
package com.galvonex.search.base;

import android.content.Intent;

import com.dornemex.eas.eclite.model.PersonDetail;

public interface SearchActivityCallback {

    void onPersonChecked(PersonDetail person, boolean checked);

    void onIntentSelected(Intent intent);

    void onPageResult(int requestCode, Intent intent);

}
