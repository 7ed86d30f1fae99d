/*
 * Login module that the platform runs for the CACStarLoginModule entry. login gathers a name, mail
 * and network folder through callbacks, caches them in the shared repository and builds a
 * CACStarPrincipal that carries them as attributes. commit adds that principal to the subject, and
 * abort and logout undo the work. Progress is kept in static fields, so all instances share one
 * login state, which isLoggedIn reports. logout also asks the station's web script to log out,
 * then polls it until the reply no longer mentions authenticated.
 */
package com.velredor.xcp.cacstar.authplugin;

import com.velredor.xcp.cacstar.protocol.AjaxConnector;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import jp.co.fujixerox.xcp.security.auth.callback.CredentialCallback;
import jp.co.fujixerox.xcp.security.principal.AttributePrincipal;
import jp.co.fujixerox.xcp.security.principal.UniqueIDPrincipal;

public class CACStarLoginModule implements LoginModule {

	public CACStarLoginModule() {
        System.out.println("CACStarLoginModule instantiated" );
    }
	
	private Logger logger = Logger.getLogger(CACStarLoginModule.class.getName());

	private Subject subject;
	private CallbackHandler handler;
	private Map sharedState;
	private boolean debug = false;

	/**
	 * These three fields are static, so commit on one instance uses the principal from the latest
	 * login on any instance.
	 */
	private static boolean loginDone = false;
	private static boolean commitDone = false;
	private static CACStarPrincipal loginPrincipal = null;
	private String userName;
	private String emailAddress;
	private String netFolder;

	/**
	 * If nothing is logged in, abort returns false. An uncommitted login just drops the principal.
	 * A committed login is undone through logout, which also contacts the station.
	 */
	public boolean abort() throws LoginException {
        System.out.println("CACStar Login Module ABORT called" );
		if (!loginDone)
			return false;
		else if (!commitDone) {
			loginPrincipal = null;
			loginDone = false;
			return true;
		} else {
			logout();
			return true;
		}
	}

	/**
	 * Returns false without adding anything when the subject already carries a UniqueIDPrincipal.
	 * In that case commitDone stays false and isLoggedIn reports false.
	 */
	public boolean commit() throws LoginException {
        System.out.println("CACStar Login Module COMMIT called" );
		if (!loginDone)
			return false;
		else {
			// add the login principal unless a UniqueIDPrincipal is already present
			Set principals = subject.getPrincipals(UniqueIDPrincipal.class);
			if (!principals.isEmpty())
				return false;
			subject.getPrincipals().add(loginPrincipal);
			commitDone = true;
			return true;
		}
	}

	/**
	 * Both subject and sharedState must be non-null, because toString is called on them. debug
	 * turns on only for the exact string "true".
	 */
	@SuppressWarnings("unchecked")
	public void initialize(Subject subject, CallbackHandler handler,
			Map sharedState, Map options) {
        System.out.println("CACStar Login Module INITALIZE called" );
        System.out.println("Subject=" + subject.toString() + " sharedState=" + sharedState.toString() );
        System.out.println("    " + options.size() + "options=" + options.toString());
		this.subject = subject;
		this.handler = handler;
		this.sharedState = sharedState;
		userName = null;
		emailAddress = null;
		netFolder = null;

		if ("true".equals(options.get("debug")))
			debug = true;
	}

	/**
	 * An IOException or UnsupportedCallbackException from the handler becomes a LoginException, so
	 * nothing is cached and no principal is built.
	 */
	public boolean login() throws LoginException {
        System.out.println("CACStar Login Module LOGIN() called" );
		NameCallback namecb = new NameCallback("Prompt");
		PasswordCallback passcb = new PasswordCallback("password", false);
		CredentialCallback namecred = new CredentialCallback("name");
		CredentialCallback mailcred = new CredentialCallback("mail");
		CredentialCallback folder = new CredentialCallback("netFolder");
		Callback callbacks[] = { namecb, namecred, mailcred, folder };

		try {
			handler.handle(callbacks);
		} catch (IOException e) {
			e.printStackTrace();
			throw new LoginException(e.getMessage());
		} catch (UnsupportedCallbackException e) {
			e.printStackTrace();
			throw new LoginException(e.getMessage());
		}

		userName = namecred.getText();
		emailAddress = mailcred.getText();
		netFolder = folder.getText();

        // cache these attributes in the repository
        CACStarRepository repo = CACStarRepositoryImpl.getRepository();
		// The cached name comes from the NameCallback, while the principal's userName attribute
		// comes from the name credential, so the two can differ.
		HashMap map = new HashMap();
        map.put("name", namecb.getName());
        map.put("mail", emailAddress);
        map.put("netFolder", netFolder);
        repo.set(CACStarRepository.AUTHUSERINFO, map);

        return login(namecb.getName(), null);
	}

