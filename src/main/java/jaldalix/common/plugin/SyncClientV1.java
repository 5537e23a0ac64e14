/*
 * Builds and runs the first sync client. The constructor puts device info, message conversion, a
 * sync log store, connectivity and a compensator into ServiceRegistry, then creates a
 * BusinessRegistry, a MessageRouter, a CompensateWorker, an upload manager and a lifecycle
 * uploader. Incoming channel messages are converted, tracked and handed to the upload manager.
 * Payloads from registered businesses are wrapped with device ids and enqueued for upload on a
 * background executor. start must run to set the device id and begin uploading, and only its first
 * call starts the compensator.
 */
package jaldalix.common.plugin;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.common.wschannel.model.WsChannelMsg;
import com.bytedance.sync.LifeCycleUploader;
import com.bytedance.sync.compensate.CompensatorService;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.common.plugin.EventCallbacks.Callback;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SyncClientV1 implements Business.Listener, SyncApi {
    /**
     * Robust patch hook: each method below first calls PatchProxy.proxy, and when that returns
     * non-null it uses that result and skips its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private final UploadManager uploadManager;
    private final BusinessRegistry businessRegistry;
    private final DeviceInfoManager deviceInfoManager;
    private final LifeCycleUploader lifeCycleUploader;
    /**
     * Flipped by the first start call, so the compensator is started and device listeners are
     * registered once, even when start runs on several threads.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Assigned after businessRegistry because it takes the registry. The business factory reads
     * this field only when a business is created, not when the factory is built.
     */
    private final CompensateWorker compensateWorker;

    public SyncClientV1(Context context, SyncConfig config) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class,
                "jaldalix.plugin.common");
        // Supplies loopers to the compensator, compensate worker, upload manager and lifecycle
        // uploader; create delegates to createLooper.
        HandlerProvider looperProvider = new HandlerProvider() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public Object create(Object[] args) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{args}, this, changeQuickRedirect, false,
                        "f363636367c9154d50c7820bdbd5955b");
                if (result != null) {
                    return result.result;
                }
                return createLooper(args);
            }

            // Each call starts a new HandlerThread named sync-sdk and returns its looper.
            // HandlerThread.getLooper waits until the thread has prepared that looper.
            public Looper createLooper(Object... args) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{args}, this, changeQuickRedirect, false,
                        "f363636367c9154d50c7820bdbd5955b");
                if (result != null) {
                    return (Looper) result.result;
                }
                HandlerThread thread = new HandlerThread("sync-sdk");
                thread.start();
                return thread.getLooper();
            }
        };
        deviceInfoManager = new DeviceInfoManager(context, config.host);
        ConnectionStateManager connectionManager = new ConnectionStateManager(new ChannelConfig(config.channelId));
        // Built before uploadManager is assigned, so the null check rejects every message until
        // the end of the constructor. After that, the filter answers with whatever upload returns.
        MessageFilter filter = new MessageFilter() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public boolean accept(PushMessage message) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false,
                        "344499ae2194a4028cdcdcc656b28143");
                if (result != null) {
                    return (Boolean) result.result;
                }
                return uploadManager != null && uploadManager.upload(message);
            }
        };
        // These registrations are lookups by interface; onMessage fetches ConverterApi from here
        // on each call instead of keeping the converter in a field.
        ServiceRegistry.register(DeviceInfoProvider.class, deviceInfoManager);
        ServiceRegistry.register(ConverterApi.class, new MessageConverter(config.channelId, config.tokenSource));
        ServiceRegistry.register(SyncLogRepository.class, new SyncLogStore(context));
        ServiceRegistry.register(ConnectivityApi.class, new ConnectivityStore(context));
        // The compensator gets the looper provider and the filter above, so messages it accepts go
        // through the same upload manager as channel messages.
        CompensatorService compensatorService =
                new CompensatorService(context, config, connectionManager, looperProvider, filter);
        ServiceRegistry.register(CompensatorApi.class, compensatorService);
        // TopicManager gets its own filter with the same upload path as the compensator's filter.
        TopicManager topicManager = new TopicManager(context, config, connectionManager, new MessageFilter() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public boolean accept(PushMessage message) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false,
                        "54c63845bcdc94231a6f8fee9fbc8e50");
                if (result != null) {
                    return (Boolean) result.result;
                }
                return uploadManager != null && uploadManager.upload(message);
            }
        });
        // The factory's anonymous classes read businessRegistry, compensateWorker and
        // uploadManager as fields when they run. A business created after the constructor finishes
        // therefore sees all three assigned.
        businessRegistry = new BusinessRegistry(this, new BusinessFactory() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public Business createBusiness(Long businessId) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{businessId}, this, changeQuickRedirect, false,
                        "ce84f41d7c8ba39509f962edd2740f70");
                if (result != null) {
                    return (Business) result.result;
                }
                // createBusiness delegates to createV1Business, which runs its own patch check
                // with the same id.
                return createV1Business(businessId);
            }

            public BusinessV1Impl createV1Business(Long businessId) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{businessId}, this, changeQuickRedirect, false,
                        "ce84f41d7c8ba39509f962edd2740f70");
                if (result != null) {
                    return (BusinessV1Impl) result.result;
                }
                // Each V1 business gets the shared registry and worker, plus a callback that turns
                // its payloads into outgoing messages.
                return new BusinessV1Impl(businessId, businessRegistry, compensateWorker, new PayloadCallback() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onPayload(final long timestampMs, final byte[] payload) {
                        if (PatchProxy.proxy(new Object[]{new Long(timestampMs), payload}, this, changeQuickRedirect,
                                false, "90dcb82b681ce2cff4edb2b69e5fa610") != null) {
                            return;
                        }
                        // The upload is built and enqueued on ExecutorUtils, off the thread that
                        // delivered the payload.
                        ExecutorUtils.execute(new Runnable() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void run() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                                        "fd1804085b321c4b5dc808172ef8a1da") != null) {
                                    return;
                                }
                                // Device info is read when the task runs, not when the payload
                                // arrived, so a device id set by a later start still applies.
                                DeviceInfoManager.DeviceInfo deviceInfo = deviceInfoManager.getDeviceInfo();
                                // With no device info or an empty deviceId, the payload is dropped
                                // and nothing here retries it.
                                if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.deviceId)) {
                                    return;
                                }
                                // Example: a payload delivered with timestampMs 5000 becomes one
                                // OutgoingMessage that carries the device id, the secondary id,
                                // those same bytes and timestamp 5000.
                                OutgoingMessage message = new OutgoingMessage();
                                message.deviceId = deviceInfo.deviceId;
                                message.secondaryId = deviceInfo.secondaryId;
                                message.data = payload;
                                message.timestamp = timestampMs;
                                uploadManager.enqueue(message);
                            }
                        });
                    }
                });
            }
        });
        // The router is built from config.transport and the topic manager, registered as
        // DataWriter and wrapped for RouterAdapterApi. The upload manager and the lifecycle
        // uploader send through it.
        MessageRouter messageRouter = new MessageRouter(config.transport, topicManager);
        ServiceRegistry.register(DataWriter.class, messageRouter);
        ServiceRegistry.register(RouterAdapterApi.class, new RouterAdapter(messageRouter));
        // This needs businessRegistry, so it must follow the registry's creation. It must also
        // come before uploadManager, which takes it.
        compensateWorker = new CompensateWorker(businessRegistry, deviceInfoManager, looperProvider);
        uploadManager = new UploadManagerImpl(context, messageRouter, looperProvider, compensateWorker, deviceInfoManager);
        lifeCycleUploader = new LifeCycleUploader(context, messageRouter, looperProvider, deviceInfoManager, connectionManager);
    }

    @Override
    public Business registerBusiness(BusinessRequest request) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{request}, this, changeQuickRedirect, false,
                "e2f937ee94d585583b9f5e60fc0dd50e");
        if (result != null) {
            return (Business) result.result;
        }
        // The registry creates or returns the business. The upload manager is then prepared and
        // registers the business id as a topic, and prepare runs on every registration.
        Business business = businessRegistry.registerBusiness(request);
        uploadManager.prepare();
        uploadManager.registerTopic(request.businessId);
        return business;
    }

    @Override
    public void onMessage(final WsChannelMsg msg) {
        if (PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false,
                "31d751700a5e3a7b5402e73d478bca17") != null) {
            return;
        }
        // Conversion, tracking and upload all run on the thread that delivers the message.
        ConverterApi converter = (ConverterApi) ZeusTransformUtils.preCheckCast(ServiceRegistry.get(ConverterApi.class), ConverterApi.class, "jaldalix.plugin.common");
        // The message is converted, tracked with source "frontier", and then uploaded. The result of
        // upload is ignored here.
        PushMessage message = converter.convert(msg);
        EventTracker.getInstance().track(message, "frontier");
        uploadManager.upload(message);
    }

    @Override
    public void onAlarm(long realtime) {

    }

    @Override
    public void start(String deviceId) {
        if (PatchProxy.proxy(new Object[]{deviceId}, this, changeQuickRedirect, false,
                "ea1136d69cab6dc53fef5969297c3c37") != null) {
            return;
        }
        // Setting the device id, starting the lifecycle uploader and starting uploads happen on
        // every call. Calling start again with a new id updates it and repeats both start calls.
        deviceInfoManager.setDeviceId(deviceId);
        lifeCycleUploader.start();
        uploadManager.startUpload();
        // compareAndSet lets only the first call start the compensator and register device
        // listeners; later calls skip this block.
        if (started.compareAndSet(false, true)) {
            CompensatorApi compensatorApi = (CompensatorApi) ZeusTransformUtils.preCheckCast(ServiceRegistry.get(CompensatorApi.class), CompensatorApi.class, "jaldalix.plugin.common");
            compensatorApi.start();
            deviceInfoManager.registerListeners();
        }
    }

    @Override
    public Collection<Business> getBusinesses() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "3587f9550eb589fcb796d1d6c6b712ba");
        if (result != null) {
            return (Collection) result.result;
        }
        // Returns the registry's collection as it comes, with no copy made here.
        return businessRegistry.getBusinesses();
    }

    @Override
    public void subscribe(Topic topic, Callback<Void> callback) {
        if (PatchProxy.proxy(new Object[]{topic, callback}, this, changeQuickRedirect, false,
                "0b04ba4fead9c03cc5d1f23ff5f54bf6") != null) {
            return;
        }
        callback = (Callback) ZeusTransformUtils.wrapperContextForParams(callback, Callback.class, "jaldalix.plugin.common");
        Log.e("subscribeTopic v1 not impl");
    }

    @Override
    public void unsubscribe(Topic topic, Callback<Void> callback) {
        if (PatchProxy.proxy(new Object[]{topic, callback}, this, changeQuickRedirect, false,
                "2b86d25f140389c89812b233205875fb") != null) {
            return;
        }
        callback = (Callback) ZeusTransformUtils.wrapperContextForParams(callback, Callback.class, "jaldalix.plugin.common");
        Log.e("unsubscribeTopic v1 not impl");
    }
}
