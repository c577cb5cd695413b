/*
 * Runs the upload client's requests against the service that StandInServer.ensureStarted() brings
 * up before each test. Every request is built for a TestPlatform and then run. The TestPlatform
 * records each url it connects to and each log line, fixes the chunk size, and can fail every n-th
 * upload connection. A Recorder keeps the responses and progress positions on the calling thread,
 * so the asserts read them straight after run(). The tests cover the stored sign-in token, the id,
 * last-byte and playlist calls, a whole-file upload, and the managed chunked upload with its
 * resume and re-authentication.
 */
package com.solrinex.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.UploadApi;

/** The upload client against the stand-in upload service. */
@RunWith(RobolectricTestRunner.class)
public class UploadClientTest {

	/**
	 * Counts the urls it connects to, logs into a list, gives a fixed chunk size (noting each failure count it is
	 * asked with) and can drop every dropUpload-th upload.
	 */
	static class TestPlatform extends DefaultPlatform {
		/**
		 * Every url given to connect, in order, including the ones that are then dropped; count()
		 * and the url asserts read it.
		 */
		final List<String> urls = new ArrayList<String>();
		final List<String> logs = new ArrayList<String>();
		/**
		 * Each failureAttempt that getMaxUploadSize(int) is called with, so a test can check the
		 * failure count the upload passes when it asks for a chunk size.
		 */
		final List<Integer> failures = new ArrayList<Integer>();
		/**
		 * Returned unchanged by both getMaxUploadSize overloads; the tests that send chunks set
		 * it, the others keep -1.
		 */
		long chunkSize = -1;
		/**
		 * 0 never drops; for n above 0, an upload url whose place among upload urls is a multiple
		 * of n fails, e.g. n = 4 drops the 4th and 8th.
		 */
		int dropUpload;

		@Override
		public URLConnection connect(String url) throws IOException {
			urls.add(url);
			// The url is recorded before the check, so count includes this call; a dropped
			// connection throws before super.connect, so no connection is opened for it.
			if (url.contains("/upload") && dropUpload > 0 && count("/upload") % dropUpload == 0) {
				throw new IOException("connection dropped");
			}
			return super.connect(url);
		}

		int count(String part) {
			int n = 0;
			for (String url : urls) {
				n += url.contains(part) ? 1 : 0;
			}
			return n;
		}

		@Override
		public long getMaxUploadSize() {
			return chunkSize;
		}

		@Override
		public long getMaxUploadSize(int failureAttempt) {
			failures.add(failureAttempt);
			return chunkSize;
		}

		@Override
		public void log(String message) {
			logs.add(message);
		}
	}

	/** Keeps every response and progress position it gets, on the calling thread. */
	static class Recorder implements ManagedUploadCallback, CreatePlaylistCallback {
		final List<SolrinexResponse> responses = new ArrayList<SolrinexResponse>();
		final List<Long> progress = new ArrayList<Long>();

		<T extends SolrinexResponse> T last(Class<T> type) {
			for (int i = responses.size() - 1; i >= 0; i--) {
				if (type.isInstance(responses.get(i))) {
					return type.cast(responses.get(i));
				}
			}
			throw new AssertionError("no " + type.getSimpleName());
		}

		<T extends SolrinexResponse> T ok(Class<T> type) throws Exception {
			// throwError raises the response's error, so a test using ok fails on any error reply.
			T response = last(type);
			response.throwError();
			return response;
		}

		/**
		 * Runs each callback at once on the calling thread, which is what lets the tests read the
		 * lists right after run().
		 */
		public void invokeCallback(Runnable runnable) { runnable.run(); }
		public void onAuthenticate(AuthenticateResponse response) { responses.add(response); }
		public void onGetId(GetIdResponse response) { responses.add(response); }
		public void onGetLastByte(GetLastByteResponse response) { responses.add(response); }
		public void onUpload(UploadResponse response) { responses.add(response); }
		public void onCreatePlaylist(CreatePlaylistResponse response) { responses.add(response); }
		public void onProgress(ProgressUpdate update) { progress.add(update.getPosition()); }
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * JUnit makes a new instance per test method, so each test starts with empty url, log and
	 * response lists.
	 */
	private final TestPlatform platform = new TestPlatform();
	private final Recorder recorder = new Recorder();

