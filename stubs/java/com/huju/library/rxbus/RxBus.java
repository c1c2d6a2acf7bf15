package com.huju.library.rxbus;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Stand-in for the maker's RxBus library (not served), written from its callers: one process-wide
 * event bus on RxJava 2. Subscribers get only the events sent after they subscribe.
 */
public class RxBus {
    private static final RxBus INSTANCE = new RxBus();

    // Serialized, because events are sent from the main thread and from worker threads.
    private final Subject<Object> bus = PublishSubject.<Object>create().toSerialized();

    private RxBus() {
    }

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void send(Object event) {
        bus.onNext(event);
    }

    /** Events of the given type (or a subtype) only. */
    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }

    /** Ends a subscription made on toObservable; null or an ended one is ignored. */
    public void unregister(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
