package app.json.value;

/**
 * A parsed JSON value.
 */
public interface JsonValue {
}
