/*
 * Maps a Retrofit service instance to the Observable that HttpClient.request subscribes to.
 */
package com.telderio.a1application.network;

import io.reactivex.Observable;

public interface Request<T, S> {
    Observable<T> getObservable(S aImpl);
}
