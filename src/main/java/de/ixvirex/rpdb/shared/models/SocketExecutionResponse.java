/*
 * Models a socket execution result in one of two shapes: an entry marker carrying a
 * ResponseMessage, or a return code with optional response text. Only the second shape produces
 * output from format, either compact or framed by separator lines with a translated label.
 */
package de.ixvirex.rpdb.shared.models;

import app.attribute.TranslationService;

public class SocketExecutionResponse {
	public boolean isEntry;
	private long entryId;
	private String response;
	public Integer responseCode;
	public ResponseMessage message;

	public SocketExecutionResponse(long entryId, String response, int responseCode) {
		this.entryId = entryId;
		this.response = response;
		this.responseCode = responseCode;
	}

	public SocketExecutionResponse(boolean isEntry, long entryId, ResponseMessage message) {
		this.isEntry = isEntry;
		this.entryId = entryId;
		this.message = message;
	}

	/**
	 * With code 0 and response text ok, short mode yields the code line followed by ok, with no
	 * newline added after the response.
	 */
	public final String format(boolean details) {
		if (isEntry || (response == null && responseCode == null))
			return "";

		// Header
		String res = "";
		if (details) {
			res += "----------------------------------------\n";
			res += TranslationService.get("return_code") + ": " + responseCode + "\n\n";
		} else
			res += responseCode + "\n";

		// Response
		if (response != null)
			res += response;
		if (details) {
			// The empty marker appears only in detailed mode; short mode just prints the code
			// line.
			if (response == null || response.isEmpty())
				res += "<empty>\n";
			res += "----------------------------------------\n";
		}
		return res;
	}

	@SuppressWarnings("unused")
	public SocketExecutionResponse() {
	}

}
