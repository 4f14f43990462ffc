/*
 * One filter choice; its strings start empty rather than null, and selected starts false.
 */
package com.galvonex.search.file.filter;

public class FileFilterOption {
    public String name;
    public String sender;
    public boolean selected;
    public String id;

    public FileFilterOption() {
        name = "";
        sender = "";
        id = "";
    }
}
