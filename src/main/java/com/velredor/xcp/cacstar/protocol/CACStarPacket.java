/*
 * A line-based command packet with a type code and optional parameters. write sends the command
 * name, then either the parameters between newlines or ";\n". read parses only the command line
 * back into a type.
 */
package com.velredor.xcp.cacstar.protocol;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

public class CACStarPacket {
	
	public static final int INVALID = -1;
	public static final int NULL = 0;
	public static final int RESET = 1;
	public static final int LOGOUT = 2;
	public static final int ACK = 100;
	public static final int NACK = 101;
	
	private int type;
	public Object getParameters() {
		return parameters;
	}
	
	public int getType() {
		return type;
	}

	private Object parameters;
	
	public CACStarPacket(int type, Object parameters){
		this.type = type;
		this.parameters = parameters;
	}
	
	public CACStarPacket(){
		this.type = INVALID;
		this.parameters = null;
	}

	public void write(BufferedWriter out) throws IOException{
		switch (type){
		case RESET: out.write("RESET"); break;
		case LOGOUT: out.write("LOGOUT"); break;
		case ACK: out.write("ACK"); break;
		case NACK: out.write("NACK"); break;
		// NULL and INVALID are both written as "INVALID", so a NULL packet reads back as INVALID.
		default: out.write("INVALID"); break;
		}
		if (parameters!=null){
			out.write("\n");
			out.write(parameters.toString());
			out.write("\n");
		}else{
			out.write(";\n");
		}
		out.flush();
	}
	
	/**
	 * Consumes one line and sets only the type; the parameters keep their previous value.
	 */
	public int read(BufferedReader in) throws IOException{
		String command = in.readLine();
		if (command==null) throw new IOException("EOF");
		// Removing CR accepts CRLF senders, and removing ";" makes "ACK;" parse like "ACK";
		// replace removes every ';' in the line, so "AC;K;" also becomes "ACK".
		command = command.replace("\r","");
		if (command.endsWith(";")){
			command = command.replace(";","");
		}
		if ("RESET".equals(command)) type=RESET; 
		else if ("LOGOUT".equals(command)) type=LOGOUT;
		else if ("ACK".equals(command)) type=ACK; 
		else if ("NACK".equals(command)) type=NACK; 
		else	type=INVALID;
		return type;
	}
}
