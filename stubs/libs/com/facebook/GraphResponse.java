// Stand-in for the Facebook SDK's GraphResponse (sign-in service, not available here): an empty
// response object passed alongside the JSON result.
package com.facebook;

/**
 * The response to a Graph request; carries nothing in this stand-in.
 */
public class GraphResponse {
}
