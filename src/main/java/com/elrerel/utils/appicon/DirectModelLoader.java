package com.elrerel.utils.appicon;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.a.c;
import com.bumptech.glide.load.c.l;

/**
 * Hands the model back as the data without fetching or converting it. Source must extend Result.
 */
public class DirectModelLoader<Result, Source extends Result> implements l<Source, Result> {

    @Override
    public c<Result> a(final Source model, int width, int height) {
        return new DirectDataFetcher<Source, Result>(model);
    }

    private static class DirectDataFetcher<Source, Result> implements c<Result> {
        private final Source model;

        public DirectDataFetcher(Source model) {
            this.model = model;
        }

        @Override
        public void c() {
            //do nothing
        }

        @Override
        public Result a(g_2 priority) throws Exception {
            // This unchecked cast holds because the loader declares Source extends Result.
            return (Result) model;
        }

        @Override
        public void a() {
            //do nothing
        }

        @Override
        public String b() {
            // The model's toString is the returned string, so models with equal toString give
            // equal strings.
            return model.toString();
        }
    }
}
