/*
 * Abstract class declaring no fields or methods, usable only as a common supertype.
 */
package app.chat2;

public abstract class SyncStateBase {
}
