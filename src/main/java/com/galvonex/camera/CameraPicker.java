/*
 * Starts a camera capture screen through an implicit intent with the action
 * com.galvonex.camera.capture, limited to the calling app's own package. Each static entry point
 * fills a Builder with extras for capture type, output path, edit-completion flag and, for
 * editing, the edit source. It then calls start last, since start is what sends the intent. The
 * result comes back to the calling Activity under requestCode; a non-Activity context gets no
 * result.
 */
package com.galvonex.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galvonex.resources.common.R;

public class CameraPicker {
    public static void captureDefault(Context context, int requestCode) {
        // The output-path extra is still put, with a null value, rather than left out.
        captureToPath(context, null, requestCode);
    }

    public static void captureToPath(Context context, String outputPath, int requestCode) {
        newBuilder(context)
                .setCaptureType(1004)
                .setCompletedWithEdit(false)
                .setOutputPath(outputPath)
                .setTargetPackage(context.getPackageName())
                .start(requestCode);
    }

    public static void captureForEdit(Context context, String outputPath, boolean complted, int editFrom, int requestCode) {

        newBuilder(context)
                .setCaptureType(1003)
                .setOutputPath(outputPath)
                .setCompletedWithEdit(complted)
                .setEditFrom(editFrom)
                .setTargetPackage(context.getPackageName())
                .start(requestCode);
    }

    /**
     * Takes a photo into outputPath and returns it as is (no editor). The capture screen has one
     * mode per start, so videoEnabled and videoMaxLength (it records at most 30 s) are not passed.
     */
    public static void startCamera(Context context, String outputPath, boolean videoEnabled, int videoMaxLength, int requestCode) {
        // Sends the same intent as captureForEdit with completed set to false, except that no
        // extra_capture_edit_from is added.
        newBuilder(context)
                .setCaptureType(1003)
                .setCompletedWithEdit(false)
                .setOutputPath(outputPath)
                .setTargetPackage(context.getPackageName())
                .start(requestCode);
    }

    /** Records a video; the result carries intent_local_path_of_video and its length and size. */
    public static void startVideoRecord(Context context, int requestCode) {
        // Sends exactly what captureDefault sends: capture type 1004 and a null output path.
        captureDefault(context, requestCode);
    }

    private static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * One Intent is built per Builder and never reset, so calling start twice resends every extra
     * set so far.
     */
    public static class Builder {
        private final Context mContext;
        private final Intent mIntent;

        public Builder(Context context) {
            mContext = context;
            mIntent = new Intent("com.galvonex.camera.capture");
        }

        Builder setCompletedWithEdit(boolean completedWithEdit){
            mIntent.putExtra("extra_completed_with_edit", completedWithEdit);
            return this;
        }


        Builder setEditFrom(int edtiFrom){
            mIntent.putExtra("extra_capture_edit_from", edtiFrom);
            return this;
        }

        Builder setCaptureType(int type){
            mIntent.putExtra("extra_camera_capture_type", type);
            return this;
        }

        void start(int requestCode) {
            if (mContext instanceof Activity) {
                ((Activity)mContext).startActivityForResult(mIntent, requestCode);
                ((Activity)mContext).overridePendingTransition(R.anim.anim_bottom_top_in, R.anim.hold);
            } else {
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK;
                // on this path requestCode is dropped and no transition is set.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(mIntent);
            }
        }

        Builder setOutputPath(String path){
            mIntent.putExtra("extra_capture_output_path", path);
            return this;
        }

        Builder setTargetPackage(String pkgName){
            mIntent.setPackage(pkgName);
            return this;
        }

    }

}
