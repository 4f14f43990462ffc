/*
 * Maps a file name plus cloud, encrypted, local and folder flags to a drawable resource id, and
 * loads an image file from a path into an ImageView with Glide. getFileIconRes resolves the type
 * through FileTypeMap, fills one family of six candidate ids in an if-else chain, then lets the
 * flags pick one of them. getFileIcon is a shortcut that passes only the cloud flag. The two
 * loaders share getValidContext, which runs before Glide.with so no load starts on a finishing or
 * destroyed activity, and they differ only in their disk cache strategy.
 */
package com.galvonex.filemanager.icon;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.common.res.R;
import com.galvonex.utils.FileTypeMap;
import com.galvonex.utils.YZJFileType;

import java.io.File;

/**
 * Stateless static helpers; nothing is stored between calls, so they can be called from any caller
 * without setup.
 */
public class FileIconUtils {
    /**
     * Passes authorize as isCloud with the other flags false, so the result is either the plain or
     * the Disable id of the name's type; for "a.doc" both are v10_file_icon_doc, because the WORD
     * branch assigns the same drawable to each.
     */
    public static int getFileIcon(String name, boolean authorize) {
        return getFileIconRes(name, authorize, false, false, false);
    }

    /**
     * Resolution runs in two stages: the name picks a family of ids, then isCloud, isEncry and
     * isLocal pick one id from that family; isFolder short-circuits both stages.
     */
    public static int getFileIconRes(String name, boolean isCloud, boolean isEncry, boolean isLocal, boolean isFolder) {
        // The six locals are left unassigned here, and the compiler checks that every path through
        // the chain assigns all of them before the selection at the end reads them; a new type
        // branch that misses one will not compile.
        int iconLock;
        int iconYun;
        int icon;
        int iconLockDisable;
        int iconYunDisable;
        int iconDisable;

        // The folder check comes first and returns folder_icon_common_file whatever the name and
        // other flags are, which is a different drawable from the v10_file_icon_folder family used
        // when FileTypeMap reports FOLDER for a call with isFolder false.
        if (isFolder) {
            return R.drawable.folder_icon_common_file;
        }
        // A name that StringUtils2.isEmpty reports as empty skips the lookup and falls to the
        // unknown family in the outer else branch.
        if (!StringUtils2.isEmpty(name)) {
            // The name is lowercased before the lookup, so "Plan.PDF" and "plan.pdf" resolve to
            // the same type; which part of the name decides the type is up to FileTypeMap.
            YZJFileType fileType = FileTypeMap.getFileType(name.toLowerCase());
            // Each branch fills one family: the lock, yun and plain ids, then Disable twins that
            // name the same three drawables; supporting a new type means one more branch that sets
            // all six.
            if (fileType == YZJFileType.WORD) {
                iconLock = R.drawable.v10_file_icon_doc_lock;
                iconYun = R.drawable.v10_file_icon_doc_yun;
                icon = R.drawable.v10_file_icon_doc;


                iconLockDisable = R.drawable.v10_file_icon_doc_lock;
                iconYunDisable = R.drawable.v10_file_icon_doc_yun;
                iconDisable = R.drawable.v10_file_icon_doc;
            } else if (fileType == YZJFileType.PPT) {
                iconLock = R.drawable.v10_file_icon_ppt_lock;
                iconYun = R.drawable.v10_file_icon_ppt_yun;
                icon = R.drawable.v10_file_icon_ppt;


                iconLockDisable = R.drawable.v10_file_icon_ppt_lock;
                iconYunDisable = R.drawable.v10_file_icon_ppt_yun;
                iconDisable = R.drawable.v10_file_icon_ppt;
            } else if (fileType == YZJFileType.EXCEL) {
                iconLock = R.drawable.v10_file_icon_xls_lock;
                iconYun = R.drawable.v10_file_icon_xls_yun;
                icon = R.drawable.v10_file_icon_xls;


                iconLockDisable = R.drawable.v10_file_icon_xls_lock;
                iconYunDisable = R.drawable.v10_file_icon_xls_yun;
                iconDisable = R.drawable.v10_file_icon_xls;
            } else if (fileType == YZJFileType.ZIP) {
                iconLock = R.drawable.v10_file_icon_zip_lock;
                iconYun = R.drawable.v10_file_icon_zip_yun;
                icon = R.drawable.v10_file_icon_zip;

                iconLockDisable = R.drawable.v10_file_icon_zip_lock;
                iconYunDisable = R.drawable.v10_file_icon_zip_yun;
                iconDisable = R.drawable.v10_file_icon_zip;
            } else if (fileType == YZJFileType.PDF) {
                iconLock = R.drawable.v10_file_icon_pdf_lock;
                iconYun = R.drawable.v10_file_icon_pdf_yun;
                icon = R.drawable.v10_file_icon_pdf;


                iconLockDisable = R.drawable.v10_file_icon_pdf_lock;
                iconYunDisable = R.drawable.v10_file_icon_pdf_yun;
                iconDisable = R.drawable.v10_file_icon_pdf;
            } else if (fileType == YZJFileType.AUDIO) {
                iconLock = R.drawable.v10_file_icon_voice_lock;
                iconYun = R.drawable.v10_file_icon_voice_yun;
                icon = R.drawable.v10_file_icon_voice;

                iconLockDisable = R.drawable.v10_file_icon_voice_lock;
                iconYunDisable = R.drawable.v10_file_icon_voice_yun;
                iconDisable = R.drawable.v10_file_icon_voice;
            } else if (fileType == YZJFileType.VIDEO) {
                iconLock = R.drawable.v10_file_icon_video_lock;
                iconYun = R.drawable.v10_file_icon_video_yun;
                icon = R.drawable.v10_file_icon_video;


                iconLockDisable = R.drawable.v10_file_icon_video_lock;
                iconYunDisable = R.drawable.v10_file_icon_video_yun;
                iconDisable = R.drawable.v10_file_icon_video;
            } else if (fileType == YZJFileType.IMAGE) {
                iconLock = R.drawable.v10_file_icon_image_lock;
                iconYun = R.drawable.v10_file_icon_image_yun;
                icon = R.drawable.v10_file_icon_image;


                iconLockDisable = R.drawable.v10_file_icon_image_lock;
                iconYunDisable = R.drawable.v10_file_icon_image_yun;
                iconDisable = R.drawable.v10_file_icon_image;
            } else if (fileType == YZJFileType.TEXT) {
                iconLock = R.drawable.v10_file_icon_text_lock;
                iconYun = R.drawable.v10_file_icon_text_yun;
                icon = R.drawable.v10_file_icon_text;


                iconLockDisable = R.drawable.v10_file_icon_text_lock;
                iconYunDisable = R.drawable.v10_file_icon_text_yun;
                iconDisable = R.drawable.v10_file_icon_text;
            } else if (fileType == YZJFileType.CAD) {
                iconLock = R.drawable.v10_file_icon_cad_lock;
                iconYun = R.drawable.v10_file_icon_cad_yun;
                icon = R.drawable.v10_file_icon_cad;


                iconLockDisable = R.drawable.v10_file_icon_cad_lock;
                iconYunDisable = R.drawable.v10_file_icon_cad_yun;
                iconDisable = R.drawable.v10_file_icon_cad;
            } else if (fileType == YZJFileType.NUMBERS) {
                iconLock = R.drawable.v10_file_icon_numbers_lock;
                iconYun = R.drawable.v10_file_icon_numbers_yun;
                icon = R.drawable.v10_file_icon_numbers;


                iconLockDisable = R.drawable.v10_file_icon_numbers_lock;
                iconYunDisable = R.drawable.v10_file_icon_numbers_yun;
                iconDisable = R.drawable.v10_file_icon_numbers;
            } else if (fileType == YZJFileType._3DMAX) {
                iconLock = R.drawable.v10_file_icon_3dmax_lock;
                iconYun = R.drawable.v10_file_icon_3dmax_yun;
                icon = R.drawable.v10_file_icon_3dmax;


                iconLockDisable = R.drawable.v10_file_icon_3dmax_lock;
                iconYunDisable = R.drawable.v10_file_icon_3dmax_yun;
                iconDisable = R.drawable.v10_file_icon_3dmax;
            } else if (fileType == YZJFileType.AE) {
                iconLock = R.drawable.v10_file_icon_ae_lock;
                iconYun = R.drawable.v10_file_icon_ae_yun;
                icon = R.drawable.v10_file_icon_ae;


                iconLockDisable = R.drawable.v10_file_icon_ae_lock;
                iconYunDisable = R.drawable.v10_file_icon_ae_yun;
                iconDisable = R.drawable.v10_file_icon_ae;
            } else if (fileType == YZJFileType.AI) {
                iconLock = R.drawable.v10_file_icon_ai_lock;
                iconYun = R.drawable.v10_file_icon_ai_yun;
                icon = R.drawable.v10_file_icon_ai;


                iconLockDisable = R.drawable.v10_file_icon_ai_lock;
                iconYunDisable = R.drawable.v10_file_icon_ai_yun;
                iconDisable = R.drawable.v10_file_icon_ai;
            } else if (fileType == YZJFileType.AXURE) {
                iconLock = R.drawable.v10_file_icon_axure_lock;
                iconYun = R.drawable.v10_file_icon_axure_yun;
                icon = R.drawable.v10_file_icon_axure;


                iconLockDisable = R.drawable.v10_file_icon_axure_lock;
                iconYunDisable = R.drawable.v10_file_icon_axure_yun;
                iconDisable = R.drawable.v10_file_icon_axure;
            } else if (fileType == YZJFileType.CORELDRAW) {
                iconLock = R.drawable.v10_file_icon_coreldraw_lock;
                iconYun = R.drawable.v10_file_icon_coreldraw_yun;
                icon = R.drawable.v10_file_icon_coreldraw;


                iconLockDisable = R.drawable.v10_file_icon_coreldraw_lock;
                iconYunDisable = R.drawable.v10_file_icon_coreldraw_yun;
                iconDisable = R.drawable.v10_file_icon_coreldraw;
            } else if (fileType == YZJFileType.FLASH) {
                iconLock = R.drawable.v10_file_icon_flash_lock;
                iconYun = R.drawable.v10_file_icon_flash_yun;
                icon = R.drawable.v10_file_icon_flash;


                iconLockDisable = R.drawable.v10_file_icon_flash_lock;
                iconYunDisable = R.drawable.v10_file_icon_flash_yun;
                iconDisable = R.drawable.v10_file_icon_flash;
            } else if (fileType == YZJFileType.HTML) {
                iconLock = R.drawable.v10_file_icon_html_lock;
                iconYun = R.drawable.v10_file_icon_html_yun;
                icon = R.drawable.v10_file_icon_html;


                iconLockDisable = R.drawable.v10_file_icon_html_lock;
                iconYunDisable = R.drawable.v10_file_icon_html_yun;
                iconDisable = R.drawable.v10_file_icon_html;
            } else if (fileType == YZJFileType.JAVA) {
                iconLock = R.drawable.v10_file_icon_java_lock;
                iconYun = R.drawable.v10_file_icon_java_yun;
                icon = R.drawable.v10_file_icon_java;


                iconLockDisable = R.drawable.v10_file_icon_java_lock;
                iconYunDisable = R.drawable.v10_file_icon_java_yun;
                iconDisable = R.drawable.v10_file_icon_java;
            } else if (fileType == YZJFileType.KEYNOTE) {
                iconLock = R.drawable.v10_file_icon_keynote_lock;
                iconYun = R.drawable.v10_file_icon_keynote_yun;
                icon = R.drawable.v10_file_icon_keynote;


                iconLockDisable = R.drawable.v10_file_icon_keynote_lock;
                iconYunDisable = R.drawable.v10_file_icon_keynote_yun;
                iconDisable = R.drawable.v10_file_icon_keynote;
            } else if (fileType == YZJFileType.PAGES) {
                iconLock = R.drawable.v10_file_icon_pages_lock;
                iconYun = R.drawable.v10_file_icon_pages_yun;
                icon = R.drawable.v10_file_icon_pages;


                iconLockDisable = R.drawable.v10_file_icon_pages_lock;
                iconYunDisable = R.drawable.v10_file_icon_pages_yun;
                iconDisable = R.drawable.v10_file_icon_pages;
            } else if (fileType == YZJFileType.PS) {
                iconLock = R.drawable.v10_file_icon_ps_lock;
                iconYun = R.drawable.v10_file_icon_ps_yun;
                icon = R.drawable.v10_file_icon_ps;


                iconLockDisable = R.drawable.v10_file_icon_ps_lock;
                iconYunDisable = R.drawable.v10_file_icon_ps_yun;
                iconDisable = R.drawable.v10_file_icon_ps;
            } else if (fileType == YZJFileType.SKETCH) {
                iconLock = R.drawable.v10_file_icon_sketch_lock;
                iconYun = R.drawable.v10_file_icon_sketch_yun;
                icon = R.drawable.v10_file_icon_sketch;


                iconLockDisable = R.drawable.v10_file_icon_sketch_lock;
                iconYunDisable = R.drawable.v10_file_icon_sketch_yun;
                iconDisable = R.drawable.v10_file_icon_sketch;
            } else if (fileType == YZJFileType.VISIO) {
                iconLock = R.drawable.v10_file_icon_visio_lock;
                iconYun = R.drawable.v10_file_icon_visio_yun;
                icon = R.drawable.v10_file_icon_visio;


                iconLockDisable = R.drawable.v10_file_icon_visio_lock;
                iconYunDisable = R.drawable.v10_file_icon_visio_yun;
                iconDisable = R.drawable.v10_file_icon_visio;
            } else if (fileType == YZJFileType.FOLDER) {
                iconLock = R.drawable.v10_file_icon_folder_lock;
                iconYun = R.drawable.v10_file_icon_folder_yun;
                icon = R.drawable.v10_file_icon_folder;


                iconLockDisable = R.drawable.v10_file_icon_folder_lock;
                iconYunDisable = R.drawable.v10_file_icon_folder_yun;
                iconDisable = R.drawable.v10_file_icon_folder;
            } else {
                // Any type without its own branch lands here; a null fileType also fails every
                // comparison above and ends up with the unknown family.
                iconLock = R.drawable.v10_file_icon_unknow_lock;
                iconYun = R.drawable.v10_file_icon_unknow_yun;
                icon = R.drawable.v10_file_icon_unknow;


                iconLockDisable = R.drawable.v10_file_icon_unknow_lock;
                iconYunDisable = R.drawable.v10_file_icon_unknow_yun;
                iconDisable = R.drawable.v10_file_icon_unknow;
            }
        } else {
            // Same unknown family as the inner fallback, used when the name is empty.
            iconLock = R.drawable.v10_file_icon_unknow_lock;
            iconYun = R.drawable.v10_file_icon_unknow_yun;
            icon = R.drawable.v10_file_icon_unknow;


            iconLockDisable = R.drawable.v10_file_icon_unknow_lock;
            iconYunDisable = R.drawable.v10_file_icon_unknow_yun;
            iconDisable = R.drawable.v10_file_icon_unknow;
        }

        // Encryption wins over local, and isCloud only chooses between the two sets of variables.
        // Example: "a.pdf" with isCloud true, isEncry false, isLocal true returns
        // v10_file_icon_pdf_yun; with isEncry true it returns v10_file_icon_pdf_lock whatever
        // isLocal is.
        if (isCloud) {
            if (isEncry) {
                return iconLock;
            }
            // When not encrypted, isLocal picks the yun id over the plain one.
            return isLocal ? iconYun : icon;
        }

        // The non-cloud path mirrors the cloud path through the Disable variables; "a.pdf" with
        // all three flags false yields iconDisable, which is v10_file_icon_pdf.
        if (isEncry) {
            return iconLockDisable;
        }
        return isLocal ? iconYunDisable : iconDisable;
    }

