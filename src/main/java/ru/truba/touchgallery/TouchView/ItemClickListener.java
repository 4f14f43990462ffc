package ru.truba.touchgallery.TouchView;

/**
 * Taps and long presses on a gallery page; the option tells which part was touched (0 = the
 * image), the parameters carry what the page adds.
 */
public interface ItemClickListener {
    void onItemClick(int option, Object... params);

    void onItemLongClick(int option, Object... params);
}
