package com.qf365.Eenterprise_qy00011;

import static org.junit.Assert.*;

import com.qf365.quhb.interfaces.InterFaceTools;
import com.zalrafen.json.JsonResponse;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ConnectException;

public class InterfaceTest extends AppTest {
	static final String ID = "11111";

	static String first(JsonResponse response, String key) {
		assertEquals(response.getRet_desp(), "0", response.getRet_code());
		return response.getBodylist().get(0).get(key);
	}

	@Test
	public void J20_interfaceCalls() throws Exception {
		assertEquals("0", first(InterFaceTools.QUERY_QIYEXINXI(ID), "ISOK"));
		assertEquals("Try the Example Valve app: http://www.example.com/app", first(InterFaceTools.QUERY_SMS(ID), "QSMS"));
		assertTrue(first(InterFaceTools.QUERY_DESP(ID), "QDESP").startsWith("Example Valve"));
		assertEquals("100080", first(InterFaceTools.CONTACT_US(ID), "QPOST"));
		assertEquals("5", first(InterFaceTools.QUERY_TUISONG(ID), "QID"));
		assertEquals(5, InterFaceTools.QUERY_MOKUAI_TITLE(ID).getBodylist().size());
		assertEquals("112", first(InterFaceTools.QUERY_MOKUAI_LIST(ID, "qydt", 1, 10), "QID"));
		assertEquals(2, InterFaceTools.QUERY_MOKUAI_LIST(ID, "qydt", 2, 10).getBodylist().size());
		// Page 2 of ten rows held only two, so the module has twelve rows; page 3 lies past the
		// end and is answered with RET_CODE 3, as are the search without hits and the unknown item
		// 999.
		assertEquals("3", InterFaceTools.QUERY_MOKUAI_LIST(ID, "qydt", 3, 10).getRet_code());
		assertEquals("502", first(InterFaceTools.SEARCH_MOKUAI_LIST(ID, "product", 1, 10), "QID"));
		assertEquals("3", InterFaceTools.SEARCH_MOKUAI_LIST(ID, "zebra", 1, 10).getRet_code());
		assertEquals("New product line announced", first(InterFaceTools.QUERY_MOKUAI(ID, "qydt", 103L), "QTITLE"));
		assertEquals("3", InterFaceTools.QUERY_MOKUAI(ID, "qydt", 999L).getRet_code());
		assertEquals("0", InterFaceTools.USER_FEEDBACK(ID, "J20 feedback text").getRet_code());
		assertTrue(server.feedback().contains("J20 feedback text"));
		assertEquals("http://localhost:8080/download/app.apk", first(InterFaceTools.UPDATE_VERSION(ID, "1.0", "A"), "QURL"));
		assertEquals("4", InterFaceTools.UPDATE_VERSION(ID, "1.2", "A").getRet_code());
		// A client id the server does not know gives RET_CODE 2.
		assertEquals("2", InterFaceTools.QUERY_SMS("99999").getRet_code());
	}

	@Test
	public void J21_commandLine() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Output is kept only from the thread running this test, so prints from other threads
		// cannot add to the three lines counted below.
		final Thread me = Thread.currentThread();
		// Only this thread's output: screens of earlier tests may still print.
		System.setOut(new PrintStream(out, true, "UTF-8") {
			@Override
			public void write(byte[] buf, int off, int len) {
				if (Thread.currentThread() == me)
					super.write(buf, off, len);
			}
		});
		try {
			com.zalrafen.client.test.Test.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		String[] lines = out.toString("UTF-8").split("\n");
		assertEquals(3, lines.length);
		assertEquals("0", lines[0]);
		assertTrue(lines[2].contains("QURL=http://localhost:8080/download/app.apk"));

		// With nothing listening, the refused connection must come out of main as a
		// ConnectException.
		online(false);
		try {
			com.zalrafen.client.test.Test.main(new String[0]);
			fail();
		} catch (ConnectException e) {
		}
	}
}
