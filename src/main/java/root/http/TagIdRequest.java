package root.http;

import org.json.JSONObject;

import root.network.GraphqlQuery;

/**
 * GraphQL query of the app's configuration, which holds the radio's tag id. The URL is the
 * setting (system property) radio.graphql.url.
 */
public final class TagIdRequest implements GraphqlQuery {

    @Override
    public String getQuery() {
        return "query configuration { configuration { key value } }";
    }

    @Override
    public JSONObject getVariables() {
        return new JSONObject();
    }
}
