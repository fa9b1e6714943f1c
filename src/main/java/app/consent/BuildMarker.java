/*
 * Empty package-private marker type that DeviceConfig's constructor accepts and its builder passes
 * as null.
 */
package app.consent;

abstract class BuildMarker {
}
