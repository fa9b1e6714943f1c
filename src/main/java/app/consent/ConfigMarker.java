/*
 * Empty package-private marker type that ConsentConfig's constructor accepts and
 * ConsentConfigBuilder passes as null.
 */
package app.consent;

abstract class ConfigMarker {
}