	@Before
	public void startServer() throws IOException {
		StandInServer.ensureStarted();
	}

	/**
	 * Seeded with the length, so equal lengths give equal bytes on every call.
	 */
	static byte[] bytes(int length) {
		byte[] data = new byte[length];
		new Random(length).nextBytes(data);
		return data;
	}

	static File write(File file, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	@Test
	public void authenticateSavesTheTokenAndAnswersFromTheStoreWhileValid() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Signing in with a context must store the token and an expiry in the
		// AuthenticateRequest.PREFS_NAME preferences.
		new AuthenticateRequest("uploader", "secret1", ctx, recorder).build(platform).run();
		String token = recorder.ok(AuthenticateResponse.class).getToken();
		SharedPreferences prefs = ctx.getSharedPreferences(AuthenticateRequest.PREFS_NAME, 0);
		assertEquals(token, prefs.getString("token", null));
		// The expiry must lie more than 59 minutes (3,540,000 ms) ahead of now.
		assertTrue(prefs.getLong("tokenexpirery", 0) > System.currentTimeMillis() + 59 * 60000L);

		// Without credentials the stored token must come back, and the url count of 1 below shows
		// no second connection was made.
		new AuthenticateRequest(ctx, recorder).build(platform).run();
		assertEquals(token, recorder.ok(AuthenticateResponse.class).getToken());
		assertEquals(1, platform.urls.size());
		assertEquals("uploader", prefs.getString("username", null));

		// A wrong password must give an error response with CODE_NOT_AUTHORIZED; last() is used
		// because ok() would throw it.
		new AuthenticateRequest("uploader", "wrong", ctx, recorder).build(platform).run();
		try {
			recorder.last(AuthenticateResponse.class).throwError();
			fail();
		} catch (SolrinexException e) {
			assertEquals(SolrinexException.CODE_NOT_AUTHORIZED, e.getCode());
		}

		// a stored reply that does not parse falls back to the server, whose answer stands
		new AuthenticateRequest("uploader", "secret1", recorder) {
			public boolean runme() { return false; }
			public String fakejson() { return "{}"; }
		}.build(platform).run();
		recorder.ok(AuthenticateResponse.class);

		// a profile picture sent without a content length is kept, and given back from the store, byte for byte
		new AuthenticateRequest("painter", "secret2", ctx, recorder).build(platform).run();
		assertArrayEquals(UploadApi.picture(), recorder.ok(AuthenticateResponse.class).getImageData());
		new AuthenticateRequest(ctx, recorder).build(platform).run();
		assertArrayEquals(UploadApi.picture(), recorder.ok(AuthenticateResponse.class).getImageData());

		// a request given other credentials than the stored ones signs in with them
		new GetIdRequest("uploader", "secret1", ctx, recorder).build(platform).run();
		// The store last held painter, so the user id uploader shows the given credentials were
		// used.
		assertEquals("uploader", recorder.ok(GetIdResponse.class).getUserId());
	}

