/*
 * Checks the plug-in's TextToSpeech statics against Robolectric's shadow speech engine, with
 * Unity's current activity filled in before each test. Each test drives the plug-in, then plays
 * the engine's part by calling the init listener the plug-in registered, and finally inspects what
 * the shadow recorded. The tests cover the conditions for readiness, choosing Japanese, speech
 * queued before init, suspending, and the Unity finish callback.
 */
package com.dalbeza.sukusukulibrary

import android.app.Activity
import android.speech.tts.TextToSpeech.*
import com.unity3d.player.UnityPlayer
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PluginJobsTest {
    /**
     * Always the shadow of the most recently built engine, so after a second ready() it points at
     * the replacement.
     */
    private fun engine() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())

    /**
     * Fires the plug-in's own init listener, as the engine would when it finishes starting, with
     * the given status.
     */
    private fun initEngine(status: Int) = engine().onInitListener.onInit(status)

    @Before
    fun resetPlugin() {
        // Clears the plug-in's static `shared` field through reflection (a null receiver means a
        // static field), so no test sees state left by an earlier one.
        TextToSpeech::class.java.getDeclaredField("shared").apply { isAccessible = true }.set(null, null)
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).get()
    }

    @Test
    fun sendStringPrefixesItsInput() {
        assertEquals("PluginText2:abc", PluginTest.sendString("abc"))
    }

    @Test
    fun readyNeedsAnActivityAndASuccessfulInit() {
        val activity = UnityPlayer.currentActivity
        UnityPlayer.currentActivity = null
        TextToSpeech.ready()
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance())

        UnityPlayer.currentActivity = activity
        TextToSpeech.ready()
        initEngine(ERROR)
        assertFalse(TextToSpeech.isReady())
        val failed = engine()

        TextToSpeech.ready()
        assertTrue(failed.isShutdown)
        initEngine(SUCCESS)
        assertTrue(TextToSpeech.isReady())
        // With no language availability added, init succeeds but Japanese is reported missing and
        // no language is set.
        assertFalse(TextToSpeech.isSupportJapanese())
        assertNull(engine().currentLanguage)
    }

    @Test
    fun japaneseIsSetWhenTheEngineOffersIt() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.JAPAN)
        TextToSpeech.ready()
        initEngine(SUCCESS)
        assertTrue(TextToSpeech.isSupportJapanese())
        assertEquals(Locale.JAPAN, engine().currentLanguage)
    }

    @Test
    fun speakBeforeInitSpeaksTheLatestTextOnceAtInit() {
        TextToSpeech.speak("first", 0.2f)
        TextToSpeech.speak("latest", 0.7f)
        assertNull(engine().lastSpokenText)

        initEngine(SUCCESS)
        initEngine(SUCCESS)
        assertEquals(listOf("latest"), engine().spokenTextList)
        assertEquals(QUEUE_FLUSH, engine().queueMode)
        assertEquals(0.7f, ShadowTextToSpeech.getLastParams()!!.getFloat(Engine.KEY_PARAM_VOLUME))
    }

    @Test
    fun suspendStopsTheSpeakingEngine() {
        TextToSpeech.speak("text", 1f)
        initEngine(SUCCESS)
        TextToSpeech.suspend()
        assertTrue(engine().isStopped)
    }

    @Test
    fun speechFinishedGoesOnlyToACallbackSetAfterReady() {
        TextToSpeech.setOnSpeechFinishedCallback("Early", "OnFinished")
        TextToSpeech.speak("text", 1f)
        initEngine(SUCCESS)
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").isEmpty())

        TextToSpeech.setOnSpeechFinishedCallback("Speaker", "OnFinished")
        TextToSpeech.speak("text", 1f)
        ShadowLooper.idleMainLooper()
        assertEquals("Speaker.OnFinished(SpeechFinished)", ShadowLog.getLogsForTag("UnityPlayer").single().msg)
    }
}
