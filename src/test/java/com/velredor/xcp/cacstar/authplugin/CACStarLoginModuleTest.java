/*
 * Drives the login module through the JAAS LoginContext that Device.login builds, whose callback
 * handler answers the name, mail and netFolder prompts. The tests read the committed
 * AttributePrincipal, the repository's AUTHUSERINFO cache and the static
 * CACStarLoginModule.isLoggedIn flag. Logout goes through Device.context, the context of the
 * latest login, and its effect on the station shows in Station.user.
 */
package com.velredor.xcp.cacstar.authplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import jp.co.fujixerox.xcp.security.principal.AttributePrincipal;
import jp.co.fujixerox.xcp.security.principal.UniqueIDPrincipal;

import org.junit.Before;
import org.junit.Test;

import device.Device;
import station.Station;

public class CACStarLoginModuleTest {

	@Before
	public void start() throws Exception {
		Device.start();
	}

	/**
	 * Takes the first AttributePrincipal in the subject; if commit added none, next throws
	 * NoSuchElementException.
	 */
	private Map attributes(Subject subject) {
		AttributePrincipal p = (AttributePrincipal) subject.getPrincipals(AttributePrincipal.class).iterator().next();
		return p.getAttribute();
	}

	@Test
	public void loginCommitsThePrincipalAndCachesTheInfo() throws Exception {
		Subject subject = Device.login(new Subject(), "alice", "alice@example.org", "\\\\srv\\alice");
		assertEquals("alice", subject.getPrincipals().iterator().next().getName());
		Map attr = attributes(subject);
		assertEquals("alice", attr.get("userName"));
		assertEquals("alice@example.org", attr.get("emailAddress"));
		assertEquals("\\\\srv\\alice", attr.get("homeDirectory"));
		assertTrue(CACStarLoginModule.isLoggedIn());
		Map cached = (Map) CACStarRepositoryImpl.getRepository().get(CACStarRepository.AUTHUSERINFO);
		assertEquals("alice", cached.get("name"));
		assertEquals("alice@example.org", cached.get("mail"));
	}

	@Test
	public void emptyMailAndFolderGiveNoAttributes() throws Exception {
		// Empty mail and folder strings leave those keys out of the attribute map instead of
		// storing empty values.
		Map attr = attributes(Device.login(new Subject(), "bob", "", ""));
		assertEquals("bob", attr.get("userName"));
		assertFalse(attr.containsKey("emailAddress"));
		assertFalse(attr.containsKey("homeDirectory"));
	}

	@Test
	public void commitIsRefusedWhenTheSubjectHoldsAUniqueID() throws Exception {
		Subject subject = new Subject();
		// A subject that already holds a UniqueIDPrincipal makes commit throw LoginException; the
		// subject keeps only that one principal and isLoggedIn stays false.
		subject.getPrincipals().add(new UniqueIDPrincipal() {
			public String getName() {
				return "someone";
			}
		});
		try {
			Device.login(subject, "alice", "", "");
			fail("commit was not refused");
		} catch (LoginException e) {
		}
		assertEquals(1, subject.getPrincipals().size());
		assertFalse(CACStarLoginModule.isLoggedIn());
	}

	/**
	 * The module ignores logout, so LoginContext.logout throws with the message for all modules
	 * ignored; callers still check the module's side effects on the station and the login flag.
	 */
	private void logout() {
		try {
			Device.context.logout();
			fail("logout is ignored by the module");
		} catch (LoginException e) {
			assertEquals("Login Failure: all modules ignored", e.getMessage());
		}
	}

	@Test
	public void logoutEndsTheStationSession() throws Exception {
		Station.start("alice");
		Device.login(new Subject(), "alice", "", "");
		logout();
		assertNull(Station.user);
		assertFalse(CACStarLoginModule.isLoggedIn());
		// a second logout finds nothing cached
		logout();
	}

	@Test
	public void logoutOfTheWorkerLeavesTheStationAlone() throws Exception {
		Station.start("alice");
		// Logging out as CACStarWorker leaves Station.user set, whereas the same steps as alice
		// clear it.
		Device.login(new Subject(), "CACStarWorker", "", "");
		logout();
		assertEquals("alice", Station.user);
	}
}
