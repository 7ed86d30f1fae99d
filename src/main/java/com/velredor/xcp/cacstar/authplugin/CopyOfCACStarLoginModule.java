/*
 * A JAAS login module that takes the user's name, mail and network folder from the callback
 * handler and publishes them to the repository under "AuthUserInfo". It also builds a principal
 * that carries them as attributes. The order is initialize, which stores the subject and handler,
 * then login, which builds the principal and sets loginDone, then commit, which adds the principal
 * to the subject. Abort and logout clear that state, and logout also asks the service on port 8001
 * to log out and polls its status. The login flags and the principal are static, so every instance
 * of the module shares them.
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

public class CopyOfCACStarLoginModule implements LoginModule {

	private Logger logger = Logger.getLogger(CopyOfCACStarLoginModule.class.getName());

	private CallbackHandler handler;
	private Map sharedState;
	@SuppressWarnings("unused")
	private boolean debug = false;
	
	/**
	 * login sets loginDone, commit sets commitDone, and logout resets both, so one instance can
	 * see the result of another instance's login.
	 */
	private static boolean loginDone = false;
	private static boolean commitDone = false;
	
	/**
	 * Created by login and added to the subject by commit; it stays null after abort or logout.
	 */
	private static CACStarPrincipal loginPrincipal;
	
	/**
	 * Filled from the credential callbacks in login and reset to null by initialize.
	 */
	private String userName;
	private String emailAddress;
	private String netFolder;
	
	private Subject subject;

	/**
	 * Constructor for the CACStarLoginModule.
	 */
	public CopyOfCACStarLoginModule() {
		System.out.println("CACStarLoginModule instantiated");
	}

	/**
	 * Check: have we performed a succesful login action.
	 * @return  true if user has performed a succesful login so far.
	 */
	public static boolean isLoggedIn() {
		// Reports the commit flag rather than the login flag, so this is true only between a
		// successful commit and the next logout.
		return commitDone;
	}

	/**
	 * Method abort
	 * @see javax.security.auth.spi.LoginModule#abort()
	 */
	public boolean abort() throws LoginException {
		System.out.println("CACStar Login Module ABORT called");
		// With no pending login there is nothing to undo, and returning false tells JAAS to ignore
		// this module.
		if (!loginDone)
			return false;

		// If login succeeded but commit did not, only the pending principal is dropped; after a
		// commit, a full logout runs, which also clears the repository entry and contacts the
		// service.
		if (!commitDone) {
			loginPrincipal = null;
			loginDone = false;
		} else
			logout();
		return true;
	}

	/**
	 * Method commit
	 * @see javax.security.auth.spi.LoginModule#commit()
	 */
	public boolean commit() throws LoginException {
		System.out.println("CACStar Login Module COMMIT called");
		if (loginDone) {
			// CACStarPrincipal is itself a UniqueIDPrincipal, so a second commit on the same
			// subject returns false and keeps the principal that is already there.
			if (subject.getPrincipals(UniqueIDPrincipal.class).isEmpty()) {
				Set s = subject.getPrincipals();
				s.add(loginPrincipal);
				commitDone = true;
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Method initialize
	 * @see javax.security.auth.spi.LoginModule#initialize(Subject, CallbackHandler, Map, Map)
	 */
	@SuppressWarnings("unchecked")
	public void initialize(
		Subject subject,
		CallbackHandler handler,
		Map sharedState,
		Map options) {

		System.out.println("CACStar Login Module INITALIZE called");
		
		// Calls toString on subject, sharedState and options, so none of them may be null.
		System.out.println("Subject=" + subject.toString() + " sharedState=" + sharedState.toString());
		System.out.println("    " + options.size() + "options=" + options.toString());

		this.subject = subject;
		this.handler = handler;
		this.sharedState = sharedState;
		userName = null;
		emailAddress = null;
		netFolder = null;

		// Debug is switched on only by the exact string "true"; "TRUE" or "yes" leave it false.
		if ("true".equals(options.get("debug")))
			debug = true;
	}

	/**
	 * Method login
	 * @see javax.security.auth.spi.LoginModule#login()
	 */
	public boolean login() throws LoginException {
		System.out.println("CACStar Login Module LOGIN() called");

		// All four callbacks go to the handler in a single handle call; the password callback is
		// built but not included in the array.
		Callback[] callbacks = new Callback[4];
		NameCallback nameCb = new NameCallback("Prompt");
		@SuppressWarnings("unused")
		PasswordCallback passwordCb = new PasswordCallback("password", false);
		CredentialCallback userNameCb = new CredentialCallback("name");
		CredentialCallback mailCb = new CredentialCallback("mail");
		CredentialCallback netFolderCb = new CredentialCallback("netFolder");
		callbacks[0] = nameCb;
		callbacks[1] = userNameCb;
		callbacks[2] = mailCb;
		callbacks[3] = netFolderCb;
		try {
			// Handler failures are rethrown as LoginException with the same message, so the JAAS
			// caller sees a failed login.
			handler.handle(callbacks);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw new LoginException(ioe.getMessage());
		} catch (UnsupportedCallbackException uce) {
			uce.printStackTrace();
			throw new LoginException(uce.getMessage());
		}
		this.userName = userNameCb.getText();
		this.emailAddress = mailCb.getText();
		this.netFolder = netFolderCb.getText();

		// The map is published before the principal is built, and its "name" comes from the
		// NameCallback, not from the "name" credential; logout replaces it with an empty map.
		CACStarRepository r = CACStarRepositoryImpl.getRepository();
		HashMap<String,String> info = new HashMap<String,String>();
		info.put("name", nameCb.getName());
		info.put("mail", emailAddress);
		info.put("netFolder", netFolder);
		r.set("AuthUserInfo", info);
		// The NameCallback's name becomes the principal name, and null is passed as the password.
		return login(nameCb.getName(), null);
	}

	private boolean login(String principalName, char[] passwd) throws LoginException {
		System.out.println("CACStar Login Module LOGIN(" + principalName + ") called");
		UserData u = new UserData();
		u.setInfo("userName", this.userName);
		// Empty strings are left out, so with mail "" the principal gets no emailAddress attribute
		// at all.
		if (emailAddress.length()>0) u.setInfo("emailAddress", this.emailAddress);
		if (netFolder.length()>0) u.setInfo("homeDirectory", this.netFolder);
		loginPrincipal = new CACStarPrincipal(principalName, u);
		loginDone = true;
		return true;
	}

	/**
	 * @see javax.security.auth.spi.LoginModule#logout()
	 */
	public boolean logout() throws LoginException {
		// Local state is cleared before any network call, so the module counts as logged out even
		// if the service cannot be reached.
		loginDone = false;
		commitDone = false;

		loginPrincipal = null;
		
		String status;
		boolean promptShown = false;

		CACStarRepositoryImpl.getRepository().set("AuthUserInfo", new HashMap<String,String>());
		
		// a missing status reply counts as "not prompting", so the logout is still sent
		try {
			status = AjaxConnector.request("http://" + CACStarLogger.HOST + ":8001/WebContent/scripts/doActionExt.php","text/plain;charset=utf-8",null,"{\"method\":\"CACStarStatus\"}");
			promptShown = status.contains("PromptMsg");
		}catch(Exception ex){}
		// The logout request is sent only when the status reply lacks "PromptMsg".
		if(!promptShown){
			try{
				AjaxConnector.request("http://" + CACStarLogger.HOST + ":8001/WebContent/scripts/doActionExt.php","text/plain;charset=utf-8",null,"{\"method\":\"CACStarLogout\"}");
				// Status is polled with no delay until the reply is null or no longer contains
				// "authenticated"; a failed request returns null, which ends the loop.
				do{
					status = AjaxConnector.request("http://" + CACStarLogger.HOST + ":8001/WebContent/scripts/doActionExt.php","text/plain;charset=utf-8",null,"{\"method\":\"CACStarStatus\"}");
				}while(status!=null && status.contains("authenticated"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

// INNER CLASS EXT. CLASSES

	static class CACStarPrincipal implements UniqueIDPrincipal, AttributePrincipal {

		/**
		 * The name is returned by getName; attr is filled once, in the constructor.
		 */
		private String name;
		private Map attr;

		/**
		 * Constructor for CACStarPrincipal.
		 */
		public CACStarPrincipal(String n) {
			System.out.println("CACStarPrincipal(" + n + ") called");
			this.name = n;
			attr = new HashMap();
		}

		/**
		 * Constructor for CACStarPrincipal.
		 */
		public CACStarPrincipal(String n, UserData u) {
			System.out.println("CACStarPrincipal(" + n + ", userData) called");
			System.out.println("    UserData=" + u.getInfo("userName").toString());
			this.name = n;
			attr = new HashMap();
			
			// userName is always stored, even when it is null; the other keys are stored only when
			// UserData holds a value for them.
			attr.put("userName", u.getInfo("userName"));
			if (u.getInfo("emailAddress") != null)
				attr.put("emailAddress", u.getInfo("emailAddress"));
			if (u.getInfo("homeDirectory") != null)
				attr.put("homeDirectory", u.getInfo("homeDirectory"));
			if (u.getInfo("networkRealm") != null)
				attr.put("networkRealm", u.getInfo("networkRealm"));
		}

		/**
		 * @see java.security.Principal#getName()
		 */
		public String getName() {
			System.out.println("CACStarPrincipal returning name: " + this.name);
			return this.name;
		}
		
		/**
		 * @see jp.co.fujixerox.xcp.security.principal.AttributePrincipal#getAttribute()
		 */
		public Map getAttribute() {
			System.out.println("CACStarPrincipal returning attributes.");
			// Callers get a read-only view, so they cannot change the principal's attributes.
			return Collections.unmodifiableMap(attr);
		}
	}

}
