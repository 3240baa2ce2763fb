/*
 * Publish-subscribe bus: objects sent in are emitted to subscribers of the observable.
 */
package de.meldalio.it.core.bus;

import io.reactivex.Observable;

public interface RxBus<T>{
    void send(T object);
    Observable<T> toObservable();
}
