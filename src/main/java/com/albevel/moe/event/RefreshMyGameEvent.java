/*
 * Empty marker class with no fields, so only its type carries meaning.
 */
package com.albevel.moe.event;

public class RefreshMyGameEvent {
}
