// Stand-in for the Facebook SDK 3.x Response: the reply of a Graph request, either a graph
// object or an error (then the graph object is null, as in the SDK).
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {

	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(final JSONObject json, FacebookRequestError error) {
		this.error = error;
		if (json == null) {
			graphObject = null;
		} else {
			graphObject = new GraphObject() {
				@Override
				public JSONObject getInnerJSONObject() {
					return json;
				}
			};
		}
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
