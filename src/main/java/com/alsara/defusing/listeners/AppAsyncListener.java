/*
 * Callback contract for async work: success receives the typed result, failure a message.
 */
package com.alsara.defusing.listeners;

public interface AppAsyncListener<T> {
    void success(T response);
    void failure(String message);
}
