/*
 * Receives PictureDialog's choice: mode 1 calls only camera or gallery, mode 2 only view or
 * remove.
 */
package com.melnovex.ui;

public interface PictureDialogListener {
    void onViewClick();
    void onRemoveClick();
    void onCameraClick();
    void onGalleryClick();
}
