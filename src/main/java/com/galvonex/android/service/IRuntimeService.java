/*
 * Service contract that exposes runtime values: debug flag, host, tokens, signing credentials,
 * identifiers of the current user and team, a user-info JSON object and typed lookups of team
 * parameters.
 */
package com.galvonex.android.service;

import com.galvonex.android.service.base.IYzjService;

import org.json.JSONObject;

public interface IRuntimeService extends IYzjService {

    String SERVICE_NAME = "runtime";

    boolean debugAble();

    String host();

    String openToken();

    boolean isMixedCloud();

    String headerSignature();

    String consumerKey();

    String consumerSecret();

    String eid();

    String oid();

    String userId();

    String userName();

    String networkId();

    String userHeadUrl();

    String userAgent();

    String jobNo();

    JSONObject userInfos();

    String contactJson();

    <T> T teamParams(String key, T defaultValue);

    /**
     * Untyped counterpart of the generic teamParams. It takes the expected result class instead of
     * a default value and returns a plain Object.
     */
    Object teamParams(String key, Class resultClazz);

}
