/*
 * Deprecated, empty subclass that adds nothing to LegacyBase.
 */
package app.legacy;

@Deprecated
public final class DeprecatedAlias extends legacybase.LegacyBase {
}
