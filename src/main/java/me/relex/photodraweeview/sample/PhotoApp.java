/*
 * Initializes Fresco with the application context when the application is created, before any
 * activity starts.
 */
package me.relex.photodraweeview.sample;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

public class PhotoApp extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    Fresco.initialize(getApplicationContext());
  }
}
