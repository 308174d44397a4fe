package com.torsavik.cosmetology.base;

import java.util.Random;

/**
 * Device command tables and the sample tables used to fill a session's skin record.
 *
 * Command tables: every *_MODEL table holds the mode byte of one device family, indexed by the
 * fragment's model index, and every *_BYTES* table holds the level byte, indexed
 * [model][level] with level 0..15 (shown to the user as 1..16). The 20-byte frames carry them
 * in bytes 9 (mode) and 8 (level), the DE..ED mask frame in bytes 2 and 3, and the 4-byte E1
 * frame in bytes 1 and 2. Each physical mode keeps the same id in every table of a family, so a
 * button sends the same mode byte whichever table its device name picks. Level n is sent as
 * byte n (0x01..0x10) in every table, so a row read with another table's model index still
 * sends the level the user sees.
 *
 * Sample tables: scores on the 1..10 scale of the history charts (vision as decimal visual
 * acuity, 0..1). Tables are per session bucket, picked by the number of stored records for the
 * device: *10 for records 0..10 (start of the course), *1190 for 11..90, *91180 for 91..180.
 * A before_* table gives the value measured before a session. A before_*_after table gives the
 * value after the session; the callers store it as the after value (MaskFragment's first
 * bucket adds it to the before value, see before_fair10_after). Rising scores (elasticity,
 * fairness, tightness, softness, Barthel, pain relief, muscle comfort, fatigue relief, vision)
 * have after values above their before values and rise from bucket to bucket. Falling ones
 * (melanin, calories, swelling) have after values below their before values and fall from
 * bucket to bucket. Each table is exactly as long as the getRandomN index range reading it.
 */
public class CustomConstants {

    private static final Random RANDOM = new Random();

    /** Level bytes for modes x 16 levels: level index i is sent as byte i + 1. */
    private static byte[][] levels(int modes) {
        byte[][] rows = new byte[modes][16];
        for (int m = 0; m < modes; m++) {
            for (int level = 0; level < 16; level++) {
                rows[m][level] = (byte) (level + 1);
            }
        }
        return rows;
    }

    // ---------------------------------------------------------------- command tables

    // Face mask (MaskFragment), ff11 frame: 0 精华 essence, 1 导入 infusion, 2 舒缓 soothing.
    public static final byte[] MIANMO_MODEL = {0x01, 0x02, 0x03};
    public static final byte[][] MIANMO_BYTES = levels(3);
    // ZNMM face/eye mask, same modes as MIANMO.
    public static final byte[] ZNMM_MIANMO_MODEL = {0x01, 0x02, 0x03};
    public static final byte[][] ZNMM_MIANMO_BYTES = levels(3);
    // Eye mask (EyeMaskFragment): 0 精华, 1 导入, 2 舒缓.
    public static final byte[] YANMO_MODEL = {0x01, 0x02, 0x03};
    public static final byte[][] YANMO_BYTES = levels(3);
    // SZJ01 / ZNYM / ZNXM air-pump controllers (E1 frame on ffe1), shared by every mask screen:
    // four pump programs.
    public static final byte[] NEW_MIANMO_MODEL = {0x01, 0x02, 0x03, 0x04};
    public static final byte[][] NEW_MIANMO_BYTES = levels(4);

    // Body films: mode ids 0x01 乳房 (main program), 0x02 舒筒 (soothing), 0x03 脉冲/导入
    // (pulse infusion), 0x04 按摩 (massage), in button order rl_rufang, rl_shutong, rl_maichong,
    // rl_anmo unless noted.

    // Pleura, plain devices: rows shutong, maichong, anmo; the rufang button runs these three in
    // turn from the app.
    public static final byte[] XIONGMO_MODEL = {0x02, 0x03, 0x04};
    public static final byte[][] XIONGMO_BYTES = levels(3);
    // Pleura, DFSF-F: row 0 is the rufang program run by the device itself.
    public static final byte[] XIONGMO_F_MODEL = {0x01, 0x02, 0x03, 0x04};
    public static final byte[][] XIONGMO_F_BYTES = levels(4);

    // Peritoneum, plain devices and DFSF / DFSF-F / Fmix (*21; DFSF-F takes FUMO_F_BYTES21).
    public static final byte[] FUMO_MODEL = {0x01, 0x02, 0x03, 0x04};
    public static final byte[][] FUMO_BYTES = levels(4);
    public static final byte[] FUMO_MODEL21 = {0x01, 0x02, 0x03, 0x04};
    public static final byte[][] FUMO_BYTES21 = levels(4);
    public static final byte[][] FUMO_F_BYTES21 = levels(4);

    // Private film, plain devices: rows maichong, rufang, shutong (rl_anmo runs rows 1 and 0 in
    // turn from the app).
    public static final byte[] SIMO_MODEL = {0x03, 0x01, 0x02};
    public static final byte[][] SIMO_BYTES = levels(3);
    // Private film, DFSF / DFSF-F / Fmix: button order.
    public static final byte[] SIMO_MODEL21 = {0x01, 0x02, 0x03, 0x04};
    public static final byte[][] SIMO_BYTES21 = levels(4);
    public static final byte[][] SIMO_F_BYTES21 = levels(4);

