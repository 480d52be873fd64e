/*
 * Writes one bitmap as a PNG to the file chosen by its ImageSaveTarget, on whatever thread runs
 * it. An existing file is overwritten.
 */
package com.raldevo.activities;

import android.graphics.Bitmap;
import android.util.Log;

import com.raldevo.utils.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class SaveBitmapTask implements Runnable {
  final Bitmap bitmap;

  final ImageSaveTarget target;

  SaveBitmapTask(ImageSaveTarget target, Bitmap bitmap) {
    this.target = target;
    this.bitmap = bitmap;
  }

  @Override
  public void run() {
    File myImageFile = new File(target.directory, target.fileName);
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(myImageFile);
      // PNG is lossless, so the quality argument of 100 has no effect on the output.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

    } catch (IOException e) {
      e.printStackTrace();
      if (!AppConstants.LOGS_DISABLED)
      Log.e("image", "image not saved to >>>" + myImageFile.getAbsolutePath(), e);
      return;
    } finally {
      // The stream is closed even when opening or compressing fails; a failed write is only
      // printed and logged.
      try {
        if (fos != null) {
          fos.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (!AppConstants.LOGS_DISABLED)
    Log.e("image", "image saved to >>>" + myImageFile.getAbsolutePath());
  }
}
