/*
 * Wraps an engine request built from a fluent builder and dispatches its placeholder and result
 * actions to chosen threads. A caller sets up a ResourceBuilder or BitmapBuilder, calls into() to
 * attach a target, which runs load(), then calls build(). The ImageLoaderRequest constructor then
 * dispatches whichever of the error listener and body are still pending and finally builds the
 * engine request. Each builder holds one mutable engineBuilder, so settings must be made before
 * build().
 */
package sharex;

import android.graphics.Bitmap;

public class ImageLoaderRequest 
{
    /**
     * Produced by BitmapBuilder.build(); dispatch and engine building happen in the base
     * constructor.
     */
    public static class ImmediateRequest extends ImageLoaderRequest 
    {
        public ImmediateRequest(BaseBuilder builder) {
            super(builder, null);
        }

        public ImmediateRequest(BaseBuilder builder, ConstructorTag tag) {
            this(builder);
        }
    }


    public static class DeferredRequest extends ImageLoaderRequest
    {
        public DeferredRequest(BaseBuilder builder) 
        {
            super(builder, null);
        }

        public DeferredRequest(BaseBuilder builder, ConstructorTag tag) 
        {
            this(builder);
        }
    }


    @SuppressWarnings("unchecked")
    public static class ResourceBuilder extends BaseBuilder<ResourceBuilder> 
    {
        /**
         * Uses a data request with cache skipping on by default; enableCache or
         * setCacheEnabled(true) turns it off.
         */
        public ResourceBuilder() 
        {
            engineBuilder = new DataRequest.Builder();
            ((DataRequest.Builder)engineBuilder).setSkipCache(true);
        }

        /**
         * The result action wraps a TargetRunnable for target in a RunnableWrapper, and load()
         * then wires it in and dispatches it.
         */
        public ResourceBuilder into(final StreamSource target) 
        {
            load(target, new RunnableWrapper(
                new TargetRunnable(this, target)
            ));
            return this;
        }

        public DeferredRequest build() 
        {
            return new DeferredRequest(this, null);
        }        
    }


    @SuppressWarnings("unchecked")
    public static class BitmapBuilder extends BaseBuilder<BitmapBuilder> 
    {
        /**
         * Starts with the memory cache on and cache skipping on.
         */
        public BitmapBuilder() 
        {
            engineBuilder = new ImageLoadRequest.Builder();
            ((ImageLoadRequest.Builder)engineBuilder).setMemoryCacheEnabled(true);
            ((ImageLoadRequest.Builder)engineBuilder).setSkipCache(true);
        }

        /**
         * The cast needs engineBuilder to still be a ImageLoadRequest.Builder, or it throws
         * ClassCastException.
         */
        public BitmapBuilder setConfig(Bitmap.Config config) 
        {
            ((ImageLoadRequest.Builder)engineBuilder).setConfig(config);
            return this;
        }

        /**
         * Same cast requirement as setConfig; this turns off only the memory cache, not cache
         * skipping.
         */
        public BitmapBuilder disableMemoryCache() 
        {
            ((ImageLoadRequest.Builder)engineBuilder).setMemoryCacheEnabled(false);
            return this;
        }

        /**
         * The action sends a decoded bitmap to target and raw bytes to target's disk cache, and
         * the store function passes each bitmap through target.transform. load() then installs the
         * request as the engine body and dispatches it.
         */
        public BitmapBuilder into(final sharex.BitmapBuilder target) 
        {
            ByteArrayStore dataTarget = target.getDiskCache();
            BitmapResultAction action = 
                new BitmapResultAction(this, target, dataTarget);
            BitmapCallback request = new BitmapCallback(action);
            request.setStoreFunction(new CacheStoreFunction(this, target));
            load(target, request);
            return this;
        }

        public ImmediateRequest build() 
        {
            return new ImmediateRequest(this, null);
        }
    }


    @SuppressWarnings("unchecked")
    static class BaseBuilder<B extends BaseBuilder> 
    {
        /**
         * Leaves engineBuilder null; a subclass constructor must assign it before any other method
         * is called.
         */
        public BaseBuilder() 
        {
        }

        public B setTag(String tag) 
        {
            engineBuilder.setTag(tag);
            return (B) this;
        }

