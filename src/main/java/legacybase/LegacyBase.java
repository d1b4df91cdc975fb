package legacybase;

/**
 * Base class kept for app.legacy.DeprecatedAlias.
 */
public class LegacyBase {
}
