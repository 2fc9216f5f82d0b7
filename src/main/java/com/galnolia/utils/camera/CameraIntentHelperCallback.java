/*
 * Callback methods for the outcomes of taking a photo: the found photo Uri with start date and
 * rotation, deleting a Uri, cancellation, failures, an unmounted SD card and exceptions.
 */
package com.galnolia.utils.camera;

import android.net.Uri;

import java.util.Date;

public interface CameraIntentHelperCallback {
    public void onPhotoUriFound(Date dateCameraIntentStarted, Uri photoUri, int rotateXDegrees);
    public void deletePhotoWithUri(Uri photoUri);
    public void onCanceled();
    public void onCouldNotTakePhoto();
    public void onPhotoUriNotFound();
    public void logException(Exception e);
    public void onSdCardNotMounted();
}
