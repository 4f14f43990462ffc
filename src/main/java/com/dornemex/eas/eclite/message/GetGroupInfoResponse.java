package com.dornemex.eas.eclite.message;

/**
 * A group's details, with its participants.
 */
public class GetGroupInfoResponse extends GroupDetailResponse {
}
