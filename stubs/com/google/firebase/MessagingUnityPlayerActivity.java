/*
 * Stand-in for Firebase's Unity messaging activity, which runs the Unity engine: neither is served
 * here, so this plain Activity only lets ScopaPlayerActivity start. It hosts no game.
 */
package com.google.firebase;

import android.app.Activity;

public class MessagingUnityPlayerActivity extends Activity {
}
