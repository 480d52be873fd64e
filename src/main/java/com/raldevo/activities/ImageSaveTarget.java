/*
 * Receives the bitmap Picasso finishes loading and hands it to a background thread that writes it
 * to directory/fileName. Load failures and the placeholder stage are ignored.
 */
package com.raldevo.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

class ImageSaveTarget implements Target {
  final    File directory;
  final  String fileName;
  final AstrologerRatingActvity owner;

  ImageSaveTarget(AstrologerRatingActvity owner, File directory, String fileNmae) {
    this.owner = owner;
    this.directory = directory;
    this.fileName = fileNmae;
  }

  @Override
  public void onBitmapFailed(Exception e, Drawable errorDrawable) {
  }

  @Override
  public void onPrepareLoad(Drawable placeHolderDrawable) {
  }

  @Override
  public void onBitmapLoaded(final Bitmap b, Picasso.LoadedFrom from) {
    // Picasso calls this on the main thread, so the file write runs on a new thread instead.
    new Thread(new SaveBitmapTask(this, b)).start();
  }
}
