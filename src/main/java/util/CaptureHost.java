package util;

/** A screen that hosts the camera preview that capture.JsResultListener drives. */
public interface CaptureHost {
}
