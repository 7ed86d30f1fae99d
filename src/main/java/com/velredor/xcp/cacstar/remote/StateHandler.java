/*
 * Per-state packet handler the command thread calls; replies go through the context.
 */
package com.velredor.xcp.cacstar.remote;

import com.velredor.xcp.cacstar.protocol.CACStarPacket;

import java.io.IOException;

public interface StateHandler {
    public void process(CACStarPacket cmd, CACStarRemoteServerCommandThread context) throws IOException;
}
