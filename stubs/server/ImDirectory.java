/*
 * What the IM relay (ImRelay) asks of the stand-in server: who holds an IM token (the one its
 * rongCloud/getToken issued) and who belongs to a group. server.Store implements it.
 */
package server;

import java.util.List;

public interface ImDirectory {
	/** The user the token was issued to, or null if it is unknown. */
	String userIdForImToken(String token);

	/** The group's member user ids (null or empty if the group is unknown). */
	List<String> groupMemberIds(String groupId);
}
