package com.dornemex.eas.eclite.message.openapi.operation.params;

import java.util.List;

/**
 * The light apps that can undertake an action; Gson fills it from the reply's data.
 */
public class GetActionUnderTakerParams {

    public List<UnderTaker> undertakers;

    public static class UnderTaker {
        public String appId;
        public String name;
        public String icon;
        public String extras;
    }
}
