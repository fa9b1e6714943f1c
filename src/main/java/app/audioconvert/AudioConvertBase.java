/*
 * Declares an empty abstract base type with no members.
 */
package app.audioconvert;

public abstract class AudioConvertBase {
}
