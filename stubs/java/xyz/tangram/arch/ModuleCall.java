// Stand-in for xyz.tangram.arch.ModuleCall, not the vendor's code.
package xyz.tangram.arch;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

/**
 * Wraps the Observable an Impl method returned. enqueue() subscribes and hands each item (or the
 * error, as a result with data == null) to the callback on the main thread.
 */
public class ModuleCall<T> {

    private final Observable<T> observable;

    public ModuleCall(Observable<T> observable) {
        this.observable = observable;
    }

    public void enqueue(final ModuleCallback<T> callback) {
        observable.subscribe(new Consumer<T>() {
            @Override
            public void accept(T item) {
                post(callback, new ModuleResult<T>(item, null));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                post(callback, new ModuleResult<T>(null, error));
            }
        });
    }

    private static <T> void post(final ModuleCallback<T> callback, final ModuleResult<T> result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onModuleCallback(result);
            }
        });
    }
}
