package com.velredor.xcp.cacstar.authplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import jp.co.fujixerox.xcp.security.action.ActionException;

import org.junit.Before;
import org.junit.Test;

import device.Device;
import station.Station;

public class CACStarActionsTest {

	/**
	 * Device.start returns at once when its actions field is already set, so the provider and
	 * factories are installed once per JVM and shared by every test here.
	 */
	@Before
	public void start() throws Exception {
		Device.start();
	}

	/**
	 * A type the factory does not know gives null from getAction, so calling this with such a type
	 * throws NullPointerException instead of failing an assertion.
	 */
	private Map execute(String type, Map info) throws Exception {
		return Device.actions.getAction(type, info).execute();
	}

	@Test
	public void getAuthInfoAnswersWhatSetAuthInfoStored() throws Exception {
		Map info = new HashMap();
		info.put("name", "alice");
		info.put("mail", "alice@example.org");
		// The Java literal is two backslashes, srv, one backslash, alice.
		info.put("netFolder", "\\\\srv\\alice");
		assertEquals("true", execute("setAuthInfo", info).get("result"));

		Map result = execute("getAuthInfo", new HashMap());
		assertEquals("alice", result.get("name"));
		assertEquals("alice@example.org", result.get("mail"));
		assertEquals("\\\\srv\\alice", result.get("netFolder"));
		assertEquals("true", result.get("result"));
	}

	@Test
	public void getAuthInfoWithNothingCachedAnswersAnEmptyName() throws Exception {
		// The repository outlives each test, so this clears anything an earlier test stored; with
		// nothing cached the action still reports result true and an empty name rather than null.
		CACStarRepositoryImpl.getRepository().set(CACStarRepository.AUTHUSERINFO, null);
		Map result = execute("getAuthInfo", new HashMap());
		assertEquals("", result.get("name"));
		assertEquals("true", result.get("result"));
	}

	@Test
	public void unknownTypesAreRefused() throws Exception {
		// The factory answers an unknown type with null, while each action class built directly
		// with a type other than its own throws ActionException.
		assertNull(Device.actions.getAction("reboot", new HashMap()));
		try {
			new CACStarAuthGetInfoActionImpl("setAuthInfo", new HashMap());
			fail("getAuthInfo built with another type");
		} catch (ActionException e) {
		}
		try {
			new CACStarAuthSetInfoActionImpl("getAuthInfo", new HashMap());
			fail("setAuthInfo built with another type");
		} catch (ActionException e) {
		}
		try {
			new CACStarConnectionStatusActionImpl("getAuthInfo", new HashMap());
			fail("connectionStatus built with another type");
		} catch (ActionException e) {
		}
	}

	@Test
	public void connectionStatusFollowsTheStation() throws Exception {
		Map result = execute("connectionStatus", new HashMap());
		assertEquals("false", result.get("connected"));
		assertEquals("false", result.get("result"));
		assertEquals("false", result.get("PromptMsg"));

		Station.start("alice");
		result = execute("connectionStatus", new HashMap());
		assertEquals("true", result.get("connected"));
		assertEquals("true", result.get("result"));
		assertEquals("false", result.get("PromptMsg"));

		// The station's server keeps running with no user, so connected stays true while PromptMsg
		// turns true.
		Station.user = null;
		result = execute("connectionStatus", new HashMap());
		assertEquals("true", result.get("connected"));
		assertEquals("true", result.get("PromptMsg"));
	}
}
