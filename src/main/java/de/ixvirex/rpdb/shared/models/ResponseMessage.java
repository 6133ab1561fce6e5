/*
 * Holds the client string carried as the message of an entry-style execution response.
 */
package de.ixvirex.rpdb.shared.models;

public class ResponseMessage {

	public String client;

}
