package com.mivirel.android.domiciliosbogota.domain.support;

/**
 * Support contact; the chat keeps it for what it may offer beside the conversation.
 */
public class SupportInteractor {
}
