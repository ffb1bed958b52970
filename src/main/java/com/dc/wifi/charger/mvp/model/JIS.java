package com.dc.wifi.charger.mvp.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * JIS battery size names; a charger setting stores an index into this list.
 */
public class JIS {

    /**
     * A stored index points at a position here, so entries must not be inserted or reordered. The
     * list cannot be modified.
     */
    private static final List<String> NAMES = Collections.unmodifiableList(Arrays.asList(
            "34B19", "46B24", "55B24", "60B24", "75B24", "55D23", "65D23", "75D23",
            "80D26", "95D31", "105D31", "115D31", "130E41", "150F51", "190H52", "245H52"));

    public static List<String> getNameList() {
        return NAMES;
    }
}
