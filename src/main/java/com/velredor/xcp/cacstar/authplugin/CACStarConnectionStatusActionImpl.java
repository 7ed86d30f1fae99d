/*
 * Implements the connectionStatus action, which posts a CACStarQuickStatus request to the web
 * script on port 8001 at CACStarLogger.HOST. The reply becomes three string flags: result and
 * connected say whether a 2xx response arrived, and PromptMsg says whether the body contains that
 * word. Any failure sets all three to false.
 */
package com.velredor.xcp.cacstar.authplugin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import jp.co.fujixerox.xcp.security.action.Action;
import jp.co.fujixerox.xcp.security.action.ActionException;

public class CACStarConnectionStatusActionImpl implements Action {
	public static final String TYPE = "connectionStatus";

	public static final int ENTRY_ERROR = -100;
	public static final int OTHER_ERROR = -200;

	private String actionType;
	private Map args;
	public CACStarConnectionStatusActionImpl(String actionType, Map args)
			throws ActionException {
		if (!actionType.equals(CACStarConnectionStatusActionImpl.TYPE))
			throw new ActionException("Type missmatch" + actionType,
					OTHER_ERROR);

		this.actionType = actionType;
		this.args = args;
		System.out.println("connectionStatus action created.");
	}

	/**
	 * The inner catch takes every exception from the HTTP exchange, so the outer catch only sees a
	 * failure while creating the map. That is why resultMap can still be null there, and why null
	 * is returned in that case.
	 */
	public Map execute() throws ActionException {
		Map resultMap = null;
		
		try {
			resultMap = new HashMap();

			try {
		        String httpURL = "http://" + CACStarLogger.HOST + ":8001/WebContent/scripts/doActionExt.php";
				String postString = "{\"method\":\"CACStarQuickStatus\"}";
		        // Content-Length must be the byte count of this UTF-8 encoding. The body is plain
		        // ASCII, so it equals the string length.
		        byte[] postData = postString.getBytes("UTF-8");
			    HttpURLConnection conn = (HttpURLConnection)(new URL(httpURL)).openConnection();
			    conn.setDoOutput(true);
			    conn.setDoInput(true);
			    conn.setRequestMethod("POST");
			    conn.setRequestProperty("Content-Type", "text/plain;charset=utf-8");
			    conn.setRequestProperty("Content-Length", Integer.toString(postData.length));
			    OutputStream out = conn.getOutputStream();
			    out.write(postData);

			    // Integer division groups status codes by hundreds. For example, 200 and 204 give
			    // 2 and count as connected, while 301 gives 3 and 500 gives 5, so every flag is
			    // false. The body lines are joined without separators before the PromptMsg search.
			    if ((conn.getResponseCode() / 100) == 2) {
			    	BufferedReader rd = new BufferedReader( new InputStreamReader( conn.getInputStream()));
					StringBuffer result = new StringBuffer();
					String line;
					while ((line = rd.readLine()) != null) {
			            result.append(line);
			        }
					rd.close();

					if (result.toString().contains("PromptMsg"))
			        {
			        	resultMap.put("PromptMsg", "true");
			        }
			        else
			        {
			            resultMap.put("PromptMsg", "false");
			        }
					resultMap.put("result", "true");
					resultMap.put("connected", "true");
			    } else {
					resultMap.put("result", "false");
					resultMap.put("connected", "false");
			    	resultMap.put("PromptMsg", "false");
			    }
			} catch (Exception e) {
				resultMap.put("result", "false");
				resultMap.put("connected", "false");
				resultMap.put("PromptMsg", "false");
			}
		}catch(Exception e){
			if (resultMap != null) {
				resultMap.put("result", "false");
				resultMap.put("connected", "false");
				resultMap.put("PromptMsg", "false");
			}
			System.out.println("connectionStatus exception: " + e.getMessage());
		}

		return resultMap;
	}
}
