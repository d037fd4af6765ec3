/*
 * Callback that receives either an error message or the picked image's bytes.
 */
package com.DortaVel.ScopaLaSfida;

public interface PickedImageListener {
    void onError(String errMsg);
    void onImage(ReadData imageData);
}
