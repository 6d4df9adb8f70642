package com.dravevo.redcore.common;

import io.reactivex.Flowable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

/**
 * Process-wide event bus: an event posted reaches every subscriber of its class that is
 * subscribed at that moment.
 */
public class RxBus {

    /**
     * Serialized so posts from several threads reach subscribers one at a time; nothing is
     * replayed to later subscribers.
     */
    private final FlowableProcessor<Object> mBus = PublishProcessor.create().toSerialized();

    private RxBus() {
    }

    private static final class Holder {
        private static final RxBus instance = new RxBus();
    }

    public static RxBus getDefault() {
        return Holder.instance;
    }

    /**
     * May be called from any thread.
     */
    public void post(Object event) {
        mBus.onNext(event);
    }

    public <T> Flowable<T> toFlowable(Class<T> eventType) {
        // ofType matches subclasses of eventType too.
        return mBus.ofType(eventType);
    }
}
