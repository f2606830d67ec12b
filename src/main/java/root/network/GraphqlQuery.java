package root.network;

import org.json.JSONException;
import org.json.JSONObject;

import root.util.ResourceTint;

/**
 * A GraphQL request, posted as a JSON body with its query and variables.
 */
public interface GraphqlQuery extends ApiCall {

    String getQuery();

    JSONObject getVariables() throws JSONException;

    default String getBody() throws JSONException {
        return ResourceTint.buildRequestBody(this);
    }
}
