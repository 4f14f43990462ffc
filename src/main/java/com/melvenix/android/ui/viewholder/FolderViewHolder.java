package com.melvenix.android.ui.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one album row in the image chooser's folder list: cover, selected mark, name, count.
 */
public class FolderViewHolder {
    public ImageView folderImageView;
    public ImageView selectedView;
    public TextView nameView;
    public TextView countView;
}
