package com.mivirel.android.limadelivery.util;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Holds the Tag Manager container loaded at start-up.
 */
public class ContainerHolderSingleton {
	private static ContainerHolder containerHolder;

	public static ContainerHolder getContainerHolder() {
		return containerHolder;
	}

	public static void setContainerHolder(ContainerHolder holder) {
		containerHolder = holder;
	}
}
