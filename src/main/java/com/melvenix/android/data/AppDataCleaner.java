/*
 * reset() builds an instance with state 0 and hands it to BusProvider.postOnMain as an event.
 */
package com.melvenix.android.data;

import com.melvenix.android.util.BusProvider;

public class AppDataCleaner {
    public int state;

    public static void reset(){
        AppDataCleaner cleaner = new AppDataCleaner();
        cleaner.state = 0;
        BusProvider.postOnMain(cleaner);
    }

}
