package root.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A GraphQL request, posted as a JSON body with its query and variables.
 */
public interface GraphqlQuery extends ApiCall {

    String getQuery();

    JSONObject getVariables() throws JSONException;

    default String getBody() throws JSONException {
        return new JSONObject().put("query", getQuery()).put("variables", getVariables()).toString();
    }
}