    /**
     * url is treated as a local file path and wrapped in a File, not fetched as a web address.
     * DiskCacheStrategy.ALL keeps both the source data and the transformed result in Glide's disk
     * cache, so a later load of the same file at another size can reuse the source.
     */
    public static void loadFileImage(Context context, String url, ImageView imageView, int placeholder, int errorHolder) {
        Context validContext = getValidContext(context);
        // Null means the activity is finishing or destroyed; the load is skipped entirely, so the
        // ImageView keeps what it already shows and neither placeholder nor errorHolder is
        // applied.
        if (validContext == null) {
            return;
        }
        // Glide.with ties the request to the context's lifecycle; asBitmap decodes a still bitmap,
        // dontAnimate drops the fade-in, placeholder shows while loading, and errorHolder replaces
        // it if reading or decoding fails.
        Glide.with(validContext)
                .load(new File(url))
                .asBitmap()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(placeholder)
                .error(errorHolder)
                .into(imageView);
    }

    /** Falls back to the application context for null; returns null for a finishing or destroyed activity. */
    private static Context getValidContext(Context context) {
        // A null context is replaced with the application context from AppContextHolder, so the
        // request then follows the application lifecycle rather than a screen's and is not
        // cancelled when a screen closes.
        if (context == null) {
            return AppContextHolder.getContext();
        }
        // Glide rejects a load started on a destroyed activity with an exception, so such contexts
        // are filtered out here; a Context that is not an Activity, such as the application
        // context, passes straight through.
        if ((context instanceof FragmentActivity && (((FragmentActivity) context).isFinishing() || ((FragmentActivity) context).isDestroyed())) || (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()))) {
            return null;
        }
        // A live activity is returned unchanged, so the request stays bound to that activity's
        // lifecycle.
        return context;
    }

    /**
     * Same path handling, context check and placeholders as loadFileImage; only the disk cache
     * strategy differs.
     */
    public static void loadFileResultImage(Context context, String url, ImageView imageView, int placeholder, int errorHolder) {
        Context validContext = getValidContext(context);
        if (validContext == null) {
            return;
        }
        // DiskCacheStrategy.RESULT stores only the decoded and transformed output on disk, not the
        // source data, so a load at a different size decodes the file again.
        Glide.with(validContext)
                .load(new File(url))
                .asBitmap()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(placeholder)
                .error(errorHolder)
                .into(imageView);
    }
}
