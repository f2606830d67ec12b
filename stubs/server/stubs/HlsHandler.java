package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Stand-in for the radio's media host: a live HLS stream and an episode, both cut from the 16-bit
 * mono PCM that the run or the test gives. Segments are ADTS frames of 1024 samples whose payload
 * is that PCM as it is; no AAC encoder is at hand, and under Robolectric the decoder is the host's
 * part (a pass-through ShadowMediaCodec that the run or the test configures for audio/mp4a-latm).
 * Paths, under the context it is registered at: live.m3u8 (a sliding window of three segments that
 * moves on with the clock and loops the audio), episode.m3u8 (every segment, then ENDLIST), and
 * live/N.aac, episode/N.aac.
 */
public final class HlsHandler implements HttpHandler {
    public static final int FRAME_SAMPLES = 1024;
    public static final int FRAMES_PER_SEGMENT = 16;
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000};

    private final byte[][] segments;
    private final double segmentSeconds;
    private final long startMillis = System.currentTimeMillis();

    public HlsHandler(short[] pcm, int sampleRate) {
        int frameIndex = 0;
        while (SAMPLE_RATES[frameIndex] != sampleRate) {
            frameIndex++;
        }
        int segmentSamples = FRAME_SAMPLES * FRAMES_PER_SEGMENT;
        segments = new byte[(pcm.length + segmentSamples - 1) / segmentSamples][];
        segmentSeconds = (double) segmentSamples / sampleRate;
        for (int s = 0; s < segments.length; s++) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int f = 0; f < FRAMES_PER_SEGMENT; f++) {
                int length = 7 + FRAME_SAMPLES * 2;
                // ADTS header: MPEG-4, no CRC, AAC LC, the sample rate's index, one channel.
                out.write(0xFF);
                out.write(0xF1);
                out.write((1 << 6) | (frameIndex << 2));
                out.write((1 << 6) | (length >> 11));
                out.write((length >> 3) & 0xFF);
                out.write(((length & 7) << 5) | 0x1F);
                out.write(0xFC);
                for (int i = 0; i < FRAME_SAMPLES; i++) {
                    int at = s * segmentSamples + f * FRAME_SAMPLES + i;
                    short sample = at < pcm.length ? pcm[at] : 0;
                    out.write(sample & 0xFF);
                    out.write((sample >> 8) & 0xFF);
                }
            }
            segments[s] = out.toByteArray();
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(exchange.getHttpContext().getPath().length()).replaceFirst("^/", "");
        byte[] body;
        String type;
        if (name.equals("live.m3u8")) {
            long sequence = (long) ((System.currentTimeMillis() - startMillis) / 1000.0 / segmentSeconds);
            body = playlist(sequence, 3, "live/", false);
            type = "application/vnd.apple.mpegurl";
        } else if (name.equals("episode.m3u8")) {
            body = playlist(0, segments.length, "episode/", true);
            type = "application/vnd.apple.mpegurl";
        } else if (name.matches("(live|episode)/\\d+\\.aac")) {
            long index = Long.parseLong(name.substring(name.indexOf('/') + 1, name.length() - 4));
            body = segments[(int) (index % segments.length)];
            type = "audio/aac";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] playlist(long first, int count, String folder, boolean ended) {
        StringBuilder text = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        text.append("#EXT-X-TARGETDURATION:").append((int) Math.ceil(segmentSeconds)).append('\n');
        text.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        for (long n = first; n < first + count; n++) {
            text.append(String.format(Locale.ROOT, "#EXTINF:%.3f,\n", segmentSeconds)).append(folder).append(n).append(".aac\n");
        }
        if (ended) {
            text.append("#EXT-X-ENDLIST\n");
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
