/*
 * Holds the loader, context, silent flag and uuid of one load; run wraps itself in a new LoadTask
 * and runs it directly on whatever thread runs this callback.
 */
package com.bralavo.ad.appwall.load;

import android.content.Context;

import java.util.UUID;

/**
 * Runs the request of one load once the settings are in place.
 */
final class LoadCallback implements Runnable {
	final AppWallLoader loader;
	final Context context;
	final boolean silent;
	final UUID uuid;

	LoadCallback(AppWallLoader loader, Context context, boolean silent, UUID uuid) {
		this.loader = loader;
		this.context = context;
		this.silent = silent;
		this.uuid = uuid;
	}

	@Override
	public final void run() {
		new LoadTask(this).run();
	}
}
