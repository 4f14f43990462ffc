package com.galvonex.checkin.domain;

import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

/**
 * The company's advanced check-in settings, the options the sign config hands to every client:
 * inner signs need a photo or the face, outdoor signs may carry extra photos.
 */
public class SignGroupSetupInfo implements IProguardKeeper, Serializable {
    private boolean needPhotoInner;
    private boolean needFaceRecognitionInner;
    private boolean openExtraPicture;

    public boolean isNeedPhotoInner() {
        return needPhotoInner;
    }

    public void setNeedPhotoInner(boolean needPhotoInner) {
        this.needPhotoInner = needPhotoInner;
    }

    public boolean isNeedFaceRecognitionInner() {
        return needFaceRecognitionInner;
    }

    public void setNeedFaceRecognitionInner(boolean needFaceRecognitionInner) {
        this.needFaceRecognitionInner = needFaceRecognitionInner;
    }

    public boolean isOpenExtraPicture() {
        return openExtraPicture;
    }

    public void setOpenExtraPicture(boolean openExtraPicture) {
        this.openExtraPicture = openExtraPicture;
    }
}
