/*
 * Tests ResourceDownloader end to end against a local HTTP server that serves in-memory zip
 * archives looked up by request path. The test class is its own listener, so messages, total and
 * progress land in fields that the assertions read afterwards. Before each test a server starts on
 * a free port and the archives are registered; download builds the URL from that port and writes
 * into a fresh temporary root path; after each test the server stops.
 */
package com.welberex.montezumahd.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.welberex.montezumapartner.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The test plays the downloader's caller: it hands in the listener and serves the archives. */
@RunWith(RobolectricTestRunner.class)
public class ResourceDownloaderTest implements ResourceDownloader.DownloadListener
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	private final Map<String, byte[]> served = new HashMap<String, byte[]>();
	private final List<String> messages = new ArrayList<String>();
	private HttpServer server;
	private String rootPath;
	private int total;
	private int progress;
	/**
	 * When set, the first progress callback cancels the singleton downloader, so the cancel
	 * arrives while the transfer is still running.
	 */
	private boolean cancelOnProgress;

	public void updateMessage(int messageId, String message)
	{
		// Each message is stored as "id text" so a test can compare the whole ordered sequence,
		// ids included.
		messages.add(messageId + " " + message);
	}

	public void updateProgress(int taskId, int progress)
	{
		this.progress = progress;
		if (cancelOnProgress)
			ResourceDownloader.getInstance().cancel();
	}

	public void setTotal(int total)
	{
		this.total = total;
	}

	private static byte[] zip(String name, String text) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// Every archive starts with the same valid entry, so in slip.zip a normal entry comes
		// before the escaping one.
		zip.putNextEntry(new ZipEntry("sub/b.txt"));
		zip.write("beta".getBytes());
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes());
		zip.close();
		return bytes.toByteArray();
	}

	@Before
	public void serve() throws IOException
	{
		rootPath = folder.getRoot() + "/res/";
		// Port 0 lets the system choose a free port; download reads the real port back from
		// getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = served.get(exchange.getRequestURI().getPath());
			// A length of -1 sends no body, which is what the 404 case needs; a 200 declares the
			// exact byte count.
			exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
			if (body != null)
			{
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
			exchange.close();
		});
		server.start();
		// Keys include the leading slash because they are matched against the request URI path.
		served.put("/data.zip", zip("a.txt", "alpha"));
		served.put("/slip.zip", zip("../x", "outside"));
	}

	@After
	public void stop()
	{
		server.stop(0);
	}

	private boolean download(String name)
	{
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
		return ResourceDownloader.getInstance().downloadResource(url, rootPath, name, this, context);
	}

	@Test
	public void downloadsAndUnpacksIntoTheRootPath() throws IOException
	{
		assertTrue(download("data.zip"));

		int length = served.get("/data.zip").length;
		// The archive itself stays in the root path after unpacking, byte for byte the size
		// served.
		assertEquals(length, new File(rootPath + "data.zip").length());
		assertEquals("alpha", new String(Files.readAllBytes(new File(rootPath + "a.txt").toPath())));
		assertEquals("beta", new String(Files.readAllBytes(new File(rootPath + "sub/b.txt").toPath())));
		// Total and final progress both equal the archive length, so progress is counted in bytes.
		assertEquals(length, total);
		assertEquals(length, progress);
		assertEquals(Arrays.asList("0 " + context.getString(R.string.connecting_string),
				"0 " + context.getString(R.string.download_string),
				"1 " + context.getString(R.string.unpack_string)), messages);
		// Listing /proc/self/fd shows the process's open descriptors; none may point into the
		// temporary folder, so every stream must be closed.
		for (File open : new File("/proc/self/fd").listFiles())
			assertFalse(open.getCanonicalPath().startsWith(folder.getRoot().getCanonicalPath()));
	}

	@Test
	public void anExistingFileIsKept() throws IOException
	{
		new File(rootPath).mkdirs();
		Files.write(new File(rootPath + "data.zip").toPath(), "old".getBytes());

		// A file already at the target name makes the call return false and leaves that file's
		// content unchanged.
		assertFalse(download("data.zip"));
		assertEquals("old", new String(Files.readAllBytes(new File(rootPath + "data.zip").toPath())));
	}

	@Test
	public void aFailedDownloadDeletesTheRootPath()
	{
		assertFalse(download("missing.zip"));
		assertFalse(new File(rootPath).exists());
	}

	@Test
	public void anEntryOutsideTheRootPathStopsTheUnpack()
	{
		assertFalse(download("slip.zip"));
		// With rootPath ending in res/, "../x" would land beside res inside the temporary folder,
		// and that file must not appear.
		assertFalse(new File(rootPath + "../x").exists());
	}

	@Test
	public void aCancelDuringTheDownloadDeletesTheRootPath()
	{
		cancelOnProgress = true;
		assertFalse(download("data.zip"));
		assertFalse(new File(rootPath).exists());
	}
}
