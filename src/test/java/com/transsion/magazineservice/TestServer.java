package com.transsion.magazineservice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.transsion.magazineservice.settings.utils.ChannelUtil;

import contentserver.ContentServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;

/** Test helper: the content server on loopback, once per run, and a fresh ChannelUtil. */
public final class TestServer {
    private static boolean sStarted;

    public static synchronized void start() throws IOException {
        if (!sStarted) {
            ContentServer.start(Paths.get("stubs/contentserver/data").toAbsolutePath());
            sStarted = true;
        }
    }

    /** Forgets the ChannelUtil of an earlier test, with its loading flag and post time. */
    public static void resetChannelUtil() throws ReflectiveOperationException {
        Field field = ChannelUtil.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds (answers come from other threads). */
    public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
