/*
 * Runs RestClient against a local JDK HttpServer with one context per case: a JSON object, a JSON
 * array, raw bytes, a form post that records its body, and /late. The /late context answers the
 * first call with an empty body and every later call with JSON. The tests cover parsing, exact
 * byte downloads, form encoding and the retry after an empty reply.
 */
package com.elvito.wallswitch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elvito.wallswitch.common.RestClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {
	private HttpServer server;
	private String url;
	private String receivedForm;
	private final AtomicInteger lateCalls = new AtomicInteger();
	private final byte[] bytes = new byte[20000];

	@Before
	public void startServer() throws IOException {
		// A filled array, rather than zeros, makes a truncated or padded download fail the
		// comparison.
		Arrays.fill(bytes, (byte) 7);
		// Port 0 lets the system choose a free port, and the URL is then built from the port
		// actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/object", exchange -> reply(exchange, "{\"name\":\"sea\"}".getBytes()));
		server.createContext("/array", exchange -> reply(exchange, "[1,2,3]".getBytes()));
		server.createContext("/bytes", exchange -> reply(exchange, bytes));
		server.createContext("/form", exchange -> {
			receivedForm = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
			reply(exchange, "{\"saved\":true}".getBytes());
		});
		server.createContext("/late", exchange -> reply(exchange, lateCalls.incrementAndGet() == 1 ? new byte[0] : "{\"try\":2}".getBytes()));
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void callsGetJsonAndBytesAndPostForms() throws Exception {
		assertEquals("sea", RestClient.getJSONObject(url + "/object").getString("name"));
		assertEquals(3, RestClient.getJSONArray(url + "/array").getInt(2));
		assertArrayEquals(bytes, RestClient.getByteArray(url + "/bytes"));

		NameValuePair[] form = { new BasicNameValuePair("folder", "Camera"), new BasicNameValuePair("pct", "50") };
		assertEquals(true, RestClient.postForJSONObject(url + "/form", Arrays.asList(form)).getBoolean("saved"));
		assertEquals("folder=Camera&pct=50", receivedForm);
	}

	@Test
	public void anEmptyReplyIsAskedForOnceMore() throws Exception {
		assertEquals(2, RestClient.getJSONObject(url + "/late").getInt("try"));
		// Exactly two requests: the empty one and a single retry.
		assertEquals(2, lateCalls.get());
	}

	private static void reply(HttpExchange exchange, byte[] body) throws IOException {
		// A length of -1 tells HttpServer that the response has no body; 0 would instead mean a
		// chunked body of unknown length.
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
