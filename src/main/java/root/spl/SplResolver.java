/*
 * Turns an SPL URL into a PlaybackSource in one blocking call. resolve fetches and decodes the
 * body with readText. read then picks the model type and, for a playable document, gathers
 * qualities, MP4 options, sprite frames and subtitles, resolving their links against the SPL URL.
 * readQuality serves both quality lists. Every exception is caught in resolve, so one missing
 * required key turns the whole result into an error.
 */
package root.spl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import root.video.model.PlaybackSource;
import root.video.model.SplErrorModel;
import root.video.model.SplLocationModel;
import root.video.model.SplModel;

/**
 * Resolves an SPL link: fetches the SPL document, a JSON object whose keys are the field names of
 * the root.video.model classes, and reads it into one of them. A document with a message is an
 * SplErrorModel, one with a link an SplLocationModel, any other an SplModel. It works on the
 * calling thread, which must not be the main one, and always calls back once: a failed fetch or an
 * unreadable document gives an SplErrorModel.
 */
public final class SplResolver {

    public interface Callback {
        void onResult(PlaybackSource playbackSource);
    }

    public static void resolve(String spl, Callback callback) {
        PlaybackSource source;
        try {
            URL splUrl = new URL(spl);
            HttpURLConnection connection = (HttpURLConnection) splUrl.openConnection();
            try {
                int code = connection.getResponseCode();
                // Only status 200 is read; any other status gives a result such as "HTTP 404"
                // without reading the body.
                source = code == 200 ? read(splUrl, new JSONObject(readText(connection.getInputStream())))
                        : new SplErrorModel("HTTP " + code);
            } finally {
                // The disconnect runs in finally, so it also happens when reading or parsing
                // throws.
                connection.disconnect();
            }
        } catch (Exception e) {
            source = new SplErrorModel(String.valueOf(e));
        }
        // The callback runs outside the try, so an exception thrown from it reaches the caller
        // instead of producing a second result.
        callback.onResult(source);
    }

    private static PlaybackSource read(URL splUrl, JSONObject document) throws Exception {
        // message is checked before link, so a document with both keys is an error.
        if (document.has("message")) {
            return new SplErrorModel(document.optString("message", null));
        }
        if (document.has("link")) {
            return new SplLocationModel(document.getString("link"));
        }
        Set<PlaybackSource.Quality> qualities = new LinkedHashSet<>();
        JSONArray array = document.optJSONArray("hlsQualities");
        // A missing array leaves the set empty, and LinkedHashSet keeps the document's order.
        for (int i = 0; array != null && i < array.length(); i++) {
            qualities.add(readQuality(array.getJSONObject(i)));
        }
        Set<PlaybackSource.Mp4Option> mp4s = new LinkedHashSet<>();
        array = document.optJSONArray("mp4s");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject mp4 = array.getJSONObject(i);
            // quality is required for each MP4 entry; a missing one throws, and resolve returns an
            // error.
            mp4s.add(new SplModel.Mp4Model(splUrl, mp4.optString("mp4Url", null), readQuality(mp4.getJSONObject("quality"))));
        }
        SplModel.SpriteModel sprite = null;
        JSONObject spriteObject = document.optJSONObject("sprite");
        if (spriteObject != null) {
            List<URL> urls = new ArrayList<>();
            array = spriteObject.getJSONArray("urls");
            for (int i = 0; i < array.length(); i++) {
                urls.add(new URL(splUrl, array.getString(i)));
            }
            sprite = new SplModel.SpriteModel(spriteObject.getInt("columns"), spriteObject.getInt("rows"),
                    spriteObject.getInt("frameDuration"), spriteObject.getInt("frameWidth"),
                    spriteObject.getInt("frameHeight"), urls);
        }
        Set<Object> subtitles = new LinkedHashSet<>();
        array = document.optJSONArray("subtitles");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject subtitle = array.getJSONObject(i);
            subtitles.add(new SplModel.SubtitlesModel(splUrl, subtitle.getString("relativeLink"),
                    subtitle.optString("language", null), subtitle.optString("name", null)));
        }
        // splHlsLink is required, while a missing duration reads as 0.
        return new SplModel(splUrl, document.getString("splHlsLink"), qualities, mp4s, sprite,
                document.optLong("duration"), subtitles);
    }

    private static SplModel.QualityModel readQuality(JSONObject quality) throws Exception {
        return new SplModel.QualityModel(quality.getString("label"), quality.getInt("bandwidth"));
    }

    private static String readText(InputStream in) throws Exception {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The loop stops at the end of the stream, when read returns -1.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decoding only after all bytes are read keeps a multibyte character whole even when
            // it spans two buffers.
            return out.toString("UTF-8");
        }
    }
}
