// Stand-in for the unserved library com.ihsanbal.logging: an OkHttp interceptor that, when loggable, logs each
// request line and response line at the given platform log level, through the given executor.
package com.ihsanbal.logging;

import java.io.IOException;
import java.util.concurrent.Executor;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.platform.Platform;

public class LoggingInterceptor implements Interceptor {
    private final Builder builder;

    private LoggingInterceptor(Builder builder) {
        this.builder = builder;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!builder.loggable) return chain.proceed(request);
        log(builder.requestTag, "--> " + request.method() + " " + request.url());
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        long ms = (System.nanoTime() - start) / 1000000;
        log(builder.responseTag, "<-- " + response.code() + " " + response.message() + " " + request.url() + " (" + ms + "ms)");
        return response;
    }

    private void log(String tag, String line) {
        final String message = tag + ": " + line;
        Runnable write = () -> Platform.get().log(builder.logLevel, message, null);
        if (builder.executor != null) builder.executor.execute(write); else write.run();
    }

    public static class Builder {
        private boolean loggable;
        private Level level = Level.BASIC;
        private int logLevel = Platform.INFO;
        private String requestTag = "Request";
        private String responseTag = "Response";
        private Executor executor;

        public Builder loggable(boolean loggable) { this.loggable = loggable; return this; }

        /**
         * The library uses the level to choose what it prints; this stub stores it and never reads
         * it, so it always writes the one-line form.
         */
        public Builder setLevel(Level level) { this.level = level; return this; }

        public Builder log(int logLevel) { this.logLevel = logLevel; return this; }

        public Builder request(String tag) { this.requestTag = tag; return this; }

        public Builder response(String tag) { this.responseTag = tag; return this; }

        public Builder executor(Executor executor) { this.executor = executor; return this; }

        public LoggingInterceptor build() { return new LoggingInterceptor(this); }
    }
}
