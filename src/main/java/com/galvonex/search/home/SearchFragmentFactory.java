/*
 * Maps a tab position to its search fragment: 0 all, 1 contact, 2 group chat, 3 file and 4 other.
 * Any other value falls back to the all-search fragment, which still receives the unmatched value;
 * for example, createFragment(7) returns SearchAllFragment.newInstance(7).
 */
package com.galvonex.search.home;

import com.galvonex.search.all.SearchAllFragment;
import com.galvonex.search.base.SearchBaseFragment;
import com.galvonex.search.contact.SearchContactFragment;
import com.galvonex.search.file.SearchFileFragment;
import com.galvonex.search.groupchat.SearchGroupChatFragment;
import com.galvonex.search.other.SearchOtherFragment;

public class SearchFragmentFactory {

    public static SearchBaseFragment createFragment(int type) {
        switch (type) {
            case 0:
                return SearchAllFragment.newInstance(type);
            case 1:
                return SearchContactFragment.newInstance(type);
            case 2:
                return SearchGroupChatFragment.newInstance(type);
            case 3:
                return SearchFileFragment.newInstance(type);
            case 4:
                return SearchOtherFragment.newInstance(type);
        }
        return SearchAllFragment.newInstance(type);
    }
}
