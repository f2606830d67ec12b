package root.http;

import root.network.ApiCall;

/**
 * REST GET of the recently played songs. The URL is the setting (system property)
 * radio.songs.url.
 */
public final class SongListRequest implements ApiCall {

    @Override
    public String getUrl() {
        return System.getProperty("radio.songs.url", "https://radio.example/api/songs");
    }

    @Override
    public int getRequestType() {
        return 1;
    }
}
