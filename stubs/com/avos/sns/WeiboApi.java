/*
 * Stand-in for Weibo's profile API (https://api.weibo.com/2/users/show.json), part of the Weibo
 * sign-in service. SNS sets it as the JVM's ResponseCache, which HttpURLConnection asks before it
 * connects; it answers for api.weibo.com alone, from the access tokens that SNS issued, and every
 * other request goes on as before.
 */
package com.avos.sns;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.SecureCacheResponse;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

class WeiboApi extends ResponseCache {

	/** The access tokens that SNS issued, each with its uid. */
	static final Map<String, String> tokens = new HashMap<String, String>();

	private final ResponseCache before;

	private WeiboApi(ResponseCache before) {
		this.before = before;
	}

	static synchronized void install() {
		if (!(ResponseCache.getDefault() instanceof WeiboApi)) {
			ResponseCache.setDefault(new WeiboApi(ResponseCache.getDefault()));
		}
	}

	@Override
	public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) throws IOException {
		if (!"api.weibo.com".equals(uri.getHost())) {
			return before == null ? null : before.get(uri, method, headers);
		}
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String uid = query.get("uid");
		JSONObject body = new JSONObject();
		try {
			// Every other path gets a 404 here, though the real Weibo API serves many more
			// endpoints.
			if (!"/2/users/show.json".equals(uri.getPath())) {
				body.put("error", "Request Api Not Found!").put("error_code", 10022);
				return new Answer("404 Not Found", body);
			}
			if (uid == null || !uid.equals(tokens.get(query.get("access_token")))) {
				body.put("error", "invalid_access_token").put("error_code", 21332);
				return new Answer("403 Forbidden", body);
			}
			// Only these three profile fields are returned, where the real users/show response
			// carries many more, such as id, name and profile_image_url.
			body.put("idstr", uid).put("screen_name", "微博用户" + uid)
					.put("avatar_large", "http://tva.example/large/" + uid + ".jpg");
		} catch (JSONException e) {
			throw new IOException(e);
		}
		return new Answer("200 OK", body);
	}

	@Override
	public CacheRequest put(URI uri, URLConnection connection) throws IOException {
		return before == null ? null : before.put(uri, connection);
	}

	/** An HTTPS answer: a status line, a JSON body. */
	private static class Answer extends SecureCacheResponse {
		private final String status;
		private final byte[] body;

		Answer(String status, JSONObject body) {
			this.status = status;
			this.body = body.toString().getBytes(StandardCharsets.UTF_8);
		}

		@Override
		public Map<String, List<String>> getHeaders() {
			Map<String, List<String>> headers = new HashMap<String, List<String>>();
			headers.put(null, Collections.singletonList("HTTP/1.1 " + status));
			headers.put("Content-Type", Collections.singletonList("application/json;charset=UTF-8"));
			headers.put("Content-Length", Collections.singletonList(String.valueOf(body.length)));
			return headers;
		}

		@Override
		public InputStream getBody() {
			return new ByteArrayInputStream(body);
		}

		@Override
		public String getCipherSuite() {
			return "TLS_AES_128_GCM_SHA256";
		}

		@Override
		public List<Certificate> getLocalCertificateChain() {
			return null;
		}

		/**
		 * A real HTTPS connection would expose the server's certificate chain, but these answers
		 * have none.
		 */
		@Override
		public List<Certificate> getServerCertificateChain() throws SSLPeerUnverifiedException {
			throw new SSLPeerUnverifiedException("stand-in: no certificate");
		}

		@Override
		public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
			throw new SSLPeerUnverifiedException("stand-in: no certificate");
		}

		@Override
		public Principal getLocalPrincipal() {
			return null;
		}
	}
}
