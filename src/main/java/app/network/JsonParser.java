/*
 * One method: a JSON string goes in and a model object comes out, or an IOException is thrown when
 * parsing fails.
 */
package app.network;

import java.io.IOException;

/**
 * Turns a JSON answer into its model.
 */
public interface JsonParser {
    Object parse(String json) throws IOException;
}
