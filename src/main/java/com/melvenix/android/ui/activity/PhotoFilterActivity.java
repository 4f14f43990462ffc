/*
 * Lets the user rotate or delete images from a list passed in by the caller, then hands the edited
 * list back as the activity result. onCreate reads the list and index from the intent, shows that
 * image already turned by its stored rotation, and wires the buttons. The turn buttons swap the
 * on-screen bitmap and update rotateDegree, and saveAndFinish writes the total rotation onto the
 * list entry and into a copied file before returning. Delete removes the current entry and its
 * files and shows a neighbouring entry; once anything is deleted, the back key also returns the
 * list.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.util.LoadingDialogHelper;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;

public class PhotoFilterActivity extends MelveNixFragmentActivity {

    /**
     * Bitmap currently shown; each turn or delete replaces it and recycles the one it replaces,
     * and onDestroy recycles the last one.
     */
    private Bitmap mBitmap;
    /**
     * After onCreate this holds only the net degrees turned in this session, because the stored
     * rotation is baked into the shown bitmap and this is reset to 0; two left turns give -180.
     */
    private int rotateDegree = 0;
    private ArrayList<ImageUrl> imageList;
    private int position = 0;
    /**
     * Returned as "mdp"; stays -1 unless a rotation was saved, in which case it is the index of
     * the rotated entry.
     */
    private int resultPosition = -1;
    private ImageView picImageView;
    private ImageView saveButton, deleteButton, turnLeftButton, turnRightButton;
    /**
     * Bitmap loaded for the entry shown after a delete; kept so the next delete can clear it from
     * the view and recycle it.
     */
    private Bitmap tempBitmap;
    /**
     * Rotation already stored on the shown entry when it was loaded; saves add the session turns
     * to it.
     */
    private int initialRotate = 0;
    /**
     * Set by any delete so that the back key returns the changed list instead of just closing.
     */
    private boolean deleted = false;

    /**
     * Copies the original into the image directory under the same file name, points the entry's
     * thumbnail at that copy, then rotates the copy on disk, so the original file itself is not
     * rotated. If the original is null or already is that path, nothing is copied and the
     * thumbnail URL is left as it was.
     */
    private void saveRotation(String fileName, int rotate) {
        String originalPath = imageList.get(position).getOriginalUrl();
        String graffitiPath = PathUtils.getImageDir() + fileName;
        if (originalPath != null && !originalPath.equals(graffitiPath)) {
            FileUtils2.copyFile(originalPath, graffitiPath);
            imageList.get(position).setThumbUrl(graffitiPath);
        }

        // Brings a negative angle into the positive range: -90 gives (0+1)*360-90 = 270, and -450
        // gives (1+1)*360-450 = 270. Non-negative angles are taken modulo 360, so 450 becomes 90.
        if (rotate < 0) {
            int moreOneCircle = (-rotate / 360 + 1) * 360 + rotate;
            rotate = moreOneCircle;
        } else {
            rotate = rotate % 360;
        }

        ImageUtils.rotateImageFile(graffitiPath, rotate);
    }

    /**
     * "ipl" holds the start index (0 when absent) and "sl" the image list; onCreate indexes into
     * the list straight away, so the caller has to supply a non-empty list.
     */
    private void loadIntentData() {
        position = getIntent().getIntExtra("ipl", 0);
        imageList = (ArrayList<ImageUrl>) getIntent().getSerializableExtra("sl");
    }

    /**
     * Rotation is written only while the list still has entries, so after the last image is
     * deleted this just returns -1 and the empty list.
     */
    private void saveAndFinish() {
        if (imageList != null && imageList.size() != 0) {
            String filePath = imageList.get(position).getOriginalUrl();
            File file = new File(filePath);
            String fileName = file.getName();
            // A non-zero net turn stores the combined angle on the entry and marks it in
            // resultPosition; a stored 90 plus one right turn saves 180. Java's % keeps the sign,
            // so -90 counts as a turn while -360 does not.
            if (rotateDegree % 360 != 0) {
                resultPosition = position;
                imageList.get(position).setRotateDegree(rotateDegree + initialRotate);
                saveRotation(fileName, rotateDegree + initialRotate);
            } else {
                // With no net turn, a stored rotation is still written into the copied file, but
                // resultPosition stays -1.
                if (initialRotate != 0) {
                    saveRotation(fileName, initialRotate);
                }
            }
        }
        setResultIntent();
        finish();
    }

    /**
     * RESULT_OK is set on every exit through here, including after deletes that emptied the list.
     */
    private void setResultIntent() {
        Intent intent = new Intent();
        intent.putExtra("mdp", resultPosition);
        intent.putExtra("sl", imageList);
        setResult(RESULT_OK, intent);
    }

    /**
     * 删除缓存文件和原文件
     */
    private void deleteImageFiles(File inFile) {
        // The cached copy has the original's file name inside the image directory, the same path
        // saveRotation writes to; the original is deleted after it.
        String filePath = PathUtils.getImageDir() + inFile.getName();
        File photoFile = new File(filePath);

        if (photoFile.exists()) {
            photoFile.delete();
        }
        if (inFile != null && inFile.exists()) {
            inFile.delete();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_photo_filter);
        loadIntentData();
        // The stored rotation is applied to the bitmap once here and rotateDegree is zeroed, so
        // later turns count from what is on screen.
        rotateDegree = imageList.get(position).getRotateDegree();
        initialRotate = rotateDegree;
        picImageView = (ImageView) findViewById(R.id.imgPicFilter);
        mBitmap = ImageUtils.loadBitmap(getApplicationContext(), imageList.get(position).getThumbUrl());
        if (rotateDegree % 360 != 0) {
            mBitmap = ImageUtils.rotateBitmap(rotateDegree, mBitmap);
            rotateDegree = 0;
        }
        picImageView.setImageBitmap(mBitmap);

        saveButton = (ImageView) findViewById(R.id.img_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAndFinish();
            }
        });
        turnLeftButton = (ImageView) findViewById(R.id.ib_turn_left);
        turnLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The turn works on a copy of the shown bitmap, and the old one is recycled only
                // after the view has been given the new one.
                Bitmap lastBitmap = ImageUtils.rotateBitmap(-90, Bitmap.createBitmap(mBitmap));
                rotateDegree -= 90;
                picImageView.setImageBitmap(lastBitmap);
                if (mBitmap != null) {
                    mBitmap.recycle();
                }
                mBitmap = lastBitmap;
            }
        });
        turnRightButton = (ImageView) findViewById(R.id.ib_turn_right);
        turnRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap lastBitmap = ImageUtils.rotateBitmap(90, Bitmap.createBitmap(mBitmap));
                rotateDegree += 90;
                picImageView.setImageBitmap(lastBitmap);
                if (mBitmap != null) {
                    mBitmap.recycle();
                }
                mBitmap = lastBitmap;
            }
        });
        // Without a decoded bitmap the turn buttons would have nothing to copy, so both are
        // disabled.
        if (mBitmap == null) {
            turnLeftButton.setEnabled(false);
            turnRightButton.setEnabled(false);
        }

        deleteButton = (ImageView) findViewById(R.id.img_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleted = true;

                if (tempBitmap != null && !tempBitmap.isRecycled()) {
                    // The view is cleared before the bitmap is recycled so it never draws a
                    // recycled bitmap.
                    picImageView.setImageDrawable(null);
                    tempBitmap.recycle();
                }
                // Deleting the only entry removes its files, empties the list and closes at once
                // with resultPosition -1.
                if (imageList.size() == 1) {
                    resultPosition = -1;
                    // 删掉缓存和原文件
                    File file = new File(imageList.get(0).getOriginalUrl());
                    deleteImageFiles(file);
                    imageList.clear();
                    saveAndFinish();
                } else {
                    // Deleting the first entry shows the next one; after remove(0) that entry
                    // moves to index 0, so position stays 0.
                    if (position == 0) {
                        tempBitmap = ImageUtils.loadBitmap(getApplicationContext(), imageList.get(1).getThumbUrl());
                        initialRotate = imageList.get(1).getRotateDegree();
                        rotateDegree = initialRotate;
                        // The new entry's stored rotation is baked into the bitmap and
                        // rotateDegree zeroed, the same as in onCreate.
                        if (rotateDegree % 360 != 0) {
                            tempBitmap = ImageUtils.rotateBitmap(rotateDegree, tempBitmap);
                            if (mBitmap != null) {
                                mBitmap.recycle();
                            }
                            mBitmap = tempBitmap;
                            rotateDegree = 0;
                            picImageView.setImageBitmap(mBitmap);
                        } else {
                            picImageView.setImageBitmap(tempBitmap);
                            if (mBitmap != null) {
                                mBitmap.recycle();
                            }
                            mBitmap = tempBitmap;
                        }

                        // 删掉缓存和原文件
                        File file = new File(imageList.get(0).getOriginalUrl());
                        deleteImageFiles(file);
                        imageList.remove(0);
                        position = 0;
                    } else {
                        // Otherwise the previous entry is shown, and after the current one is
                        // removed position points at it; deleting index 3 of 5 leaves position 2.
                        int pos = position - 1;
                        tempBitmap = ImageUtils.loadBitmap(getApplicationContext(), imageList.get(pos).getThumbUrl());
                        initialRotate = imageList.get(pos).getRotateDegree();
                        rotateDegree = initialRotate;
                        if (rotateDegree % 360 != 0) {
                            tempBitmap = ImageUtils.rotateBitmap(rotateDegree, tempBitmap);
                            if (mBitmap != null) {
                                mBitmap.recycle();
                            }
                            mBitmap = tempBitmap;
                            rotateDegree = 0;
                            picImageView.setImageBitmap(mBitmap);
                        } else {
                            picImageView.setImageBitmap(tempBitmap);
                            if (mBitmap != null) {
                                mBitmap.recycle();
                            }
                            mBitmap = tempBitmap;
                        }
                        // 删掉缓存和原文件
                        File file = new File(imageList.get(position).getOriginalUrl());
                        deleteImageFiles(file);
                        imageList.remove(position);
                        position = pos;
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
        // Also closes any loading dialog held by the shared helper so it does not outlive this
        // screen.
        LoadingDialogHelper.getInstance().dismissLoading();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // After a delete the list has changed, so back goes through saveAndFinish to return
            // it; otherwise it closes without setting a result and any turns are dropped.
            if (deleted) {
                saveAndFinish();
            } else {
                finish();
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }


    }
}
