/*
 * Ordinals run from GET at 0 to POST_BODY at 4, so reordering the constants changes which request
 * is built.
 */
package request;

/**
 * Request kinds; ConfigRequester builds the request class from the ordinal.
 */
public enum HttpMethod {
    GET,
    POST_FORM,
    PUT_BODY,
    PUT_FORM,
    POST_BODY
}
