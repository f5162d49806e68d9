package com.velrevan.jdlite;

final class VoiceResultRunnable implements Runnable {
	final InAppWebViewFragment fragment;
	final String url;

	VoiceResultRunnable(final InAppWebViewFragment fragment, final String url) {
		super();
		this.fragment = fragment;
		this.url = url;
	}

	@Override
	public final void run() {
		fragment.webView.loadUrl(this.url);
	}
}
