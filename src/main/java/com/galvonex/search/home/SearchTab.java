/*
 * Holds one tab's fragment together with its position, title and hint text.
 */
package com.galvonex.search.home;

import com.galvonex.search.base.SearchBaseFragment;

public class SearchTab {

    public SearchBaseFragment fragment;
    public int position;                    //当前tab所在位置
    public String title;                    //tab标题
    public String hintText;                 //tab提示词
}
