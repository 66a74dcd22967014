/*
 * Stand-in for a DLNA TV (a UPnP MediaRenderer), a device this machine lacks. It is built with the
 * served UPnP library (org.jupnp, org.jupnp.support's AVTransport and RenderingControl): it
 * announces itself by SSDP and answers SOAP actions over HTTP, on 127.0.0.1 only. It keeps what it
 * is told (the URI, the transport state, the position, the volume), fetches each URI it is given,
 * as a TV fetches the photo or video, and logs every action. Written from the app's calls
 * (remoteplay/DlnaController), not from any renderer's source.
 */
package com.zalvono.devicestub;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.ModelUtil;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.avtransport.AVTransportErrorCode;
import org.jupnp.support.avtransport.AVTransportException;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.model.Channel;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Only imitates a renderer's answers: unlike a real TV it never decodes or shows media. It reads
 * each URI's body once into memory, takes a length only from an MP4 movie header, and reports a
 * position that the wall clock drives from Play.
 */
public class DlnaRenderer {
    private final UpnpService mUpnp;
    private final Transport mTransport = new Transport();
    private final Volume mVolume = new Volume();
    private final List<String> mLog = new CopyOnWriteArrayList<>();
    /** One instance of each service, 0. */
    private static final UnsignedIntegerFourBytes[] INSTANCES = {new UnsignedIntegerFourBytes(0)};

    /** Starts a renderer with this friendly name on 127.0.0.1 and announces it. */
    public static DlnaRenderer start(String name) throws Exception {
        return new DlnaRenderer(name);
    }

