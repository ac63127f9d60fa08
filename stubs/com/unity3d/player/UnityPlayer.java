// Stand-in for the Unity engine's UnityPlayer: the host sets currentActivity, and each message sent
// to a script is written to the Android log under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String arg) {
        Log.i("Unity", gameObject + "." + methodName + "(" + arg + ")");
    }
}
