/*
 * Mutable holder for one area's upload and download base URLs.
 */
package com.galvonex.mixcloud.domains;

public class DomainConfig {
    public String uploadUrl;
    public String downloadUrl;

    public DomainConfig() {
    }
}
