/*
 * Stand-in for the span-builder library's link callback (not served by any registry); the
 * project's own code only implements onLinkClick.
 */
package com.textspan.builder.link;

import android.view.View;

public interface SimpleSampleLinkable {

    void onLinkClick(View v, String link);
}
