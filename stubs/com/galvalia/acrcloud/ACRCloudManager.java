package com.galvalia.acrcloud;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sytavio.sig.SampleRate;
import com.sytavio.sig.SigOptions;
import com.sytavio.sig.SigType;
import com.sytavio.sigx.SigX;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.audio.AudioDecoder;

/**
 * Stand-in for the ACRCloud SDK (song recognition by an outside service; not rebuilt). It does the
 * SDK's part on the device: it takes the audio (the file's first 12 s, decoded as the app decodes
 * for its other recognizer, or up to 12 s of 48 kHz microphone audio, asked about every 3 s),
 * fingerprints it with the signature core (SigX) and posts the fingerprint to the recognition
 * service at the setting "acrcloud.base" (v1/identify; matchserver.LocalMatchServer in tests),
 * which answers in the service's form (status code 0 with metadata.music, or 1001: no result).
 * Failure codes: -1 no microphone, 1 the file can't be read, 2 no answer, 1001 no result.
 */
public final class ACRCloudManager {

    public interface RecognizeListener {
        void onSuccess(ACRCloudModel model);

        void onFailure(int code, String msg);
    }

    private static final ACRCloudManager INSTANCE = new ACRCloudManager();
    private static final int MIC_RATE = 48000;

    /** The current microphone session; stopRecognize() starts a new one, so the old one goes quiet. */
    private volatile int session;

    private ACRCloudManager() {
    }

    public static ACRCloudManager getInstance() {
        return INSTANCE;
    }

    public void startRecognize(RecognizeListener listener) {
        int mine = ++session;
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int size = AudioRecord.getMinBufferSize(MIC_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord record = size <= 0 ? null : new AudioRecord(MediaRecorder.AudioSource.MIC, MIC_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            ACRCloudModel model = null;
            int code = 1001;
            String error = "No result";
            try {
                if (record == null || record.getState() != AudioRecord.STATE_INITIALIZED) {
                    code = -1;
                    error = "no microphone";
                } else {
                    record.startRecording();
                    ByteArrayOutputStream heard = new ByteArrayOutputStream();
                    byte[] chunk = new byte[size];
                    int step = 3 * MIC_RATE * 2;
                    int n;
                    while (mine == session && model == null && heard.size() < 4 * step
                            && (n = record.read(chunk, 0, chunk.length)) > 0) {
                        heard.write(chunk, 0, n);
                        if (heard.size() / step > (heard.size() - n) / step) {
                            model = identify(heard.toByteArray(), MIC_RATE);
                        }
                    }
                }
            } catch (IOException e) {
                code = 2;
                error = "no answer: " + e.getMessage();
            } finally {
                if (record != null) {
                    record.release();
                }
            }
            ACRCloudModel found = model;
            int failure = code;
            String message = error;
            main.post(() -> {
                if (mine != session) {
                    return;
                }
                if (found != null) {
                    listener.onSuccess(found);
                } else {
                    listener.onFailure(failure, message);
                }
            });
        }).start();
    }

    public void stopRecognize() {
        session++;
    }

    public void recognizeFile(String path, RecognizeListener listener) {
        if (path == null || !new File(path).canRead()) {
            listener.onFailure(1, "cannot read file: " + path);
            return;
        }
        AudioDecoder.PcmResult pcm = AudioDecoder.decodeToPcm(Framework.getContext(), path, 0, 12);
        if (pcm == null || pcm.data == null) {
            listener.onFailure(1, "cannot decode file: " + path);
            return;
        }
        ACRCloudModel model;
        try {
            model = identify(pcm.data, pcm.sampleRate);
        } catch (IOException e) {
            listener.onFailure(2, "no answer: " + e.getMessage());
            return;
        }
        if (model == null) {
            listener.onFailure(1001, "No result");
        } else {
            listener.onSuccess(model);
        }
    }

    /** The service's match for the 16-bit mono PCM, or null when it knows no song in it. */
    private static ACRCloudModel identify(byte[] pcm, int rate) throws IOException {
        SigX sigX = new SigX(SigType.PROGRESSIVE, SampleRate.fromInt(rate), SigOptions.NORMAL);
        sigX.flow(pcm, pcm.length / 2);
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("acrcloud.base",
                "https://identify-us-west-2.acrcloud.com/") + "v1/identify").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(sigX.getSignature());
        }
        JsonObject answer;
        try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            answer = JsonParser.parseReader(in).getAsJsonObject();
        }
        if (answer.getAsJsonObject("status").get("code").getAsInt() != 0) {
            return null;
        }
        JsonObject music = answer.getAsJsonObject("metadata").getAsJsonArray("music").get(0).getAsJsonObject();
        ACRCloudModel model = new ACRCloudModel();
        model.track = music.get("title").getAsString();
        model.artist = music.getAsJsonArray("artists").get(0).getAsJsonObject().get("name").getAsString();
        JsonElement isrc = music.getAsJsonObject("external_ids").get("isrc");
        model.isrc = isrc == null || isrc.isJsonNull() ? null : isrc.getAsString();
        model.durationInMs = music.get("duration_ms").getAsLong();
        model.playOffsetInMs = music.get("play_offset_ms").getAsLong();
        return model;
    }
}
