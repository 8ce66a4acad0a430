// Stand-in for the iFlytek speaker-verification cloud: models kept in memory, per auth id.
//
// There is no microphone here. A "recording" ends as soon as listening starts: startListening
// reports the begin and the end of speech and then the outcome, all at once on the main looper
// (a training session then reads its next rounds one second apart, until all are done),
// and no audio is written to isv_audio_path. The outcome follows only from the parameters and
// from the models enrolled so far in this process, never from sound.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * One verifier per process (createVerifier and getVerifier give the same object). Parameters:
 * "params" with null clears them all; "sst" is "train" or "verify"; "auth_id" names the model;
 * "rgn" is the number of training rounds (default 3) and also the number of passwords
 * getPasswordList hands out; "ptxt" is the text to be read, and a session without it counts as
 * misread (err 11607).
 * <p>
 * Training counts the rounds per auth id; the round that reaches rgn stores a model with a new
 * vid and reports suc == rgn. Training an auth id that already has a model fails with 10121.
 * Verifying an auth id with a model reports ret 0 and a score of 100; without a model it fails
 * with 10116. sendRequest("del", id, ...) deletes the model (and any unfinished rounds) of that
 * auth id or vid; "que" asks whether one exists.
 */
public class SpeakerVerifier {

    /** The model to train already exists. */
    private static final int ERROR_MODEL_EXISTS = 10121;
    /** No model for the auth id (verify, del). */
    private static final int ERROR_NO_MODEL = 10116;
    /** A required parameter is missing or not understood. */
    private static final int ERROR_INVALID_PARAM = 10106;
    /** SpeechUtility.createUtility did not run (or had no appid). */
    private static final int ERROR_NOT_INITIALIZED = 10111;
    /** The text to read was missing. */
    private static final int ERROR_TEXT_MISMATCH = 11607;

    /** How long one training round takes to read. */
    private static final long ROUND_MILLIS = 1000;

    private static SpeakerVerifier instance;

    /** Enrolled models: auth id to vid. */
    private static final Map<String, String> models = new HashMap<>();
    /** Training rounds accepted so far, per auth id, for models not yet stored. */
    private static final Map<String, Integer> rounds = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final Map<String, String> parameters = new HashMap<>();
    /**
     * Bumped by each startListening and stopListening; a session's callbacks run only while it is
     * the current one.
     */
    private int session;

    private SpeakerVerifier() {
    }

