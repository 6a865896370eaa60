/*
 * Turns a callback-based result into a blocking call. await subscribes a callback that stores the
 * value in a shared holder and notifies under the holder's lock, while the calling thread waits on
 * that lock until the value is marked ready or the timeout runs out. awaitForever passes a null
 * timeout, which means no time limit.
 */
package com.synetec.coreutils;

public class AsyncUtils {
    public interface Callback<T> {
        void onResult(T data);
    }

    public interface Subscribable<T> {
        void subscribe(Callback<T> callback);
    }

    private static class ResultHolder<T> {
        private T data;
        private volatile boolean ready;

        public T get() {
            return data;
        }

        public void set(T data) {
            ready = true;
            this.data = data;
        }
    }

    public static <T> T awaitForever(Subscribable<T> subscribable) {
        return await(subscribable, null);
    }

    public static <T> T await(Subscribable<T> subscribable, Long timeoutMillis) {
        final ResultHolder<T> holder = new ResultHolder<>();
        // If subscribe delivers the result at once on the calling thread, ready is already true
        // and the wait loop below is skipped.
        subscribable.subscribe(new Callback<T>() {
            @Override
            public void onResult(T data) {
                synchronized (holder) {
                    holder.set(data);
                    holder.notify();
                }
            }
        });
        final long deadline = timeoutMillis != null ? System.currentTimeMillis() + timeoutMillis : 0;
        synchronized (holder) {
            while (!holder.ready) {
                try {
                    // A spurious wakeup waits again, for what is left of the timeout. An
                    // interrupt retries the wait and is not passed on.
                    if (timeoutMillis != null) {
                        long left = deadline - System.currentTimeMillis();
                        if (left <= 0) {
                            break;
                        }
                        holder.wait(left);
                    } else {
                        holder.wait();
                    }
                } catch (InterruptedException ignored) {
                }
            }
        }
        // After a timeout with no result this returns null, since data was never set.
        return holder.get();
    }
}
