/*
 * Builds and runs the second sync client. The constructor creates a BusinessRegistry, an alive
 * scheduler, a converter and a dispatcher, then registers device info, a looper source, push
 * receiving and dispatch, heartbeat, senders, connectivity, alive handling, initialization,
 * tracking and config holders in ServiceRegistry. Incoming channel messages are posted to a
 * handler built on the registered looper, converted once, and passed to both the local dispatcher
 * and the registered PushDispatcherApi. start sets the device id, replaces the heartbeat, runs the
 * registered initializer and schedules a bootstrap two minutes later. Alarms go to the alive
 * scheduler, and topic subscriptions go to a SubscriptionManager.
 */
package jaldalix.common.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.bytedance.common.wschannel.model.WsChannelMsg;
import com.bytedance.sync.v2.WsMonitor;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.common.plugin.EventCallbacks.Callback;

import java.util.Collection;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SyncClientV2 implements Business.Listener, SyncApi {
    /**
     * Robust patch hook: each method below first calls PatchProxy.proxy, and when that returns
     * non-null it uses that result and skips its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private final MessageDispatcher messageDispatcher;
    private final MessageConverter messageConverter;
    private final BusinessRegistry businessRegistry;
    private final AliveScheduler aliveScheduler;
    /**
     * Flipped by the first start, so device listeners are registered and a WsMonitor is started
     * once.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final SubscriptionManager subscriptionManager;
    /**
     * This field initializer runs before the constructor registers LooperProvider. ServiceRegistry
     * is read only inside createHandler, not when this provider object is built.
     */
    private final HandlerProvider<Handler> handler = new HandlerProvider() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public Object create(Object[] args) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{args}, this, changeQuickRedirect, false,
                    "8f4e451b55fcebcb385135c65eb27ad2");
            if (result != null) {
                return result.result;
            }
            return createHandler(args);
        }

        // Each call builds a new Handler on the looper returned by the LooperProvider found in
        // ServiceRegistry.
        public Handler createHandler(Object... args) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{args}, this, changeQuickRedirect, false,
                    "8f4e451b55fcebcb385135c65eb27ad2");
            if (result != null) {
                return (Handler) result.result;
            }
            return new Handler(((LooperProvider) ZeusTransformUtils.preCheckCast(ServiceRegistry.get(LooperProvider.class),
                    LooperProvider.class, "jaldalix.plugin.common")).getLooper());
        }
    };
    /**
     * The context wrapped for the plugin. start uses it for the heartbeat and for the delayed
     * bootstrap.
     */
    private final Context mContext;

    public SyncClientV2(Context context, SyncConfig config) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class,
                "jaldalix.plugin.common");
        mContext = ZeusTransformUtils.wrapperContext(context, "jaldalix.plugin.common");
        // The factory reads businessRegistry through SyncClientV2.this when a business is created,
        // which is after this assignment completes.
        businessRegistry = new BusinessRegistry(this, new BusinessFactory() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public Business createBusiness(Long businessId) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{businessId}, this, changeQuickRedirect, false,
                        "14b5d83fa2cb381d282d0e6657180be6");
                if (result != null) {
                    return (Business) result.result;
                }
                return createV2Business(businessId);
            }

            public BusinessV2Impl createV2Business(Long businessId) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{businessId}, this, changeQuickRedirect, false,
                        "14b5d83fa2cb381d282d0e6657180be6");
                if (result != null) {
                    return (BusinessV2Impl) result.result;
                }
                return new BusinessV2Impl(businessId, SyncClientV2.this.businessRegistry);
            }
        });
        // Takes the config and the registry built just above, so it must come after the registry.
        aliveScheduler = new AliveScheduler(config, businessRegistry);
        messageConverter = new MessageConverter(config.channelId, config.tokenSource);
        messageDispatcher = new MessageDispatcher(context);
        DeviceInfoManager deviceInfoManager = new DeviceInfoManager(context, config.host);
        // Each createLooper call starts a HandlerThread named sync-sdk-v2. The variable is final
        // so the LooperProvider registered below can capture it, and the handler field reaches it
        // only through that entry.
        final HandlerProvider<Looper> looperProvider = new HandlerProvider() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public Object create(Object[] args) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{args}, this, changeQuickRedirect, false,
                        "74f8b9bba5a701441686ae55a8d461af");
                if (result != null) {
                    return result.result;
                }
                return createLooper(args);
            }

            public Looper createLooper(Object... args) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{args}, this, changeQuickRedirect, false,
                        "74f8b9bba5a701441686ae55a8d461af");
                if (result != null) {
                    return (Looper) result.result;
                }
                HandlerThread thread = new HandlerThread("sync-sdk-v2");
                thread.start();
                return thread.getLooper();
            }
        };
        ServiceRegistry.register(DeviceInfoProvider.class, deviceInfoManager);
        // getLooper casts whatever looperProvider.get() returns to Looper.
        ServiceRegistry.register(LooperProvider.class, new LooperProvider() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public Looper getLooper() {
                PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                        "0842b085a0a1cbf0b876a965dbaa5998");
                if (result != null) {
                    return (Looper) result.result;
                }
                return (Looper) ZeusTransformUtils.preCheckCast(looperProvider.get(), Looper.class,
                        "jaldalix.plugin.common");
            }
        });
        ServiceRegistry.register(ConverterApi.class, messageConverter);
        ServiceRegistry.register(ReceiverApi.class, new PushReceiver(context));
        ServiceRegistry.register(ConfigApi.class, new ConfigStore(config));
        // Pushes that the dispatcher reports to this listener are forwarded to messageDispatcher.
        ServiceRegistry.register(PushDispatcherApi.class, new PushDispatcher(context, config, new MessageListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onPush(PushMessage message) {
                if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false,
                        "45bf610255833bb1fc553b038030387f") != null) {
                    return;
                }
                SyncClientV2.this.messageDispatcher.dispatch(message);
            }
        }));
        // The heartbeat sender shares the same messageDispatcher instance that onMessage and the
        // push listener use.
        ServiceRegistry.register(HeartbeatApi.class, new HeartbeatSender(context, config, messageDispatcher));
        ServiceRegistry.register(SyncSender.class, new SyncSenderImpl());
        // config.transport is registered directly as the HttpSender.
        ServiceRegistry.register(HttpSender.class, config.transport);
        ServiceRegistry.register(ConnectivityApi.class, new ConnectivityStore(context));
        ServiceRegistry.register(AliveApi.class, new AliveHandler(context, aliveScheduler));
        ServiceRegistry.register(Initializer.class, new InitializerImpl(context, deviceInfoManager));
        ServiceRegistry.register(TrackerApi.class, EventTracker.getInstance());
        ServiceRegistry.register(ConfigHolderApi.class, new ConfigHolder(config));
        subscriptionManager = new SubscriptionManager();
    }

    @Override
    public void onAlarm(long realtime) {
        if (PatchProxy.proxy(new Object[]{new Long(realtime)}, this, changeQuickRedirect, false,
                "0fd5ddbe68695026d7a11c97be0f7be4") != null) {
            return;
        }
        // The realtime value is passed through to the scheduler unchanged.
        aliveScheduler.triggerAlarm(realtime);
    }

    /**
     * Guarded by the synchronized start; holds the heartbeat from the most recent start call.
     */
    private Heartbeat heartbeat;

    @Override
    public synchronized void start(String deviceId) {
        if (PatchProxy.proxy(new Object[]{deviceId}, this, changeQuickRedirect, false,
                "232db3610c3e822f0bab7f783838b6eb") != null) {
            return;
        }
        // Device info is looked up from ServiceRegistry instead of a field; the constructor
        // registers a DeviceInfoManager under this interface.
        DeviceInfoProvider deviceInfoManager = (DeviceInfoProvider) ZeusTransformUtils.preCheckCast(ServiceRegistry.get(DeviceInfoProvider.class), DeviceInfoProvider.class, "jaldalix.plugin.common");
        deviceInfoManager.setDeviceId(deviceId);
        // The device id is updated on every call, but only the first call registers device
        // listeners and starts a WsMonitor.
        if (this.started.compareAndSet(false, true)) {
            deviceInfoManager.registerListeners();
            new WsMonitor().start();
        }
        // Each start replaces the heartbeat. The previous one is destroyed first, so this field
        // only keeps the newest.
        if (heartbeat != null) {
            heartbeat.destroy();
        }
        heartbeat = new Heartbeat(mContext);
        heartbeat.start();
        // The initializer runs on every start, not only the first.
        Initializer initializer = (Initializer) ZeusTransformUtils.preCheckCast(ServiceRegistry.get(Initializer.class), Initializer.class, "jaldalix.plugin.common");
        initializer.init();
        ((Handler) ZeusTransformUtils.preCheckCast(handler.get(), Handler.class, "jaldalix.plugin.common")).postDelayed(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                        "b442d10d29892ac84c7a94bf6406fe9d") != null) {
                    return;
                }
                // mContext is wrapped again and cast to Context before it is handed to the
                // bootstrap.
                SyncBootstrap.bootstrap((Context) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(mContext, "jaldalix.plugin.common"), Context.class, "jaldalix.plugin.common"));
            }
        }, TimeUnit.MINUTES.toMillis(2));
    }

    @Override
    public void onMessage(final WsChannelMsg msg) {
        if (PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false,
                "d37202f6f0d68c4870c00ea573e268ce") != null) {
            return;
        }
        // The work is posted rather than run inline, so conversion and both dispatches happen on
        // the handler's looper. Messages posted from one thread keep their order there.
        Handler handle = (Handler) ZeusTransformUtils.preCheckCast(handler.get(), Handler.class, "jaldalix.plugin.common");
        handle.post(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                        "eda3c365ef6de79fe03d6e062a7e441b") != null) {
                    return;
                }
                // The same converted message goes first to messageDispatcher and then to
                // PushDispatcherApi.
                PushMessage parsed = messageConverter.convert(msg);
                messageDispatcher.dispatch(parsed);
                PushDispatcherApi pushDispatcherApi = (PushDispatcherApi) ZeusTransformUtils.preCheckCast(ServiceRegistry.get(PushDispatcherApi.class), PushDispatcherApi.class, "jaldalix.plugin.common");
                pushDispatcherApi.dispatch(parsed);
            }
        });
    }

    @Override
    public Business registerBusiness(BusinessRequest request) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{request}, this, changeQuickRedirect, false,
                "ff4cea9cc89b6db13326bbd2dde00bc0");
        if (result != null) {
            return (Business) result.result;
        }
        Log.d("register business " + request.businessId);
        // Registration only goes through the registry; no upload or topic setup happens here.
        return businessRegistry.registerBusiness(request);
    }

    @Override
    public Collection<Business> getBusinesses() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "6a9069f2c4a58404b099ca2e0c9d3cc9");
        if (result != null) {
            return (Collection) result.result;
        }
        // Returns the registry's collection as it comes, with no copy made here.
        return businessRegistry.getBusinesses();
    }

    @Override
    public void subscribe(Topic topic, Callback<Void> callback) {
        if (PatchProxy.proxy(new Object[]{topic, callback}, this, changeQuickRedirect, false,
                "90a58ba6e69a12e367cace38edffec14") != null) {
            return;
        }
        callback = (Callback) ZeusTransformUtils.wrapperContextForParams(callback, Callback.class, "jaldalix.plugin.common");
        // Each call wraps the topic and the callback in a new SubscriptionRequest tagged
        // subscribe. SubscriptionManager decides when the callback runs.
        subscriptionManager.subscribe(topic, new SubscriptionRequest(topic, "subscribe", callback));
    }

    @Override
    public void unsubscribe(Topic topic, Callback<Void> callback) {
        if (PatchProxy.proxy(new Object[]{topic, callback}, this, changeQuickRedirect, false,
                "d073c39eed5caf92cb7ee988204e5a4e") != null) {
            return;
        }
        callback = (Callback) ZeusTransformUtils.wrapperContextForParams(callback, Callback.class, "jaldalix.plugin.common");
        // Same as subscribe, but the request is tagged unsubscribe and goes to
        // SubscriptionManager.unsubscribe.
        subscriptionManager.unsubscribe(topic, new SubscriptionRequest(topic, "unsubscribe", callback));
    }
}
