/*
 * The beauty device itself, written for this project as a plain stand-in: one simulated BLE care
 * device (mask, film, belt, pad or chest sticker) that the FastBle replacement in this folder
 * connects to. It is not part of FastBle. Devices are listed in the Java system property
 * "cosmetology.ble.devices" (see BleManager); each one understands the command frames the app's
 * device pages write and answers with status packets in the layouts those pages parse.
 */
package com.clj.fastble;

import android.os.Handler;

import java.util.Locale;

/**
 * One simulated device. It learns which protocol to speak from the characteristic a command is
 * written to (the app chooses it from the device name):
 * <ul>
 * <li>MASK, written on ff11, status as indications on ff01: counts down the minutes given in the
 * start frame;</li>
 * <li>NEW (the app's NEW_MIANMO frames), written on ffe1, status as notifications on ffe3: counts
 * elapsed seconds up to 12 minutes;</li>
 * <li>FILM, written on 2967, status as indications on 3378: counts down from 12 minutes;</li>
 * <li>CHEST (chest sticker, 66 BB frames), written on ae01, status as notifications on ae02: runs
 * while a massage mode is set, for the time set by its timer command.</li>
 * </ul>
 * A session starts when a command switches the device on, and from then on the device sends its
 * status once a second (on the main looper). When its timer runs out it switches itself off and
 * sends the stopped state. It also sends its status whenever a command switches it on or off, and
 * the chest sticker answers its status request. The battery starts full and loses 1% for every
 * full minute a session runs.
 */
final class SimulatedDevice {

    /** Where status packets go: the connection BleManager keeps for this device. */
    interface Link {
        void send(String characteristic, boolean indication, byte[] packet);
    }

    private static final String BASE = "-0000-1000-8000-00805f9b34fb";
    static final String MASK_WRITE = "0000ff11" + BASE;
    static final String MASK_STATUS = "0000ff01" + BASE;
    static final String NEW_WRITE = "0000ffe1" + BASE;
    static final String NEW_STATUS = "0000ffe3" + BASE;
    static final String FILM_WRITE = "00002967" + BASE;
    static final String FILM_STATUS = "00003378" + BASE;
    static final String CHEST_WRITE = "0000ae01" + BASE;
    static final String CHEST_STATUS = "0000ae02" + BASE;

    /** Session length of the NEW and FILM protocols, whose start frames carry no time. */
    private static final int SESSION_SECONDS = 12 * 60;
    /** Firmware versions the chest sticker reports in its status frame. */
    private static final int CHEST_FIRMWARE = 0x10;
    private static final int CHEST_MODULE_FIRMWARE = 0x10;

    private final String mac;
    private final String name;
    private final Handler handler;
    private Link link;

    /** The command characteristic last written, null until the first command. */
    private String protocol;
    private boolean running;
    private int mode;
    private int gear;
    private int sessionSeconds;
    private int elapsedSeconds;
    private int battery = 100;
    private byte[] lastStatus;

