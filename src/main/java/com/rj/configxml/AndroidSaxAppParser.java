/*
 * Parses an XML stream of app elements under an apps root into AppPOJO objects, using Android's
 * SAX element listeners. Each known child of app has a listener that copies its text into the
 * AppPOJO, and the end of each app element adds that object to the result list.
 */
package com.rj.configxml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AndroidSaxAppParser extends BaseAppParser {
	public AndroidSaxAppParser(InputStream is) {
		super(is);
	}

	@Override
	public List<AppPOJO> parse() {
		// One instance is reused for every app element, so each list entry refers to this same
		// object.
		final AppPOJO currentApp = new AppPOJO();
		RootElement root = new RootElement("apps");
		final List<AppPOJO> apps = new ArrayList<AppPOJO>();
		Element app = root.getChild("app");
		app.setEndElementListener(new EndElementListener(){
			@Override
			public void end() {
				apps.add(currentApp);
			}
		});
		// Only the eight child names registered below are read; any other child of app is ignored.
		app.getChild(HTTPSERVER_HOST).setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				currentApp.setHTTPSERVER_HOST(body);
			}
		});
		app.getChild(HTTPSERVER_PORT).setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				currentApp.setHTTPSERVER_PORT(body);
			}
		});
		app.getChild(HTTPSERVER_SO_TIMEOUT).setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				currentApp.setHTTPSERVER_SO_TIMEOUT(body);
			}
		});
		app.getChild(SECURITY_SO_TIMEOUT).setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				currentApp.setSECURITY_SO_TIMEOUT(body);
			}
		});
		app.getChild(CLIENT_KEY_STORE_PASSWORD).setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				currentApp.setCLIENT_KEY_STORE_PASSWORD(body);
			}
		});
		app.getChild(CLIENT_TRUST_KEY_STORE_PASSWORD).setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				currentApp.setCLIENT_TRUST_KEY_STORE_PASSWORD(body);
			}
		});
		app.getChild(APP_VERSION_ID).setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				currentApp.setAPP_VERSION_ID(body);
			}
		});
		app.getChild(APP_VERSION_ID_HD).setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				currentApp.setAPP_VERSION_ID_HD(body);
			}
		});
		try {
			// Parses as UTF-8. Any read or parse failure is rethrown as an unchecked
			// RuntimeException.
			Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return apps;
	}
}
