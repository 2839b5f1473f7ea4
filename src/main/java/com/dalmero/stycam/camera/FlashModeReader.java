/*
 * Returns the flash modes the camera supports from the given parameters, or null when the
 * parameters are null or list no modes.
 */
package com.dalmero.stycam.camera;

import android.hardware.Camera;

import java.util.List;

public class FlashModeReader {
  public List<String> getFlashModes(Camera.Parameters parameters) {
    List<String> flashModes = null;
    if (parameters != null) {
      List<String> _modes = parameters.getSupportedFlashModes();
      if (_modes != null){
        flashModes = _modes;
      }
    }
    return flashModes;
  }
}
