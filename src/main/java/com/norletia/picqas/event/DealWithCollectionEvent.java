/*
 * Marker type with no fields, so a receiver learns only from the event's type.
 */
package com.norletia.picqas.event;

public class DealWithCollectionEvent {
}
