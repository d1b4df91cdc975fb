/*
 * Declares a single parse step that turns a JSON object into a JsonValue, letting JSONException
 * propagate.
 */
package app.json;

import androidx.databinding.b_2;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.value.JsonValue;

public interface JsonParser {

    JsonValue parse(b_2 parser, JSONObject root) throws JSONException;
}
