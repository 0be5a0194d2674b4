/*
 * Stand-in for the photo picker library (not served by any registry here): only a field type in
 * the app; the stand-in has no camera.
 */
package com.foamtrace.photopicker;

public class ImageCaptureManager {
}