    private DlnaRenderer(String name) throws Exception {
        LocalService<Transport> transport = bind(Transport.class, mTransport);
        LocalService<Volume> volume = bind(Volume.class, mVolume);
        LocalDevice device = new LocalDevice(new DeviceIdentity(new UDN(UUID.randomUUID())),
                new UDADeviceType("MediaRenderer", 1),
                new DeviceDetails(name, new ManufacturerDetails("devicestub"), new ModelDetails("DLNA stand-in renderer")),
                new LocalService[]{transport, volume});
        mUpnp = new UpnpServiceImpl(new DefaultUpnpServiceConfiguration(0, 0, false) {
            @Override
            protected NetworkAddressFactory createNetworkAddressFactory(int streamPort, int responsePort) {
                return new NetworkAddressFactoryImpl(streamPort, responsePort) {
                    @Override
                    protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
                        return iface.isUp() && iface.isLoopback();
                    }

                    @Override
                    protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
                        return address instanceof Inet4Address && address.isLoopbackAddress();
                    }
                };
            }
        });
        mUpnp.startup();
        mUpnp.getRegistry().addDevice(device);
    }

    private static <T> LocalService<T> bind(Class<T> type, T implementation) {
        @SuppressWarnings("unchecked")
        LocalService<T> service = new AnnotationLocalServiceBinder().read(type);
        service.setManager(new DefaultServiceManager<T>(service, type) {
            @Override
            protected T createServiceInstance() {
                return implementation;
            }
        });
        return service;
    }

    public void stop() {
        mUpnp.shutdown();
    }

    /** Every action received, in order: "SetAVTransportURI <uri>", "Play", "Pause", "Seek <time>", "Stop", "SetVolume <n>"… */
    public List<String> log() {
        return mLog;
    }

    /** What each fetch of a given URI gave: "<status> <content type> <bytes>", in order. */
    public List<String> fetched() {
        return mTransport.fetched;
    }

    public String uri() {
        return mTransport.uri;
    }

    public String metadata() {
        return mTransport.metadata;
    }

    public TransportState state() {
        return mTransport.state;
    }

    /** Where the media is, in seconds. */
    public long position() {
        return mTransport.position() / 1000;
    }

    public int volume() {
        return mVolume.volume;
    }

    /** AVTransport of one instance (0): the media's URI, its state and its clock. */
    public class Transport extends AbstractAVTransportService {
        final List<String> fetched = new CopyOnWriteArrayList<>();
        volatile String uri = "";
        volatile String metadata = "";
        volatile TransportState state = TransportState.NO_MEDIA_PRESENT;
        /** The media's length (from an MP4 header) and the position when the clock last started. */
        volatile long durationMs;
        volatile long positionMs;
        volatile long startedAt;

        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return INSTANCES;
        }

        long position() {
            // A real renderer leaves PLAYING when the media ends. Here the state stays PLAYING and
            // the clock is only capped at durationMs, so 12 s after Play on a 10 s clip it still
            // reports PLAYING at 10 s. With no known length (durationMs 0) the clock runs on
            // without limit.
            long at = positionMs + (state == TransportState.PLAYING ? System.currentTimeMillis() - startedAt : 0);
            return durationMs > 0 ? Math.min(at, durationMs) : at;
        }

        @Override
        public void setAVTransportURI(UnsignedIntegerFourBytes id, String currentURI, String currentURIMetaData)
                throws AVTransportException {
            mLog.add("SetAVTransportURI " + currentURI);
            // Unlike a TV, which streams the media as it plays it, this downloads the whole body
            // before the action answers. A failed fetch leaves the earlier URI and state in place.
            byte[] media = fetch(currentURI);
            uri = currentURI;
            metadata = currentURIMetaData;
            durationMs = mp4Millis(media);
            positionMs = 0;
            state = TransportState.STOPPED;
        }

        private byte[] fetch(String address) throws AVTransportException {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                    if (in != null) {
                        in.transferTo(body);
                    }
                }
                fetched.add(c.getResponseCode() + " " + c.getContentType() + " " + body.size());
                return body.toByteArray();
            } catch (Exception e) {
                fetched.add("failed " + e);
                throw new AVTransportException(AVTransportErrorCode.RESOURCE_NOT_FOUND, e.toString());
            }
        }

        @Override
        public void setNextAVTransportURI(UnsignedIntegerFourBytes id, String nextURI, String nextURIMetaData) {
            // The next URI is only logged, not kept or fetched. A real renderer queues it and
            // moves to it when the current media ends, which never happens here.
            mLog.add("SetNextAVTransportURI " + nextURI);
        }

        @Override
        public MediaInfo getMediaInfo(UnsignedIntegerFourBytes id) {
            return new MediaInfo(uri, metadata, new UnsignedIntegerFourBytes(uri.isEmpty() ? 0 : 1),
                    ModelUtil.toTimeString(durationMs / 1000), StorageMedium.NETWORK);
        }

        @Override
        public TransportInfo getTransportInfo(UnsignedIntegerFourBytes id) {
            return new TransportInfo(state);
        }

        @Override
        public PositionInfo getPositionInfo(UnsignedIntegerFourBytes id) {
            String at = ModelUtil.toTimeString(position() / 1000);
            return new PositionInfo(1, ModelUtil.toTimeString(durationMs / 1000), uri, at, at);
        }

        @Override
        public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes id) {
            return new DeviceCapabilities(new StorageMedium[]{StorageMedium.NETWORK});
        }

        @Override
        public TransportSettings getTransportSettings(UnsignedIntegerFourBytes id) {
            return new TransportSettings();
        }

        @Override
        public void stop(UnsignedIntegerFourBytes id) {
            mLog.add("Stop");
            positionMs = 0;
            state = uri.isEmpty() ? TransportState.NO_MEDIA_PRESENT : TransportState.STOPPED;
        }

        @Override
        public void play(UnsignedIntegerFourBytes id, String speed) throws AVTransportException {
            mLog.add("Play");
            if (uri.isEmpty()) {
                throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE, "no media");
            }
            startedAt = System.currentTimeMillis();
            state = TransportState.PLAYING;
        }

        @Override
        public void pause(UnsignedIntegerFourBytes id) throws AVTransportException {
            mLog.add("Pause");
            if (state != TransportState.PLAYING) {
                throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE, "not playing");
            }
            positionMs = position();
            state = TransportState.PAUSED_PLAYBACK;
        }

        @Override
        public void seek(UnsignedIntegerFourBytes id, String unit, String target) {
            // The unit is ignored and target is always parsed as a time, whereas AVTransport Seek
            // also has units such as TRACK_NR whose target is a track number rather than a time.
            mLog.add("Seek " + target);
            positionMs = ModelUtil.fromTimeString(target) * 1000;
            startedAt = System.currentTimeMillis();
        }

        @Override
        public void record(UnsignedIntegerFourBytes id) throws AVTransportException {
            throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE, "no recording");
        }

        @Override
        public void next(UnsignedIntegerFourBytes id) {
        }

        @Override
        public void previous(UnsignedIntegerFourBytes id) {
        }

        @Override
        public void setPlayMode(UnsignedIntegerFourBytes id, String newPlayMode) {
        }

        @Override
        public void setRecordQualityMode(UnsignedIntegerFourBytes id, String newRecordQualityMode) {
        }

        @Override
        protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes id) {
            switch (state) {
                case PLAYING:
                    return new TransportAction[]{TransportAction.Stop, TransportAction.Pause, TransportAction.Seek};
                case PAUSED_PLAYBACK:
                case STOPPED:
                    return new TransportAction[]{TransportAction.Play, TransportAction.Stop, TransportAction.Seek};
                default:
                    return new TransportAction[0];
            }
        }
    }

    /** The length that an MP4's movie header (mvhd) gives, in milliseconds; 0 for other media. */
    static long mp4Millis(byte[] media) {
        for (int i = 4; i + 24 <= media.length; i++) {
            if (media[i] == 'm' && media[i + 1] == 'v' && media[i + 2] == 'h' && media[i + 3] == 'd') {
                ByteBuffer box = ByteBuffer.wrap(media, i + 4, media.length - i - 4);
                boolean wide = box.get() == 1;
                box.position(box.position() + 3 + (wide ? 16 : 8));
                long scale = box.getInt() & 0xffffffffL;
                long length = wide ? box.getLong() : box.getInt() & 0xffffffffL;
                return scale > 0 ? length * 1000 / scale : 0;
            }
        }
        return 0;
    }

    /** RenderingControl: the master channel's volume and mute. */
    public class Volume extends AbstractAudioRenderingControl {
        volatile int volume = 50;
        volatile boolean mute;

        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return INSTANCES;
        }

        @Override
        public boolean getMute(UnsignedIntegerFourBytes id, String channel) {
            return mute;
        }

        @Override
        public void setMute(UnsignedIntegerFourBytes id, String channel, boolean desiredMute) {
            mLog.add("SetMute " + desiredMute);
            mute = desiredMute;
        }

        @Override
        public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes id, String channel) {
            return new UnsignedIntegerTwoBytes(volume);
        }

        @Override
        public void setVolume(UnsignedIntegerFourBytes id, String channel, UnsignedIntegerTwoBytes desiredVolume) {
            mLog.add("SetVolume " + desiredVolume.getValue());
            volume = desiredVolume.getValue().intValue();
        }

        @Override
        protected Channel[] getCurrentChannels() {
            return new Channel[]{Channel.Master};
        }
    }

    /** Runs a renderer until stopped: --name "Living room TV". */
    public static void main(String[] args) throws Exception {
        String name = args.length > 1 && args[0].equals("--name") ? args[1] : "Stand-in TV";
        DlnaRenderer renderer = start(name);
        Runtime.getRuntime().addShutdownHook(new Thread(renderer::stop));
        System.out.println("DLNA renderer \"" + name + "\" on 127.0.0.1; actions are printed as they come");
        int shown = 0;
        while (true) {
            Thread.sleep(500);
            for (; shown < renderer.log().size(); shown++) {
                System.out.println(renderer.log().get(shown));
            }
        }
    }
}
