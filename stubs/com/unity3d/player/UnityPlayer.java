// Stand-in for Unity's player class (Unity is an engine and is not rebuilt here): only the members the plug-in uses.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String objectName, String methodName, String message) {
        Log.d("UnityPlayer", objectName + "." + methodName + "(" + message + ")");
    }
}
