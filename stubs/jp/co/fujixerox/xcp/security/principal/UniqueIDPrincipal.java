// Stand-in for the device platform's API (Fuji Xerox XCP), which no registry serves: only the members that the plug-in and the device stand-in call.
package jp.co.fujixerox.xcp.security.principal;

import java.security.Principal;

public interface UniqueIDPrincipal extends Principal {
}