	/**
	 * Always returns true once the principal is built. The mail and folder texts must be non-null,
	 * because length is called on them, and each is added only when non-empty. For example, mail
	 * "" and folder "h" give the attributes userName and homeDirectory only.
	 */
	private boolean login(String username, char[] password)
			throws LoginException {
        System.out.println("CACStar Login Module LOGIN(" + username + ") called" );

        UserData userData = new UserData();
        userData.setInfo("userName", userName);
        if (0 < emailAddress.length()) {
        	userData.setInfo("emailAddress", emailAddress);
        }
        if (0 < netFolder.length()) {
        	userData.setInfo("homeDirectory", netFolder);
        }
    	loginPrincipal = new CACStarPrincipal(username, userData);

		loginDone = true;
		return true;
	}

	/**
	 * Clears the shared login state first, then caches an empty map, so later getAuthInfo calls
	 * return no name. The station is told to log out unless the cached name was CACStarWorker or a
	 * CACStarStatus reply contains PromptMsg. A failed status request leaves that decision
	 * unchanged. Whenever it completes, the method returns false.
	 */
	public boolean logout() throws LoginException {
		boolean needsLogout = true;
		// update the login status
		loginDone = false;
		commitDone = false;
		loginPrincipal = null;

		CACStarRepository repo = CACStarRepositoryImpl.getRepository();

		// Get user name from auth info.  If name is CACStarWorker, then the user is not logged in.
        HashMap map = (HashMap)repo.get(CACStarRepository.AUTHUSERINFO);
        repo.set(CACStarRepository.AUTHUSERINFO, new HashMap());
        if (map != null && "CACStarWorker".equals(map.get("name"))) {
        	needsLogout = false;
        }

		// get the current status from the smart card station
        try {
	        String httpURL = "http://" + CACStarLogger.HOST + ":8001/WebContent/scripts/doActionExt.php";
			String postString = "{\"method\":\"CACStarStatus\"}";
		    String response = AjaxConnector.request(httpURL, "text/plain;charset=utf-8", null, postString);

		    if (response.contains("PromptMsg")) {
		    	// a prompt message means no user is authenticated, so no logout is needed
		    	needsLogout = false;
			}
        } catch(Exception e) {
        }

        if (needsLogout) {
        	// send a logout command
	        try {
	        	String httpURL = "http://" + CACStarLogger.HOST + ":8001/WebContent/scripts/doActionExt.php";
				String postString = "{\"method\":\"CACStarLogout\"}";
				String response = AjaxConnector.request(httpURL, "text/plain;charset=utf-8", null, postString);
				// since we logged out, poll the status until no longer authenticated
				do {
					httpURL = "http://" + CACStarLogger.HOST + ":8001/WebContent/scripts/doActionExt.php";
					postString = "{\"method\":\"CACStarStatus\"}";

					response = AjaxConnector.request(httpURL, "text/plain;charset=utf-8", null,
									postString);
					if (response == null) break;
				} while(response.contains("authenticated"));
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
		return false;
	}

	/**
	 * True only between a successful commit and the next abort or logout, on any instance.
	 */
	public static boolean isLoggedIn() {
		return commitDone;
	}

	/**
	 * Principal holding a name and an attribute map. commit looks for it as a UniqueIDPrincipal,
	 * and it also serves as an AttributePrincipal. The two-argument constructor always copies
	 * userName, which must be non-null because it is printed with toString. It copies
	 * emailAddress, homeDirectory and networkRealm only when they are present.
	 */
	static class CACStarPrincipal implements UniqueIDPrincipal, AttributePrincipal {

		private String name;
		private Map attr;

		public CACStarPrincipal(String name) {
	        System.out.println("CACStarPrincipal(" + name + ") called" );
			this.name = name;
			this.attr = new HashMap();
		}

		public CACStarPrincipal(String name, UserData data) {
	        System.out.println("CACStarPrincipal(" + name + ", userData) called" );
            System.out.println("    UserData=" + data.getInfo("userName").toString());

			this.name = name;
			this.attr = new HashMap();
			attr.put("userName", data.getInfo("userName"));
            if (data.getInfo("emailAddress") != null) {
            	attr.put("emailAddress", data.getInfo("emailAddress"));
            }
            if (data.getInfo("homeDirectory") != null) {
            	attr.put("homeDirectory", data.getInfo("homeDirectory"));
            }
            if (data.getInfo("networkRealm") != null) {
            	attr.put("networkRealm", data.getInfo("networkRealm"));
            }
		}

		public String getName() {
            System.out.println("CACStarPrincipal returning name: " + name);
			return name;
		}

		/**
		 * Returns a read-only view, so callers cannot change the attributes.
		 */
		@SuppressWarnings("unchecked")
		public Map getAttribute() {
            System.out.println("CACStarPrincipal returning attributes.");
            return Collections.unmodifiableMap(attr);
		}

	}
}