        /**
         * Enabling means not skipping, so true sets skipCache to false. A builder of any other
         * type is left unchanged, and no error is raised.
         */
        public B setCacheEnabled(boolean enabled) 
        {
            if (engineBuilder instanceof ImageLoadRequest.Builder) 
            {
                ((ImageLoadRequest.Builder) engineBuilder).setSkipCache(!enabled);
            } else if (engineBuilder instanceof DataRequest.Builder) {
                ((DataRequest.Builder) engineBuilder).setSkipCache(!enabled);
            } else if (engineBuilder instanceof ImageRequest.ImageRequestBuilder) {
                ((ImageRequest.ImageRequestBuilder) engineBuilder).setSkipCache(!enabled);
            }
            return (B) this;
        }

        public B enableCache() 
        {
            return setCacheEnabled(true);
        }
        public B disableCache() 
        {
            return setCacheEnabled(false);
        }

        /**
         * Only affects the dispatch in the ImageLoaderRequest(BaseBuilder) constructor. load() picks
         * threads from the target's priorities.
         */
        public B runOffMainThread() 
        {
            // dispatch neither the placeholder nor the result on the main thread
            placeholderOnMain = false;
            resultOnMain = false;
            return (B) this;
        }

        /**
         * The listener and body are set on engineBuilder before either is dispatched, and the
         * completion listener is set last. A priority that matches none of LIGHT, MAIN or LOGIC
         * dispatches nothing for that action.
         */
        public void load(
            final sharex.BaseBuilder target, final Action result
        ) {
            // The placeholder wraps a DeliveryTask for this builder and target and also serves as
            // the engine's error listener.
            ErrorListener placeholder = new ErrorListener(
                new DeliveryTask(this, target)
            );
            engineBuilder.setErrorListener(placeholder);
            engineBuilder.setBody(result);
            // Dispatch the placeholder on the thread the target asks for.
            if (target.getStringPriority() == Task.Priority.LIGHT) 
            {
                ActionExecutors.runLight(placeholder);
            } else if (target.getStringPriority() == Task.Priority.MAIN) {
                ActionExecutors.runMain(placeholder);
            } else if (target.getStringPriority() == Task.Priority.LOGIC) {
                ActionExecutors.runLogic(placeholder);
            }
            // Dispatch the result on the thread the target asks for.
            if (target.getValuePriority() == Task.Priority.LIGHT) {
                ActionExecutors.runLight(result);
            } else if (target.getValuePriority() == Task.Priority.MAIN) {
                ActionExecutors.runMain(result);
            } else if (target.getValuePriority() == Task.Priority.LOGIC) {
                ActionExecutors.runLogic(result);
            }
            engineBuilder.setCompletionListener(new CompletionListener(this, target));
        }

        public EngineRequest.Builder engineBuilder;

        /**
         * Both flags keep main-thread dispatch until runOffMainThread clears them.
         */
        public boolean resultOnMain = true;

        public boolean placeholderOnMain = true;
    }

    /**
     * Each action is dispatched again here only if it reports itself pending: on the main thread
     * when its flag is set, and on a light executor otherwise. The engine request is built only
     * after that.
     */
    public ImageLoaderRequest(BaseBuilder builder) 
    {
        if (builder.engineBuilder.getErrorListener() != null
            && builder.engineBuilder.getErrorListener().isPending())
        {
            if (builder.placeholderOnMain) 
            {
                ActionExecutors.runMain(builder.engineBuilder.getErrorListener());
            } else {
                ActionExecutors.runLight(builder.engineBuilder.getErrorListener());
            }
        }

        if (builder.engineBuilder.getBody() != null 
            && builder.engineBuilder.getBody().isPending())
        {
            if (builder.resultOnMain) 
            {
                ActionExecutors.runMain(builder.engineBuilder.getBody());
            } else {
                ActionExecutors.runLight(builder.engineBuilder.getBody());
            }
        }

        engine = builder.engineBuilder.build();
    }

    public ImageLoaderRequest(BaseBuilder builder, ConstructorTag tag) 
    {
        this(builder);
    }

    public EngineRequest getEngine() 
    {
        return engine;
    }


    /**
     * Wraps an existing engine request directly, and no listeners are dispatched.
     */
    public ImageLoaderRequest(EngineRequest engine) 
    {
        this.engine = engine;
    }

    public ImageLoaderRequest(EngineRequest engine, ConstructorTag tag) 
    {
        this(engine);
    }

    public EngineRequest engine;
}
