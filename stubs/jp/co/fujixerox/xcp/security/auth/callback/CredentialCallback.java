// Stand-in for the device platform's API (Fuji Xerox XCP), which no registry serves: only the members that the plug-in and the device stand-in call.
package jp.co.fujixerox.xcp.security.auth.callback;

import javax.security.auth.callback.Callback;

public class CredentialCallback implements Callback {

	private String prompt;
	private String text;

	public CredentialCallback(String prompt) {
		this.prompt = prompt;
	}

	public String getPrompt() {
		return prompt;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
