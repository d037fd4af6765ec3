/*
 * Extends the messaging Unity player activity with an image picker that allows one request at a
 * time. pickImage stores the listener and launches a content chooser for any image type.
 * onActivityResult matches the request code, reports the outcome to the stored listener, and then
 * clears it so a new pick can start. While a pick is pending, a second call is rejected through
 * the new caller's own listener. A successful pick is loaded as a bitmap and re-encoded to JPEG
 * bytes before it is delivered.
 */
package com.DortaVel.ScopaLaSfida;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.google.firebase.MessagingUnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ScopaPlayerActivity extends MessagingUnityPlayerActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Results with any other request code go to the superclass, so this value must not clash with
     * codes the base activity relies on.
     */
    static final int PICK_IMAGE_CODE = R.id.ww_pick_image_request_code;
    static final String TAG = "IMAGEPICKER";
    /**
     * Non-null only while a pick is pending, so it acts as the busy flag. It is set in pickImage
     * and cleared only in onActivityResult.
     */
    PickedImageListener imagePickedCallback;

    public void pickImage(final PickedImageListener onComplete) {
        if (imagePickedCallback != null){
            // The pending request keeps its listener, and only the new caller hears of the
            // rejection.
            onComplete.onError("doppia richiesta");
        } else {
            Intent intent = new Intent();

            intent.setType("image/*");

            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, PICK_IMAGE_CODE);
            // Stored after launching, and the result arrives later through onActivityResult.
            imagePickedCallback = onComplete;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == PICK_IMAGE_CODE){

            // A null listener means no pick is pending, so the result is dropped, but the slot is
            // still reset below.
            if (imagePickedCallback != null) {
                if (resultCode == RESULT_OK) {
                    if (data != null) {

                        Uri uri = data.getData();

                        if (uri !=null)
                        {
                            try {
                                // Decodes the full image from the content URI. Open or read
                                // failures raise IOException, which becomes an error callback.
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                                Log.d(TAG, "[HelpDesk] Request imageData");
                                imagePickedCallback.onImage(GetImageData(bitmap));
                            } catch (IOException e) {
                                Log.d(TAG, "[HelpDesk] IOException");
                                imagePickedCallback.onError(e.getMessage());
                            }
                        } else
                        {
                            Log.d(TAG, "[HelpDesk] URI is null");
                            imagePickedCallback.onError("uri is null");
                        }
                    } else
                    {
                        Log.d(TAG, "[HelpDesk] DATA are null");
                        imagePickedCallback.onError("data are null");
                    }
                }else if(resultCode == RESULT_CANCELED)
                {
                    Log.d(TAG, "[HelpDesk] RESULT CANCELED");
                    imagePickedCallback.onError("RESULT CANCELED");
                }
                else
                {
                    imagePickedCallback.onError("RESULT CODE not valid " + resultCode);
                }
            }

            // Reset after every result with this code, including cancellation and errors, so a
            // later pickImage is accepted.
            imagePickedCallback = null;

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Encodes the bitmap as JPEG at quality 70
    private ReadData GetImageData(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole JPEG is built in memory, so a large photo produces a large array for onImage.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        byte[] jpgAsByteArray = baos.toByteArray();
        return new ReadData(jpgAsByteArray);
    }
}
