/*
 * Checks the rules under the requests one at a time, mostly without the upload service. It covers
 * how a response reads its JSON reply and its stat, and what a reply that is not HTTP ends in. It
 * also covers how a built request logs its parameters with passwords masked, and how a
 * PartialFileConnectionPart writes only its byte range into a MultipartEntity. It reuses
 * UploadClientTest's Recorder, TestPlatform, bytes and write.
 */
package com.solrinex.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.http.client.methods.multipart.MultipartEntity;
import org.apache.http.client.methods.multipart.Part;
import org.apache.http.client.methods.multipart.PartialFileConnectionPart;
import org.json.me.JSONException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the upload jobs rest on: reading replies, logging requests, sending file ranges. */
@RunWith(RobolectricTestRunner.class)
public class UploadRulesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void replyStatHandlingAndBraceRetry() throws Exception {
		GetIdResponse bare = new GetIdResponse(null);
		// The reply lacks its outer braces, yet read must still parse it, and the stat and media
		// id must come through.
		bare.read(new StringReader("\"rsp\":{\"stat\":\"ok\",\"status_id\":\"1111\",\"user_id\":\"u\",\"media_id\":\"7\"}"));
		assertTrue(bare.isOk());
		assertEquals("7", bare.getMediaId());

		GetIdResponse failed = new GetIdResponse(null);
		// A fail reply: throwError must raise SolrinexException with the code string as given and
		// a message starting with the msg and " details {"; this code must count as an
		// authentication error.
		failed.read(new StringReader("{\"rsp\":{\"stat\":\"fail\",\"err\":{\"code\":\"1004\",\"msg\":\"expired\"}}}"));
		try {
			failed.throwError();
			fail();
		} catch (SolrinexException e) {
			assertEquals("1004", e.getCode());
			assertTrue(e.getMessage().startsWith("expired details {"));
			assertTrue(e.isAuthenticationError());
		}

		// An ok reply lacking status_id and user_id, and a body that is not JSON, both pass read;
		// the failure surfaces later from throwError as an UnexpectedException around a
		// JSONException.
		GetIdResponse okWithoutStatus = new GetIdResponse(null);
		okWithoutStatus.read(new StringReader("{\"rsp\":{\"stat\":\"ok\",\"media_id\":\"7\"}}"));
		GetIdResponse notJson = new GetIdResponse(null);
		notJson.read(new StringReader("<html>"));
		for (GetIdResponse response : Arrays.asList(okWithoutStatus, notJson)) {
			try {
				response.throwError();
				fail();
			} catch (UnexpectedException e) {
				assertTrue(e.getCause() instanceof JSONException);
			}
		}

		try {
			// An unknown stat is rejected by read itself with a RuntimeException, not deferred to
			// throwError.
			new GetIdResponse(null).read(new StringReader("{\"rsp\":{\"stat\":\"busy\"}}"));
			fail();
		} catch (RuntimeException e) {
			assertEquals("Unexpected status: busy", e.getMessage());
		}
	}

	@Test
	public void repliesThatAreNotHttpEndInAnError() throws Exception {
		// Port 0 takes any free port; each connection gets one line that is no HTTP status line,
		// then its request is read to the end and the socket closed.
		ServerSocket server = new ServerSocket(0);
		new Thread(() -> {
			try {
				for (;;) {
					Socket s = server.accept();
					s.getOutputStream().write("not an HTTP reply\r\n".getBytes());
					s.shutdownOutput();
					while (s.getInputStream().read() != -1) { }
					s.close();
				}
			} catch (IOException closed) { }
		}).start();
		UploadClientTest.Recorder recorder = new UploadClientTest.Recorder();
		new GetIdRequest("t", recorder).build(new DefaultPlatform() {
			public URLConnection connect(String url) throws IOException {
				// Every url the request builds is sent to the local socket instead.
				return super.connect("http://127.0.0.1:" + server.getLocalPort() + "/");
			}
		}).run();
		// Closing the socket makes accept throw, which ends the server thread's loop.
		server.close();
		try {
			recorder.last(GetIdResponse.class).throwError();
			fail();
		} catch (IOException e) {
			// HttpURLConnection gives -1 as the response code when the status line is not valid
			// HTTP, and the client must report that as this IOException.
			assertEquals("Unexpected HTTP status code: -1", e.getMessage());
		}
	}

	@Test
	public void requestLogHidesPasswordsAndFileContents() throws Exception {
		UploadClientTest.TestPlatform platform = new UploadClientTest.TestPlatform();
		UploadRequest request = new UploadRequest(false, false, "uploader", "secret1",
				UploadClientTest.write(folder.newFile("clip.mp4"), new byte[] { 1, 2 }), null);
		request.setYouTubeCredentials("tuber", "pw");
		// Building alone fills the log, so the callback can be null: each password becomes one
		// star per character (7 and 2), and the file is logged by name, not content.
		request.build(platform);
		assertEquals(Arrays.asList(SolrinexRequestBuilder.API_URL + "upload", "format=json", "username=uploader",
				"password=*******", "yt_username=tuber", "yt_password=**", "media=clip.mp4"), platform.logs);
	}

	@Test
	public void partialFilePartSendsOnlyItsRange() throws Exception {
		byte[] data = UploadClientTest.bytes(1000);
		File file = UploadClientTest.write(folder.newFile(), data);
		// Offset 100 with length 200 must yield bytes 100 to 299.
		assertArrayEquals(Arrays.copyOfRange(data, 100, 300), sent(new PartialFileConnectionPart("media", file, 100, 200)));
		// capped at the end of the file
		assertArrayEquals(Arrays.copyOfRange(data, 600, 1000), sent(new PartialFileConnectionPart("media", file, 600, 500)));
		// an offset past the end sends nothing
		assertArrayEquals(new byte[0], sent(new PartialFileConnectionPart("media", file, 1200, 100)));
	}

	/** The data of the entity's one part; the declared length must match what is written. */
	private static byte[] sent(Part part) throws Exception {
		MultipartEntity entity = new MultipartEntity(new Part[] { part });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		entity.writeTo(out);
		// A capped range must shrink the declared length too: offset 600 asks for 500 bytes, but
		// only 400 exist.
		assertEquals(entity.getContentLength(), out.size());
		String body = out.toString("ISO-8859-1");
		// With one part, the data runs from the first blank line, which ends the part's headers,
		// to the CRLF before the closing boundary; ISO-8859-1 maps bytes one to one, so the slice
		// is the raw bytes.
		int start = body.indexOf("\r\n\r\n") + 4;
		return body.substring(start, body.lastIndexOf("\r\n--")).getBytes(StandardCharsets.ISO_8859_1);
	}
}
