/*
 * Runnable that, when run, loads one URL fixed at construction into the web view of the search
 * task's activity.
 */
package com.velrevan.jdlite;

final class JdLiteMainActivity$SearchTask$1 implements Runnable {
	final JdLiteMainActivity.SearchTask searchTask;
	final String url;
	
	JdLiteMainActivity$SearchTask$1(JdLiteMainActivity.SearchTask searchTask, final String url) {
		this.searchTask = searchTask;
		this.url = url;
	}

	@Override
	public final void run() {
		searchTask.activity.webView.loadUrl(url);
	}
}
