// Stand-in for the Facebook SDK 3.x HttpMethod: the verb of a Graph request.
package com.facebook;

public enum HttpMethod {
	GET, POST
}
