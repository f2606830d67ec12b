package root.network;

import org.json.JSONException;
import org.json.JSONObject;

import root.util.DefaultMethods;

/**
 * A GraphQL request, posted as a JSON body with its query and variables.
 */
public interface GraphqlQuery extends ApiCall {

    String getQuery();

    JSONObject getVariables() throws JSONException;

    default String getBody() throws JSONException {
        return DefaultMethods.buildRequestBody(this);
    }

    /**
     * The setting (system property) radio.graphql.url, by default the API's URL.
     */
    @Override
    default String getUrl() {
        return System.getProperty("radio.graphql.url", "https://api.streaming.example/graphql");
    }

    /**
     * Posted, with the body.
     */
    @Override
    default int getRequestType() {
        return 2;
    }
}
