package root.http;

import root.network.ApiCall;

/**
 * REST GET of the on-air song, programme and speaker. The URL is the setting (system property)
 * radio.onair.url.
 */
public final class RadioInfoRequest implements ApiCall {

    @Override
    public String getUrl() {
        return System.getProperty("radio.onair.url", "https://radio.example/api/onair");
    }

    @Override
    public int getRequestType() {
        return 1;
    }
}
