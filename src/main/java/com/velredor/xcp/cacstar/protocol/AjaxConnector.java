/*
 * Sends a single HTTP POST with the given body and content type, an optional SOAPAction header and
 * a fixed X-FX-Authorization header. It logs each step through CACStarLogger and returns the reply
 * body, or null when the request fails or the status is not 2xx.
 */
package com.velredor.xcp.cacstar.protocol;

import com.velredor.xcp.cacstar.authplugin.CACStarLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AjaxConnector {

	public final static String request(String ajaxURL, String contentType, String soapAction, String body) throws IOException{
		String output = null;
		try{
			int responseCode = 0;
			// The body is encoded first so that Content-Length counts bytes, not characters; for
			// example, "é" is one character but two bytes. A null body throws here, the catch
			// below handles it, and null is returned.
			byte[] bytes = body.getBytes("UTF-8");
//									        create connection
	        URL url = new URL(ajaxURL);
	        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
	        connection.setDoOutput(true);
	        connection.setDoInput(true);
	        CACStarLogger.send("sending AJAX request: " + body);
	        connection.setRequestMethod("POST");
	        connection.setRequestProperty("Content-Type", contentType);
	        connection.setRequestProperty("Content-Length", Integer.toString(bytes.length));
	        if(soapAction!=null)
	        	connection.setRequestProperty("SOAPAction", soapAction);
	        connection.setRequestProperty("X-FX-Authorization", "panel");
//									        send request
	        connection.getOutputStream().write(bytes);
//									        receive response
	        responseCode = connection.getResponseCode();
	        
	        CACStarLogger.send("AJAX responseCode=" + Integer.toString(responseCode) + 
											": resp = " + connection.getResponseMessage());
	        // Integer division keeps only the status class: 204 gives 2 and the body is read,
	        // while 404 gives 4 and output stays null.
	        if( (responseCode/100) == 2 ) {
	            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	            StringBuffer   sb = new StringBuffer();
	            String         line;
	            while ((line = br.readLine()) != null) {
	                // readLine drops line breaks, so a reply of several lines comes back as one
	                // joined string.
	                sb.append(line);
	            }
	            output =  sb.toString();
	            CACStarLogger.send("AJAX response data = " + output);
	            br.close();
	        }
		}catch(Exception ex){
			// Every failure is logged and swallowed, so callers get null instead of an exception.
			CACStarLogger.send("AJAX send exception: " + ex.getMessage());
		}
        return output;
	}
}