    // Chest sticker settings.
    private int speed = 1;
    private int heat = 0;
    private int light = 0;
    private int timerSeconds = 15 * 60;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            if (elapsedSeconds % 60 == 0 && battery > 0) {
                battery--;
            }
            if (elapsedSeconds >= sessionSeconds) {
                // Time is up: the device switches itself off.
                running = false;
                if (CHEST_WRITE.equals(protocol)) {
                    mode = 0;
                }
            } else {
                handler.postDelayed(this, 1000);
            }
            sendStatus.run();
        }
    };

    private final Runnable sendStatus = new Runnable() {
        @Override
        public void run() {
            lastStatus = status();
            if (link != null) {
                link.send(statusCharacteristic(), indicates(), lastStatus);
            }
        }
    };

    SimulatedDevice(String mac, String name, Handler handler) {
        this.mac = mac;
        this.name = name;
        this.handler = handler;
    }

    String getMac() {
        return mac;
    }

    String getName() {
        return name;
    }

    void attach(Link link) {
        this.link = link;
    }

    /** The connection is gone: the device stops its session and sends nothing more. */
    void detach() {
        link = null;
        running = false;
        handler.removeCallbacks(tick);
    }

    /** The status packet last sent (empty before the first one). */
    byte[] lastStatus() {
        return lastStatus == null ? new byte[0] : lastStatus;
    }

    /**
     * A command frame written to the given characteristic. Returns false when the device has no
     * such characteristic.
     */
    boolean receive(String characteristic, byte[] frame) {
        String c = characteristic.toLowerCase(Locale.ROOT);
        if (c.equals(MASK_WRITE)) {
            // DE 09 mode gear 00 minutes 00 on/off ED ...
            protocol = c;
            mode = frame[2] & 0xff;
            gear = frame[3] & 0xff;
            switchTo(frame[7] != 0, (frame[5] & 0xff) * 60);
        } else if (c.equals(NEW_WRITE)) {
            // E1 mode gear on/off
            protocol = c;
            mode = frame[1] & 0xff;
            gear = frame[2] & 0xff;
            switchTo(frame[3] != 0, SESSION_SECONDS);
        } else if (c.equals(FILM_WRITE)) {
            // 01 FE 00 00 23 on/off 00 00 gear mode ...
            protocol = c;
            gear = frame[8] & 0xff;
            mode = frame[9] & 0xff;
            switchTo(frame[5] != 0, SESSION_SECONDS);
        } else if (c.equals(CHEST_WRITE)) {
            // 66 BB 01 length command value... xor
            protocol = c;
            chestCommand(frame);
        } else {
            return false;
        }
        return true;
    }

    private void chestCommand(byte[] frame) {
        switch (frame[4] & 0xff) {
            case 0xA0: // status request
                handler.post(sendStatus);
                break;
            case 0xA1: // mode, 0 = off
                mode = frame[5] & 0xff;
                switchTo(mode != 0, timerSeconds);
                break;
            case 0xA2: // heat level 0..3
                heat = frame[5] & 0xff;
                break;
            case 0xA3: // timer in seconds, big-endian; a running session starts over with it
                timerSeconds = (frame[5] & 0xff) * 256 + (frame[6] & 0xff);
                if (running) {
                    sessionSeconds = timerSeconds;
                    elapsedSeconds = 0;
                }
                break;
            case 0xA4: // speed level 1..3
                speed = frame[5] & 0xff;
                break;
            case 0xA5: // light 0/1
                light = frame[5] & 0xff;
                break;
            default:
                break;
        }
    }

    /** Starts a session when switched on while off, stops it when switched off while on. */
    private void switchTo(boolean on, int seconds) {
        if (on && !running) {
            running = true;
            sessionSeconds = seconds;
            elapsedSeconds = 0;
            handler.postDelayed(tick, 1000);
            handler.post(sendStatus);
        } else if (!on && running) {
            running = false;
            handler.removeCallbacks(tick);
            handler.post(sendStatus);
        }
    }

    private String statusCharacteristic() {
        if (MASK_WRITE.equals(protocol)) return MASK_STATUS;
        if (NEW_WRITE.equals(protocol)) return NEW_STATUS;
        if (FILM_WRITE.equals(protocol)) return FILM_STATUS;
        return CHEST_STATUS;
    }

    private boolean indicates() {
        return MASK_WRITE.equals(protocol) || FILM_WRITE.equals(protocol);
    }

    /** Battery in tenths of a volt, 3.3 V empty to 4.1 V full, as the MASK and FILM packets carry it. */
    private int volts() {
        return 33 + battery * 8 / 100;
    }

    private byte[] status() {
        int remaining = sessionSeconds - elapsedSeconds;
        int on = running ? 1 : 0;
        byte[] p;
        if (MASK_WRITE.equals(protocol)) {
            p = new byte[20];
            p[0] = (byte) 0xDE;
            p[1] = 0x09;
            p[2] = (byte) mode;
            p[3] = (byte) gear;
            p[4] = (byte) volts();
            p[5] = (byte) (remaining / 60);
            p[6] = (byte) (remaining % 60);
            p[7] = (byte) on;
            p[8] = (byte) 0xED;
        } else if (NEW_WRITE.equals(protocol)) {
            p = new byte[7];
            p[0] = (byte) 0xE1;
            p[1] = (byte) mode;
            p[2] = (byte) gear;
            p[3] = (byte) on;
            p[4] = (byte) Math.min(9, battery / 10);
            p[5] = (byte) (elapsedSeconds >> 8);
            p[6] = (byte) elapsedSeconds;
        } else if (FILM_WRITE.equals(protocol)) {
            p = new byte[20];
            p[0] = 0x01;
            p[1] = (byte) 0xFE;
            p[5] = (byte) on;
            p[8] = (byte) (remaining / 60);
            p[9] = (byte) (remaining % 60);
            p[15] = (byte) volts();
        } else {
            p = new byte[15];
            p[0] = 0x66;
            p[1] = (byte) 0xBB;
            p[2] = 0x01;
            p[3] = 0x0A;
            p[4] = (byte) 0xA0;
            p[5] = (byte) battery;
            p[6] = (byte) CHEST_FIRMWARE;
            p[7] = (byte) CHEST_MODULE_FIRMWARE;
            p[8] = (byte) mode;
            p[9] = (byte) speed;
            p[10] = (byte) heat;
            p[13] = (byte) light;
            byte xor = 0;
            for (int i = 0; i < 14; i++) {
                xor ^= p[i];
            }
            p[14] = xor;
        }
        return p;
    }
}
