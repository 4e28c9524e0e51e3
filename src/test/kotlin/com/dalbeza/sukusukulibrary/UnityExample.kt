/*
 * Plays Unity's part end to end, printing each static call's arguments and result along with what
 * the shadow engine recorded.
 */
package com.dalbeza.sukusukulibrary

import android.app.Activity
import android.speech.tts.TextToSpeech.*
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.util.Locale

// Plays Unity's part: hands the plug-in an activity and calls its statics by name, as AndroidJavaClass.CallStatic does.
@RunWith(RobolectricTestRunner::class)
class UnityExample {
    /**
     * Looks the method up by name alone, so the first public overload found wins; invoking it with
     * a null receiver works only for static methods, and a void method prints as null.
     */
    private fun callStatic(className: String, methodName: String, vararg args: Any) {
        val method = Class.forName("com.dalbeza.sukusukulibrary.$className").methods.first { it.name == methodName }
        println("$className.$methodName${args.toList()} -> ${method.invoke(null, *args)}")
    }

    @Test
    fun run() {
        // Sends Robolectric logs, including the messages sent to Unity, to the console.
        ShadowLog.stream = System.out
        val text = System.getProperty("text") ?: "こんにちは"
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        callStatic("PluginTest", "sendString", text)
        callStatic("TextToSpeech", "ready")
        callStatic("TextToSpeech", "setOnSpeechFinishedCallback", "Speaker", "OnSpeechFinished")
        // Japanese must be offered before the init call, or the plug-in will not select it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.JAPAN)
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        engine.onInitListener.onInit(SUCCESS)
        callStatic("TextToSpeech", "isReady")
        callStatic("TextToSpeech", "isSupportJapanese")
        callStatic("TextToSpeech", "speak", text, 0.8f)
        println("engine spoke: ${engine.lastSpokenText} at volume ${ShadowTextToSpeech.getLastParams()?.getFloat(Engine.KEY_PARAM_VOLUME)}")
        // Runs the tasks posted to the main looper so the speech-finished message to Speaker is
        // printed.
        ShadowLooper.idleMainLooper()
        callStatic("TextToSpeech", "suspend")
    }
}
