/*
 * Tests two parts of DownloadUtil under Robolectric. The first is the data source factory, which
 * is checked to send a given Referer to HTTP servers and also to read local files. The second is
 * the renderers factory, whose audio renderer is checked to pick a hardware or a software AAC
 * decoder according to the hardware-decoding setting. read() is the shared helper that opens a
 * source for a URI, reads it whole and closes it. The hardware flag is set through a static call
 * and is put back to true at the end of the decoder test.
 */
package com.bravato.apt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceUtil;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private byte[] read(DataSource.Factory factory, Uri uri) throws Exception {
        // The finally block closes the source whether open and the read succeed or throw.
        DataSource source = factory.createDataSource();
        try {
            source.open(new DataSpec(uri));
            return DataSourceUtil.readToEnd(source);
        } finally {
            source.close();
        }
    }

    @Test
    public void dataSourceSendsRefererAndReadsFiles() throws Exception {
        AtomicReference<String> referer = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Records the Referer header of the latest request and answers with the two bytes 1
            // and 2.
            referer.set(exchange.getRequestHeaders().getFirst("Referer"));
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write(new byte[]{1, 2});
            exchange.close();
        });
        server.start();
        try {
            // The second argument is the referer value the factory is expected to attach to HTTP
            // requests.
            DataSource.Factory factory = DownloadUtil.getDataSourceFactory(context, "https://site.example/");
            Uri url = Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4");
            assertArrayEquals(new byte[]{1, 2}, read(factory, url));
            assertEquals("https://site.example/", referer.get());

            // The same factory is then expected to read a file URI from app storage, here holding
            // three bytes.
            File file = new File(context.getFilesDir(), "v.mp4");
            Files.write(file.toPath(), new byte[]{7, 8, 9});
            assertArrayEquals(new byte[]{7, 8, 9}, read(factory, Uri.fromFile(file)));
        } finally {
            server.stop(0);
        }
    }

    private int audioDecoderAcceleration(boolean hardware) throws Exception {
        DownloadUtil.setUseHardwareDecoding(hardware);
        // Builds the renderers with no-op listeners on the main looper, then asks the first
        // MediaCodecAudioRenderer how it supports stereo 44.1 kHz AAC.
        Renderer[] renderers = DownloadUtil.buildRenderersFactory(context, true).createRenderers(
                new Handler(Looper.getMainLooper()), new VideoRendererEventListener() {},
                new AudioRendererEventListener() {}, cues -> {}, metadata -> {});
        Format aac = new Format.Builder().setSampleMimeType(MimeTypes.AUDIO_AAC)
                .setChannelCount(2).setSampleRate(44100).build();
        for (Renderer renderer : renderers) {
            if (renderer instanceof MediaCodecAudioRenderer) {
                // getHardwareAccelerationSupport extracts the hardware-acceleration bits from the
                // support flags, which reflect the decoder the renderer ranks first for the
                // format.
                return RendererCapabilities.getHardwareAccelerationSupport(
                        renderer.getCapabilities().supportsFormat(aac));
            }
        }
        // Reaching this line means the factory made no MediaCodecAudioRenderer, which fails the
        // test.
        throw new AssertionError("no audio renderer");
    }

    @Test
    public void softwareDecodersComeFirstWhenHardwareDecodingIsOff() throws Exception {
        for (boolean hardware : new boolean[]{true, false}) {
            // Registers two AAC decoders for the same stereo 44.1 kHz format, one hardware and
            // vendor, one software-only, so either of them can be ranked first.
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                    .setName(hardware ? "hw.aac.decoder" : "sw.aac.decoder")
                    .setIsHardwareAccelerated(hardware).setIsSoftwareOnly(!hardware).setIsVendor(hardware)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                            .setMediaFormat(MediaFormat.createAudioFormat(MimeTypes.AUDIO_AAC, 44100, 2)).build())
                    .build());
        }
        // With hardware decoding on, the hardware decoder is expected to lead; with it off, the
        // software one.
        assertEquals(RendererCapabilities.HARDWARE_ACCELERATION_SUPPORTED, audioDecoderAcceleration(true));
        assertEquals(RendererCapabilities.HARDWARE_ACCELERATION_NOT_SUPPORTED, audioDecoderAcceleration(false));
        // Puts the static setting back to true so that later tests see it on.
        DownloadUtil.setUseHardwareDecoding(true);
    }
}
