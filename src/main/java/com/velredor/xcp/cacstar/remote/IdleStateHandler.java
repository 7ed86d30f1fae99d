/*
 * Handles packets that the command thread reads while it is idle. An ACK packet is answered with a
 * plain ACK. A LOGOUT packet is acted on only when CACStarLoginModule reports a logged-in user. In
 * that case it posts a SOAP Logout envelope to the local management endpoint through AjaxConnector
 * and returns the endpoint string joined to the response body in an ACK. Every other type, and a
 * LOGOUT with nobody logged in, gets no reply at all.
 */
package com.velredor.xcp.cacstar.remote;

import com.velredor.xcp.cacstar.authplugin.CACStarLoginModule;
import com.velredor.xcp.cacstar.protocol.AjaxConnector;
import com.velredor.xcp.cacstar.protocol.CACStarPacket;

import java.io.IOException;

public class IdleStateHandler implements StateHandler {
    private static final String LOCALACCESS = "http://127.0.0.1:8001/xcp/rpc/";
    private static final String CACSTARACCESS = "http://172.19.10.1:8001/WebContent/scripts/";
    private static final String LOGOUT = "logout";
    private static final String CONTENT_TYPE_TEXT = "text/plain;charset=utf-8";
    private static final String CONTENT_TYPE_APPLICATION = "application/x-www-form-urlencoded";
    private static final String CONTENT_TYPE_XML = "text/xml; charset=utf-8";

    private static final String SSMI_LOCAL_ENDPOINT = "http://127.0.0.1/ssm/Management/Local";
    /**
     * SOAP 1.1 envelope with an empty Logout body, sent with CONTENT_TYPE_XML and the SOAPAction
     * below.
     */
    private static final String SSMI_LOGOUT = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
        "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
        "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
        "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" +
        "<Logout xmlns=\"http://www.fujixerox.co.jp/2009/01/ssm/management/local\">" +
        "</Logout></soap:Body></soap:Envelope>";
    /**
     * The value keeps its surrounding double quotes, as the SOAP 1.1 HTTP binding writes
     * SOAPAction.
     */
    private static final String SSMI_LOGOUT_SOAPACTION =
        "\"http://www.fujixerox.co.jp/2009/01/ssm/management/local#Logout\"";

    private static final String SMI_STATCFG_ENDPOINT = "http://localhost:80/ssm/Management/Anonymous/StatusConfig";
    /**
     * Asks the printer capability object for the ColorMode, Duplex, Stacker and MSI attributes.
     */
    private static final String SSMI_GETCAP = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
        "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
        "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
        "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n" + "<soap:Body>\n" +
        "<GetAttribute xmlns=\"http://www.fujixerox.co.jp/2003/12/ssm/management/statusConfig\">\n" +
        "<Object name=\"urn:fujixerox:names:ssm:1.0:management:printerCapability\">\n" +
        "<Attribute name=\"ColorMode\" />\n" + "<Attribute name=\"Duplex\" />\n" + "<Attribute name=\"Stacker\" />\n" +
        "<Attribute name=\"MSI\" />\n" + "</Object>\n" + "</GetAttribute>\n" + "</soap:Body>\n" + "</soap:Envelope>\n";
    /**
     * Quoted like the logout action above.
     */
    private static final String SSMI_GETATTR_SOAPACTION =
        "\"http://www.fujixerox.co.jp/2003/12/ssm/management/statusConfig#GetAttribute\"";


    /**
     * Replies go out through context, so they return on the same socket. An IOException from the
     * plain ACK propagates to the command loop and ends it.
     */
    public void process(CACStarPacket cmd, CACStarRemoteServerCommandThread context) throws IOException {
        switch (cmd.getType()) {
        // general ACK
        case CACStarPacket.ACK:
            System.out.println("General ACK...");
            context.sendACK();
            break;

        // logout request
        case CACStarPacket.LOGOUT:
            // With no user logged in the packet is dropped and the peer gets neither ACK nor NACK.
            if (CACStarLoginModule.isLoggedIn()) {
                try {
                    System.out.println("Sending logout request to XCP...");
                    String content =
                        AjaxConnector.request(SSMI_LOCAL_ENDPOINT, CONTENT_TYPE_XML, SSMI_LOGOUT_SOAPACTION,
                                              SSMI_LOGOUT);
                    System.out.println("done sending logout");
                    System.out.println(content);
                    // The payload is the endpoint string immediately followed by the response
                    // body, with no separator.
                    context.sendACK(SSMI_LOCAL_ENDPOINT + content);
                } catch (Exception e) {
                    System.out.println("Exception during logout...");
                    System.out.println(e.toString() + "::" + e.getMessage());
                }
            }
            break;

        // Any other packet type is dropped without a reply.
        default:
            break;

        }
    }

}
