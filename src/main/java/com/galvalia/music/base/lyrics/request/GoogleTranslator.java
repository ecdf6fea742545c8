/*
 * Translates text through the gtx translate endpoint and turns the reply into plain text plus a
 * detected source language. translate builds a GET URL from the music.translate.base system
 * property, sends it asynchronously with OkHttp, and blocks on a latch until the callback has
 * stored a result or 10 seconds pass. The callback un-gzips the body when it starts with the gzip
 * magic bytes. parseResponse then picks the longest nested array as the sentence list. Every
 * failure path yields null rather than an exception.
 */
package com.galvalia.music.base.lyrics.request;

import com.dalmelia.lib.logger.SLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * 调用 translate.googleapis.com 的 gtx 接口（地址由设置 music.translate.base 给出）
 */
public abstract class GoogleTranslator {

    /**
     * Holds one parsed reply: the joined translated text, the source-language string found in the
     * reply, and the unmodified body.
     */
    public static class TranslateResult {
        public String text;
        public String sourceLang;
        public String raw;
    }

    /**
     * Inflates a gzip body fully into memory, reading 1 KB at a time, and decodes it with the
     * platform default charset.
     */
    private static String gunzip(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        GZIPInputStream gzis = new GZIPInputStream(bais);
        byte[] tmpBuffer = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int n;
        while ((n = gzis.read(tmpBuffer)) != -1) {
            baos.write(tmpBuffer, 0, n);
        }
        gzis.close();
        return new String(baos.toByteArray());
    }

    /**
     * Checks for the two-byte gzip header 0x1F 0x8B. Setting accept-encoding by hand stops OkHttp
     * from decompressing on its own, so the body may still be compressed.
     */
    private static boolean hasGzipMagic(byte[] data) {
        return data.length > 2 && data[0] == (byte) 0x1F && data[1] == (byte) 0x8B;
    }

    private static TranslateResult parseResponse(String body) {
        // The last quoted string in the reply is taken as the source language. For example,
        // [[["Hola","Hello",null,null,10]],null,"en"] splits on quotes into 7 pieces, and piece 5
        // is en. Fewer than 3 pieces means the reply has no quoted string at all.
        String[] chunks = body.split("\"");
        if (chunks == null || chunks.length < 3) {
            return null; //未返回可分割内容，请求失败
        }
        try {
            JSONArray jsonArray = new JSONArray(body);
            JSONArray sentences = null;
            int max = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                Object o = jsonArray.get(i);
                if (o instanceof JSONArray) {
                    // The top-level array with the longest text form is taken as the sentence
                    // list; in the example above that is the first element.
                    if (o.toString().length() > max) {
                        sentences = (JSONArray) o;
                        max = o.toString().length();
                    }
                }
            }
            if (sentences == null) return null;
            StringBuffer strBuffer = new StringBuffer();
            for (int i = 0; i < sentences.length(); i++) {
                // Each sentence's text form is split on quotes and its first quoted piece, the
                // translation, is kept (Hola in the example).
                String[] sentence = sentences.getString(i).split("\"");
                strBuffer.append(sentence[1]);
            }

            TranslateResult result = new TranslateResult();
            // Line breaks appear as backslash-n in the text form and are turned back into real
            // newlines here.
            result.text = strBuffer.toString().replace("\\n", "\n");
            result.sourceLang = chunks[chunks.length - 2];
            result.raw = body;
            return result;
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    /**
     * 同步翻译，内部使用 CountDownLatch 转异步回调为同步结果。
     */
    public static TranslateResult translate(String text, String targetLanguage) {
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals and still needs to hand back its result.
        final TranslateResult[] resultHolder = new TranslateResult[1];

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .header("user-agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36")
                .header("accept-encoding", "gzip")
                .url(String.format(
                        "%s/translate_a/single?dt=t&q=%s&tl=%s&client=gtx&sl=auto",
                        System.getProperty("music.translate.base", "https://translate.googleapis.com"),
                        URLEncoder.encode(text),
                        targetLanguage))
                .build();
        CountDownLatch latch = new CountDownLatch(1);
        // The call completes on OkHttp's dispatcher thread while this method blocks the caller, so
        // translate belongs off the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                latch.countDown();
                SLogger.eu("translate by internal API error", "error", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    // A non-2xx reply is treated as a failure, and that path also releases the
                    // latch.
                    onFailure(call, new IOException(""));
                } else {
                    byte[] bytes = response.body().bytes();
                    String body = hasGzipMagic(bytes) ? gunzip(bytes) : new String(bytes);
                    resultHolder[0] = parseResponse(body);
                    latch.countDown();
                }
            }
        });

        try {
            // Returns after at most 10 seconds either way; on timeout the holder is still null.
            latch.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            // ignore
        }

        return resultHolder[0];
    }
}
