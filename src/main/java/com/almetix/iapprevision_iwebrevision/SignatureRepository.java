package com.almetix.iapprevision_iwebrevision;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The records and document lists loaded from the revision server, and the check of its answers.
 * Nothing is loaded while the server refuses the requests (see {@link RevisionServer}).
 */
public class SignatureRepository {
    private static SignatureRepository instance;
    private final Map<String, RecordEntity> records = new HashMap<>();

    public static synchronized SignatureRepository getInstance() {
        if (instance == null) {
            instance = new SignatureRepository();
        }
        return instance;
    }

    /** The record loaded for the id, or null. */
    public RecordEntity getRecordEntity(String recordId) {
        return records.get(recordId);
    }

    /** An answer that carries data: not empty and no error. */
    public boolean isValidResponse(String data) {
        return data != null && !data.isEmpty() && !data.startsWith("error") && !"exception".equals(data);
    }

    /** The documents of the record, one per line of the server's answer; empty when there is none. */
    public List<String> loadDocList(String recordId) {
        RevisionState.recordId = recordId;
        RevisionServer server = new RevisionServer();
        String data = server.sendRequest(server, "LOADDOCLIST");
        List<String> docs = new ArrayList<>();
        if (isValidResponse(data)) {
            for (String line : data.split("\r\n")) {
                if (!line.isEmpty()) {
                    docs.add(line);
                }
            }
            records.put(recordId, new RecordEntity(recordId));
        }
        return docs;
    }
}
