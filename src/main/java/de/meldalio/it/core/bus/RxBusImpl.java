/*
 * Backs the bus with a BehaviorRelay: a new subscriber first gets the latest sent object and then
 * each later one, and sending never ends the stream.
 */
package de.meldalio.it.core.bus;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.Observable;

public class RxBusImpl<T> implements RxBus<T> {
    private BehaviorRelay<T> relay = BehaviorRelay.<T>create();

    public RxBusImpl() {
    }

    public RxBusImpl(T object) {
        this();
        send(object);
    }

    public void send(T object) {
        this.relay.accept(object);
    }

    public Observable<T> toObservable() {
        return relay.toSerialized();
    }
}