    // Shoulder and neck (also the plain devices of the knee and foot screens).
    public static final byte[] JIANJING_MODEL = {0x01, 0x02, 0x03, 0x04};
    public static final byte[][] JIANJING_BYTES = levels(4);
    public static final byte[] JIANJING_MODEL21 = {0x01, 0x02, 0x03, 0x04};
    public static final byte[][] JIANJING_BYTES21 = levels(4);

    // Waist film.
    public static final byte[] YAOMO_MODEL = {0x01, 0x02, 0x03, 0x04};
    public static final byte[][] YAOMO_BYTES = levels(4);
    public static final byte[] YAOMO_MODEL21 = {0x01, 0x02, 0x03, 0x04};
    public static final byte[][] YAOMO_BYTES21 = levels(4);

    // Hip mask.
    public static final byte[] TUNMO_MODEL = {0x01, 0x02, 0x03, 0x04};
    public static final byte[][] TUNMO_BYTES = levels(4);
    public static final byte[] TUNMO_MODEL21 = {0x01, 0x02, 0x03, 0x04};
    public static final byte[][] TUNMO_BYTES21 = levels(4);
    public static final byte[] TUNMO_F_MODEL21 = {0x01, 0x02, 0x03, 0x04};
    public static final byte[][] TUNMO_F_BYTES21 = levels(4);

    // Knee membrane and foot mask, DFSF / DFSF-F / Fmix.
    public static final byte[] XIGAIMO_MODEL21 = {0x01, 0x02, 0x03, 0x04};
    public static final byte[][] XIGAIMO_BYTES21 = levels(4);
    public static final byte[] ZUMO_MODEL21 = {0x01, 0x02, 0x03, 0x04};
    public static final byte[][] ZUMO_BYTES21 = levels(4);

    // Garments (beauty bra, shaping pants, underwear): 0 rufang, 1 shutong, 2 揉捏 kneading.
    public static final byte[] ZNYF_MODEL = {0x01, 0x02, 0x03};
    public static final byte[][] ZNYF_BYTES = levels(3);
    public static final byte[] ZNYF_F_MODEL = {0x01, 0x02, 0x03};
    public static final byte[][] ZNYF_F_BYTES = levels(3);
    public static final byte[] ZNNK_MODEL = {0x01, 0x02, 0x03};
    public static final byte[][] ZNNK_BYTES = levels(3);
    // Magic belt: the garment modes plus 3 针灸 acupuncture.
    public static final byte[] ZNMD_MODEL = {0x01, 0x02, 0x03, 0x04};
    public static final byte[][] ZNMD_BYTES = levels(4);
    public static final byte[] ZNMD_F_MODEL = {0x01, 0x02, 0x03, 0x04};
    public static final byte[][] ZNMD_F_BYTES = levels(4);

    // ---------------------------------------------------------------- sample tables

    // Elasticity of face and eye masks (types 0 and 4).
    public static final int[] before_mianmo_elasticity10 = {2, 3};
    public static final int[] before_mianmo_elasticity10_after = {4, 4, 5, 5, 6, 6};
    public static final int[] before_mianmo_elasticity1190 = {4, 5, 5};
    public static final int[] before_mianmo_elasticity1190_after = {6, 7, 7, 8};
    public static final int[] before_mianmo_elasticity91180 = {6, 6, 7};
    public static final int[] before_mianmo_elasticity91180_after = {8, 9, 9};

    // Fairness (type 0).
    public static final int[] before_fair10 = {3, 4};
    // Only MaskFragment's first bucket reads this, and it adds it to the before value: the gain.
    public static final int[] before_fair10_after = {2, 3, 3, 4, 4, 5};
    public static final int[] before_fair1190 = {4, 5, 5};
    public static final int[] before_fair1190_after = {6, 6, 7, 8};
    public static final int[] before_fair91180 = {6, 7, 7};
    public static final int[] before_fair91180_after = {8, 9, 9};

    // Tightness (types 0, 1, 2, 5, 8). The 10_after values also work as MaskFragment's gains.
    public static final int[] before_tight10 = {2, 3};
    public static final int[] before_tight10_after = {4, 4, 5, 5, 6, 6};
    public static final int[] before_tight1190 = {4, 4, 5};
    public static final int[] before_tight1190_after = {6, 6, 7, 7};
    public static final int[] before_tight91180 = {5, 6, 6};
    public static final int[] before_tight91180_after = {7, 8, 8};

    // Softness (types 1, 2, 5, 8).
    public static final int[] before_soft10 = {3, 4};
    public static final int[] before_soft10_after = {5, 5, 6, 6, 7, 7};
    public static final int[] before_soft1190 = {4, 5, 5};
    public static final int[] before_soft1190_after = {6, 7, 7, 8};
    public static final int[] before_soft91180 = {6, 6, 7};
    public static final int[] before_soft91180_after = {8, 8, 9};

