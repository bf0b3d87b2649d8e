/*
 * Hands a Glide model through unchanged as the fetched data, so the decoder receives the very
 * object that was loaded, such as an ApplicationInfo. Nothing is opened, so cancel and cleanup
 * have nothing to release.
 */
package com.elrerel.utils.appicon;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

public class DirectModelLoader<Result, Source extends Result> implements ModelLoader<Source, Result> {

    @Override
    public DataFetcher<Result> getResourceFetcher(final Source model, int width, int height) {
        return new DirectDataFetcher<Source, Result>(model);
    }

    private static class DirectDataFetcher<Source, Result> implements DataFetcher<Result> {
        private final Source model;

        public DirectDataFetcher(Source model) {
            this.model = model;
        }

        @Override
        public void cancel() {
            //do nothing
        }

        @Override
        public Result loadData(Priority priority) throws Exception {
            // This unchecked cast holds only because the outer loader binds Source to a subtype of
            // Result.
            return (Result) model;
        }

        @Override
        public void cleanup() {
            //do nothing
        }

        @Override
        public String getId() {
            // The id is the model's toString, so two models with equal text are treated as the
            // same source.
            return model.toString();
        }
    }
}