	@Test
	public void mediaIdLastByteAndPlaylist() throws Exception {
		// Signed in without a context; the token is then handed to each request explicitly.
		new AuthenticateRequest("uploader", "secret1", recorder).build(platform).run();
		String token = recorder.ok(AuthenticateResponse.class).getToken();
		new GetIdRequest(token, recorder).build(platform).run();
		String mediaId = recorder.ok(GetIdResponse.class).getMediaId();

		UploadRequest upload = new UploadRequest(true, false, token, write(folder.newFile(), bytes(1000)), recorder);
		upload.setMediaId(mediaId);
		upload.setBytePos(0);
		// From position 0 with these sizes the server must then report 300 as the last byte, so
		// only the first 300 of the 1000 bytes were sent.
		upload.setChunkSize(300, 1000);
		upload.build(platform).run();
		new GetLastByteRequest(token, mediaId, recorder).build(platform).run();
		assertEquals(300, recorder.ok(GetLastByteResponse.class).getLastByte());

		CreatePlaylistRequest playlist = new CreatePlaylistRequest(token, recorder);
		playlist.setPlaylistName("Holidays");
		playlist.build(platform).run();
		CreatePlaylistResponse created = recorder.ok(CreatePlaylistResponse.class);
		// The playlist url must be the base url, then /solrinex/playlist/, then the new id.
		assertEquals(StandInServer.baseUrl() + "/solrinex/playlist/" + created.getPlaylistId(), created.getPlaylistUrl());
	}

	@Test
	public void uploadOfAWholeFile() throws Exception {
		byte[] data = bytes(2500);
		// Given a username and password the request signs in itself; the last byte must be 2500
		// and the server must hold exactly data.
		new UploadRequest(false, false, "uploader", "secret1", write(folder.newFile("clip.mp4"), data), recorder)
				.build(platform).run();
		UploadResponse response = recorder.ok(UploadResponse.class);
		assertEquals(StandInServer.baseUrl() + "/solrinex/media/" + response.getMediaId(), response.getMediaUrl());
		assertEquals(2500, response.getLastByte());
		assertArrayEquals(data, UploadApi.mediaBytes(response.getMediaId()));
	}

	@Test
	public void managedUploadSendsChunksResumesAndRenewsAnExpiredToken() throws Exception {
		byte[] data = bytes(2500);
		platform.chunkSize = 1000;
		platform.dropUpload = 4;
		Recorder recorder = new Recorder() {
			@Override
			public void onProgress(ProgressUpdate update) {
				super.onProgress(update);
				// The second update is position 1000, after the first chunk, so the next chunk's
				// request is the first to meet an expired token.
				if (progress.size() == 2) {
					UploadApi.expireTokens();
				}
			}
		};
		ManagedUpload upload = new ManagedUploadBuilder(false, "uploader", "secret1", write(folder.newFile(), data),
				recorder).build(platform);
		upload.run();

		UploadResponse response = recorder.ok(UploadResponse.class);
		assertArrayEquals(data, UploadApi.mediaBytes(response.getMediaId()));
		// upload 2 meets the expired token, upload 4 is dropped and resumed after getLastByte
		assertEquals(2, platform.count("/authenticate"));
		// Only one getLastByte call: the expired token is handled by signing in again, not by
		// asking where to resume.
		assertEquals(1, platform.count("/getLastByte"));
		// Two failures: the reply with the expired token and the dropped connection.
		assertEquals(2, upload.getFailedUploadCount());
		// Each position is reported from 0 on; 2000 comes twice because the dropped upload 4
		// resumes from that byte, and 2500 ends the file.
		assertEquals(Arrays.asList(0L, 1000L, 2000L, 2000L, 2500L), recorder.progress);
	}

	@Test
	public void managedUploadPassesThatMoveOnKeepTheirChunkSize() throws Exception {
		byte[] data = bytes(7000);
		platform.chunkSize = 1000;
		platform.dropUpload = 3;
		// Seven chunks plus three drops make ten upload connections: the 3rd, 6th and 9th fail,
		// the upload resumes at 2000, 4000 and 6000, and the 10th sends 6000-7000; failures of [1,
		// 1, 1] means the count was 1 at each drop, not 1, 2, 3.
		new ManagedUploadBuilder(false, "uploader", "secret1", write(folder.newFile(), data), recorder).build(platform).run();
		assertArrayEquals(data, UploadApi.mediaBytes(recorder.ok(UploadResponse.class).getMediaId()));
		// every third upload is dropped: each of the three passes starts two chunks on, so none counts as a failure
		assertEquals(Arrays.asList(1, 1, 1), platform.failures);
	}
}