    // Melanin (types 1 and 5), falls.
    public static final int[] before_melanin10 = {7, 8};
    public static final int[] before_melanin10_after = {4, 4, 5, 5, 6, 6};
    public static final int[] before_melanin1190 = {6, 6, 7};
    public static final int[] before_melanin1190_after = {4, 4, 5};
    public static final int[] before_melanin91180 = {4, 5, 5};
    public static final int[] before_melanin91180_after = {2, 3, 3};

    // Calories / microcirculation load (type 2), falls.
    public static final int[] before_calories10 = {8, 9};
    public static final int[] before_calories10_after = {5, 5, 6, 6, 7, 7};
    public static final int[] before_calories1190 = {6, 7, 7};
    public static final int[] before_calories1190_after = {4, 4, 5, 5};
    public static final int[] before_calories91180 = {5, 5, 6};
    public static final int[] before_calories91180_after = {2, 3, 3};

    // Fatigue relief of the eye mask (type 4; shown as after - before), one table for all buckets.
    public static final int[] before_fatigue10 = {2, 3, 3, 4, 4};
    public static final int[] before_fatigue10_after = {5, 6, 7};

    // Vision (type 4), decimal acuity in steps of 1/8, so after - before prints exactly.
    public static final double[] before_vision10 = {0.375, 0.5};
    public static final double[] before_vision10_after = {0.625, 0.625, 0.625, 0.75, 0.75, 0.75, 0.875};
    public static final double[] before_vision1190 = {0.5, 0.625, 0.625};
    public static final double[] before_vision1190_after = {0.75, 0.75, 0.875, 0.875, 0.875};
    public static final double[] before_vision91180 = {0.625, 0.75, 0.75};
    public static final double[] before_vision91180_after = {0.875, 0.875, 1.0, 1.0};

    // Barthel index (types 6, 7, 13, 14, stored as tight), rises.
    public static final int[] before_barthel10 = {3, 4};
    public static final int[] before_barthel10_after = {5, 5, 6, 6, 6, 7, 7};
    public static final int[] before_barthel1190 = {4, 5, 5};
    public static final int[] before_barthel1190_after = {6, 7, 7, 8};
    public static final int[] before_barthel91180 = {6, 7};
    public static final int[] before_barthel91180_after = {8, 8, 9, 9};

    // Pain relief (types 6, 7, 13, 14, stored as soft; shown as after - before, "pain index
    // decreased"), rises.
    public static final int[] before_pain10 = {2, 3};
    public static final int[] before_pain10_after = {4, 4, 5, 5, 5, 6, 6};
    public static final int[] before_pain1190 = {3, 4, 4};
    public static final int[] before_pain1190_after = {5, 5, 6, 6, 7};
    public static final int[] before_pain91180 = {5, 5, 6};
    public static final int[] before_pain91180_after = {7, 8, 8};

    // Swelling index (types 6, 7, 13, 14, stored as melanin), falls.
    public static final int[] before_swelling10 = {7, 8};
    public static final int[] before_swelling10_after = {4, 5, 5, 6};
    public static final int[] before_swelling1190 = {6, 6, 7};
    public static final int[] before_swelling1190_after = {3, 4, 5};
    public static final int[] before_swelling91180 = {4, 5, 5};
    public static final int[] before_swelling91180_after = {2, 3};

    // Muscle comfort (type 8, stored as melanin), rises.
    public static final int[] before_muscle_comfort10 = {3, 4};
    public static final int[] before_muscle_comfort10_after = {5, 6, 6, 7, 7, 8};
    public static final int[] before_muscle_comfort1190 = {5, 5, 6};
    public static final int[] before_muscle_comfort1190_after = {7, 7, 8, 8};
    public static final int[] before_muscle_comfort91180 = {6, 7, 7};
    public static final int[] before_muscle_comfort91180_after = {8, 9, 9};

    /**
     * Change of the stored water / oil baseline at each session: water rises by it, oil falls by
     * it. Mostly 0, about one point every twelve sessions, so over 180 sessions water stays under
     * the chart's 70 and oil above its 10 (both start at 30 / 55).
     */
    public static final int[] reduce = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1};

    // ---------------------------------------------------------------- random helpers

    /** Index 0..1. */
    public static int getRandom2() {
        return RANDOM.nextInt(2);
    }

    /** Index 0..2. */
    public static int getRandom3() {
        return RANDOM.nextInt(3);
    }

    /** Index 0..3. */
    public static int getRandom4() {
        return RANDOM.nextInt(4);
    }

    /** Index 0..4. */
    public static int getRandom5() {
        return RANDOM.nextInt(5);
    }

    /** Index 0..5. */
    public static int getRandom6() {
        return RANDOM.nextInt(6);
    }

    /** Index 0..6. */
    public static int getRandom7() {
        return RANDOM.nextInt(7);
    }

    /** Index into reduce. */
    public static int getRandomReduce() {
        return RANDOM.nextInt(reduce.length);
    }

    /**
     * Oil drop after a session, and the elasticity gain of the 0..65 elasticity chart: 2..8.
     */
    public static int getRandom20() {
        return 2 + RANDOM.nextInt(7);
    }

    /** Water gain after a session: 5..12. */
    public static int getRandom40() {
        return 5 + RANDOM.nextInt(8);
    }
}