    public static synchronized SpeakerVerifier createVerifier(Context context, final InitListener listener) {
        if (instance == null) {
            instance = new SpeakerVerifier();
        }
        final int code = SpeechUtility.isCreated() ? ErrorCode.SUCCESS : ERROR_NOT_INITIALIZED;
        if (listener != null) {
            instance.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(code);
                }
            });
        }
        return instance;
    }

    /**
     * The verifier made by createVerifier, or null before that.
     */
    public static synchronized SpeakerVerifier getVerifier() {
        return instance;
    }

    public boolean setParameter(String key, String value) {
        synchronized (parameters) {
            if ("params".equals(key) && value == null) {
                parameters.clear();
            } else if (value == null) {
                parameters.remove(key);
            } else {
                parameters.put(key, value);
            }
        }
        return true;
    }

    /**
     * A string of random digits.
     */
    public String generatePassword(int length) {
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < length; i++) {
            password.append(random.nextInt(10));
        }
        return password.toString();
    }

    /**
     * Hands rgn eight-digit passwords, one per training round, as {"num_pwd":[...]} to
     * onBufferReceived, then onCompleted(null).
     */
    public void getPasswordList(final SpeechListener listener) {
        JSONArray passwords = new JSONArray();
        int count = roundsWanted();
        for (int i = 0; i < count; i++) {
            passwords.put(generatePassword(8));
        }
        final String reply;
        try {
            reply = new JSONObject().put("num_pwd", passwords).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBufferReceived(reply.getBytes());
                listener.onCompleted(null);
            }
        });
    }

    /**
     * Starts a session with the current parameters; see the class comment. Any earlier session
     * still pending is dropped.
     */
    public void startListening(final VerifierListener listener) {
        final String sst = parameter("sst");
        final String authId = parameter("auth_id");
        final String text = parameter("ptxt");
        final int rgn = roundsWanted();
        final int current;
        synchronized (this) {
            current = ++session;
        }
        if (!SpeechUtility.isCreated()) {
            deliverError(current, listener, ERROR_NOT_INITIALIZED);
            return;
        }
        if (authId == null || authId.isEmpty() || !("train".equals(sst) || "verify".equals(sst))) {
            deliverError(current, listener, ERROR_INVALID_PARAM);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isCurrent(current)) {
                    return;
                }
                listener.onBeginOfSpeech();
                if (!isCurrent(current)) {
                    return;
                }
                listener.onEndOfSpeech();
                if (!isCurrent(current)) {
                    return;
                }
                if ("train".equals(sst)) {
                    VerifierResult result = train(listener, authId, text, rgn);
                    // A training session goes on to the next round by itself, as the user reads on.
                    if (result != null && result.ret == 0 && result.suc < rgn) {
                        handler.postDelayed(this, ROUND_MILLIS);
                    }
                } else {
                    verify(listener, authId, text);
                }
            }
        });
    }

    public void stopListening() {
        synchronized (this) {
            session++;
        }
    }

    /**
     * "del" deletes the model of an auth id (or vid) and replies {"cmd":"del","ret":0}; with no
     * such model it fails with 10116. "que" replies ret 0 when a model exists, else -1.
     */
    public void sendRequest(final String cmd, final String id, final SpeechListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if ("del".equals(cmd)) {
                    if (deleteModel(id)) {
                        listener.onBufferReceived(reply(cmd, 0));
                        listener.onCompleted(null);
                    } else {
                        listener.onCompleted(new SpeechError(ERROR_NO_MODEL));
                    }
                } else if ("que".equals(cmd)) {
                    listener.onBufferReceived(reply(cmd, findModel(id) != null ? 0 : -1));
                    listener.onCompleted(null);
                } else {
                    listener.onCompleted(new SpeechError(ERROR_INVALID_PARAM));
                }
            }
        });
    }

    private VerifierResult train(VerifierListener listener, String authId, String text, int rgn) {
        VerifierResult result = null;
        synchronized (models) {
            if (!models.containsKey(authId)) {
                Integer done = rounds.get(authId);
                result = new VerifierResult();
                result.rgn = rgn;
                result.suc = done != null ? done : 0;
                if (text == null || text.isEmpty()) {
                    result.ret = 1;
                    result.err = ERROR_TEXT_MISMATCH;
                } else if (result.suc + 1 < rgn) {
                    result.suc++;
                    rounds.put(authId, result.suc);
                } else {
                    result.suc = rgn;
                    result.vid = UUID.randomUUID().toString().replace("-", "");
                    models.put(authId, result.vid);
                    rounds.remove(authId);
                }
            }
        }
        if (result == null) {
            listener.onError(new SpeechError(ERROR_MODEL_EXISTS));
        } else {
            listener.onResult(result);
        }
        return result;
    }

    private void verify(VerifierListener listener, String authId, String text) {
        String vid;
        synchronized (models) {
            vid = models.get(authId);
        }
        if (vid == null) {
            listener.onError(new SpeechError(ERROR_NO_MODEL));
            return;
        }
        VerifierResult result = new VerifierResult();
        result.vid = vid;
        if (text == null || text.isEmpty()) {
            result.ret = 1;
            result.err = ERROR_TEXT_MISMATCH;
        } else {
            result.score = 100.0;
        }
        listener.onResult(result);
    }

    private void deliverError(final int current, final VerifierListener listener, final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isCurrent(current)) {
                    listener.onError(new SpeechError(code));
                }
            }
        });
    }

    private synchronized boolean isCurrent(int current) {
        return current == session;
    }

    private static String findModel(String id) {
        synchronized (models) {
            if (models.containsKey(id)) {
                return id;
            }
            for (Map.Entry<String, String> model : models.entrySet()) {
                if (model.getValue().equals(id)) {
                    return model.getKey();
                }
            }
            return null;
        }
    }

    private static boolean deleteModel(String id) {
        synchronized (models) {
            rounds.remove(id);
            String authId = findModel(id);
            if (authId == null) {
                return false;
            }
            models.remove(authId);
            rounds.remove(authId);
            return true;
        }
    }

    private static byte[] reply(String cmd, int ret) {
        try {
            return new JSONObject().put("cmd", cmd).put("ret", ret).toString().getBytes();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String parameter(String key) {
        synchronized (parameters) {
            return parameters.get(key);
        }
    }

    private int roundsWanted() {
        try {
            int rgn = Integer.parseInt(parameter("rgn"));
            return rgn > 0 ? rgn : 3;
        } catch (NumberFormatException e) {
            return 3;
        }
    }
}
