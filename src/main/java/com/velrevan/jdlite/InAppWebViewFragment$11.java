package com.velrevan.jdlite;

final class InAppWebViewFragment$11 implements Runnable {
	final InAppWebViewFragment fragment;
	final String url;

	InAppWebViewFragment$11(final InAppWebViewFragment fragment, final String url) {
		super();
		this.fragment = fragment;
		this.url = url;
	}

	@Override
	public final void run() {
		fragment.webView.loadUrl(this.url);
	}
}
