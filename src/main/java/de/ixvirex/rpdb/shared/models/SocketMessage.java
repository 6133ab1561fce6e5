package de.ixvirex.rpdb.shared.models;

import java.util.List;

public class SocketMessage {
	private String type;
	public Update update ;

	/** Empty packet if the server has no saved database */
	public List<Entry> noDB;

	/** The executed {@link Entry} and the result */
	public Entry exec_response ;

	/**
	 * Maps the wire type string to Type, and any unrecognised string gives unknown. A null type
	 * throws NullPointerException in the switch.
	 */
	public final Type getType() {
		return switch (type) {
			case "update" -> Type.update;
			case "exec_response" -> Type.execResponse;
			case "no_db" -> Type.noDB;
			default -> Type.unknown;
		};
	}

	public static enum Type {
		update, execResponse, noDB, unknown
	}

}
