/*
 * Turns speech into drone commands. startListening sets the listening flag and starts a
 * recognition round. The recognizer calls back into this object, which either starts another round
 * or clears the flag. onResults tries each candidate text through match, a lookup over WORDS, and
 * reports to the registered listener; when no listener is set, the report is skipped. Set the
 * listener before startListening, or onListen for the first round is dropped.
 */
package com.lanrinor.mkf.audiorecognizer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Voice commands for the C06 screen on Android's SpeechRecognizer (offline preferred). Between
 * startListening and stopListening it listens again after each phrase. The first recognised
 * text that names a command is passed to onResult with its Action; text naming none goes to
 * onError. The callbacks run on the main thread, where SpeechRecognizer reports.
 */
public class VoiceRecognizer implements RecognitionListener {

    /**
     * Each constant has at least one entry in WORDS, so match can return any of them.
     */
    public enum Action {
        LEFTROTATION, RIGHTROTATION, LEFT, RIGHT, LANDING, CABRATE, LOCK, UNLOCK, RISE, DECLINE, TAKEOFF,
        FORWARD, BACKWARD
    }

    /**
     * onListen fires when each round is ready for speech. Each round's results give one onResult
     * or onError, and each recognizer error also gives onError. onPause comes only from
     * stopListening ending an active session.
     */
    public interface VoiceRecognitionListener {
        void onListen();

        void onResult(Action action, String text);

        void onError(String error);

        void onPause();
    }

    /**
     * Words for each command, English and Chinese. Checked in this order, so the longer phrases
     * come before the words they contain ("turn left" before "left", "unlock" before "lock").
     * English words match whole words only.
     */
    private static final Object[][] WORDS = {
            {"turn left", Action.LEFTROTATION}, {"rotate left", Action.LEFTROTATION}, {"左转", Action.LEFTROTATION},
            {"turn right", Action.RIGHTROTATION}, {"rotate right", Action.RIGHTROTATION}, {"右转", Action.RIGHTROTATION},
            {"take off", Action.TAKEOFF}, {"takeoff", Action.TAKEOFF}, {"起飞", Action.TAKEOFF},
            {"land", Action.LANDING}, {"landing", Action.LANDING}, {"降落", Action.LANDING},
            {"calibrate", Action.CABRATE}, {"calibration", Action.CABRATE}, {"校准", Action.CABRATE},
            {"unlock", Action.UNLOCK}, {"解锁", Action.UNLOCK},
            {"lock", Action.LOCK}, {"锁定", Action.LOCK},
            {"rise", Action.RISE}, {"up", Action.RISE}, {"上升", Action.RISE},
            {"descend", Action.DECLINE}, {"down", Action.DECLINE}, {"下降", Action.DECLINE},
            {"forward", Action.FORWARD}, {"前进", Action.FORWARD},
            {"backward", Action.BACKWARD}, {"back", Action.BACKWARD}, {"后退", Action.BACKWARD},
            {"left", Action.LEFT}, {"左", Action.LEFT},
            {"right", Action.RIGHT}, {"右", Action.RIGHT},
    };

    private final SpeechRecognizer recognizer;
    private VoiceRecognitionListener listener;
    /**
     * True from startListening until stopListening, shutdown or an error that does not retry.
     * onResults and onError read it to decide whether to start another round.
     */
    private boolean listening = false;

    /**
     * SpeechRecognizer is meant to be created and called on the main thread, so build this object
     * there.
     */
    public VoiceRecognizer(Context context) {
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(this);
    }

    public void setVoiceRecognitionListener(VoiceRecognitionListener listener) {
        this.listener = listener;
    }

    public void startListening() {
        // The flag is set before the round starts, so that round's callbacks go on listening after
        // it.
        listening = true;
        listen();
    }

    public void stopListening() {
        // Does nothing unless a session is active, so onPause comes once per session. Once
        // listening is false, no later callback restarts a round.
        if (listening) {
            listening = false;
            recognizer.cancel();
            if (listener != null) {
                listener.onPause();
            }
        }
    }

    public void shutdown() {
        // Clears the flag before destroying the recognizer, and sends no onPause.
        listening = false;
        recognizer.destroy();
    }

    private void listen() {
        // One round uses the free-form model so any phrase is accepted, prefers offline
        // recognition, and asks for up to 5 candidate texts.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        recognizer.startListening(intent);
    }

    /**
     * The command named in text, or null.
     */
    static Action match(String text) {
        // Locale.ROOT keeps lower-casing the same whatever the device language.
        String lower = text.toLowerCase(Locale.ROOT);
        // Every run of characters outside a-z becomes one space, Chinese included, and the text is
        // padded with spaces. For example "Turn LEFT!" gives " turn left  ", which contains " turn
        // left ".
        String words = " " + lower.replaceAll("[^a-z]+", " ") + " ";
        for (Object[] entry : WORDS) {
            String word = (String) entry[0];
            // A first character below 128 marks an English entry. Other entries are looked up as
            // substrings of lower, since the stripped text keeps no Chinese.
            boolean english = word.charAt(0) < 128;
            // English needs the whole word, so " setup " does not match "up". Chinese needs only
            // the substring, so "向左转" hits "左转" before the later "左".
            if (english ? words.contains(" " + word + " ") : lower.contains(word)) {
                return (Action) entry[1];
            }
        }
        // Empty text also ends here, since nothing is found in "  " or "".
        return null;
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        if (listener != null) {
            listener.onListen();
        }
    }

    @Override
    public void onResults(Bundle results) {
        // The candidates are ordered best first, and this list may be null.
        ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        Action action = null;
        String said = null;
        if (texts != null) {
            // said ends as the first text that matches, or as the last candidate when none does.
            // With no candidates it stays null and the error message ends in "null".
            for (String text : texts) {
                action = match(text);
                said = text;
                if (action != null) {
                    break;
                }
            }
        }
        if (listener != null) {
            if (action != null) {
                listener.onResult(action, said);
            } else {
                listener.onError("no command in: " + said);
            }
        }
        // The next round starts only after the listener has seen this one.
        if (listening) {
            listen();
        }
    }

    @Override
    public void onError(int error) {
        // Retryable codes are reported too, so the listener gets onError for every silent round.
        if (listener != null) {
            listener.onError("speech recognition error " + error);
        }
        // Silence or unrecognised speech: listen again. Other errors end listening.
        if (listening && (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT)) {
            listen();
        } else {
            // Nothing restarts from here, and no onPause is sent; startListening must be called
            // again.
            listening = false;
        }
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    /**
     * Partial results are ignored; only final texts reach match.
     */
    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
