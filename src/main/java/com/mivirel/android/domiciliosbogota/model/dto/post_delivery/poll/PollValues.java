package com.mivirel.android.domiciliosbogota.model.dto.post_delivery.poll;

/**
 * One answer of a poll: its id and the text shown.
 */
public class PollValues {
    private final int id;
    private final String value;

    public PollValues(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
