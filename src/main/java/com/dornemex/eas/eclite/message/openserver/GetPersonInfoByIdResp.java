package com.dornemex.eas.eclite.message.openserver;

/**
 * The people found by the lookup, as PersonInfo.
 */
public class GetPersonInfoByIdResp extends PersonListResponse {
}
