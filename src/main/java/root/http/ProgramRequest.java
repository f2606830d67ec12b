package root.http;

import org.json.JSONObject;

import root.network.GraphqlQuery;

/**
 * GraphQL query of the radio's stream links. The URL is the setting (system property)
 * radio.graphql.url.
 */
public final class ProgramRequest implements GraphqlQuery {

    @Override
    public String getQuery() {
        return "query radioLinks { radioLinks { name link } }";
    }

    @Override
    public JSONObject getVariables() {
        return new JSONObject();
    }
}
